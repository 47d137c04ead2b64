/*
 * Shared base for the tab pages. A subclass only supplies pageUrl(). onCreateView builds a WebView
 * with JavaScript on and loads that address. onResume registers the fragment as the back listener
 * of a TabMenuActivity host and sets its interception flag. onbackForward then steps back through
 * the page history and finishes the activity once there is none.
 */
package com.talveria.ecmohostore.MainFragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talveria.ecmohostore.activity.TabMenuActivity;
import com.talveria.ecmohostore.fragmentBack.FragmentBackListener;

/**
 * 标签页公共部分: 用 WebView 显示 pageUrl(), 返回键先在网页内后退
 */
public abstract class WebPageFragment extends Fragment implements FragmentBackListener {
    /**
     * Stays null until onCreateView has run, which is why onbackForward checks it.
     */
    protected WebView webView;

    // 本页地址
    protected abstract String pageUrl();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient()); // 链接在本页内打开
        webView.loadUrl(pageUrl());
        return webView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The instanceof check means any other host activity is left alone.
        if (getActivity() instanceof TabMenuActivity) {
            TabMenuActivity activity = (TabMenuActivity) getActivity();
            activity.setBackListener(this);
            activity.setInterception(true);
        }
    }

    @Override
    public void onbackForward() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
