/*
 * Cart tab: WebPageFragment loads the fixed APIWebsite.CartWebHtml address into its WebView.
 */
package com.talveria.ecmohostore.MainFragment;

import com.talveria.ecmohostore.okhttp.APIWebsite;

/**
 * 购物车
 */
public class CartFragment extends WebPageFragment {

    @Override
    protected String pageUrl() {
        return APIWebsite.CartWebHtml;
    }
}
