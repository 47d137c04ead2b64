/*
 * Tab whose WebView loads the fixed APIWebsite.myShopHtml address through WebPageFragment.
 */
package com.talveria.ecmohostore.MainFragment;

import com.talveria.ecmohostore.okhttp.APIWebsite;

/**
 * 我的
 */
public class MyFragment extends WebPageFragment {

    @Override
    protected String pageUrl() {
        return APIWebsite.myShopHtml;
    }
}
