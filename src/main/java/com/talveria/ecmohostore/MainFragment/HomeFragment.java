/*
 * Home tab: the address is APIWebsite.home with the Agent4_id saved in the "user" preferences
 * appended, or nothing appended if none is saved.
 */
package com.talveria.ecmohostore.MainFragment;

import android.content.Context;

import com.talveria.ecmohostore.okhttp.APIWebsite;

/**
 * 首页
 */
public class HomeFragment extends WebPageFragment {

    @Override
    protected String pageUrl() {
        return APIWebsite.home + getActivity().getSharedPreferences("user", Context.MODE_PRIVATE)
                .getString("Agent4_id", "");
    }
}
