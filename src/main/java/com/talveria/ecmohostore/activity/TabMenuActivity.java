/*
 * Main tab screen built on a FragmentTabHost with home, cart and me tabs, each labelled by
 * createTabView from its selector drawable. The tab host sits in a public static field so other
 * code can reach it, and onNewIntent can jump back to the home tab. A fragment can take over the
 * back key by registering a FragmentBackListener and turning interception on.
 */
package com.talveria.ecmohostore.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talveria.ecmohostore.MainFragment.CartFragment;
import com.talveria.ecmohostore.MainFragment.HomeFragment;
import com.talveria.ecmohostore.MainFragment.MyFragment;
import com.talveria.ecmohostore.MyApplication;
import com.talveria.ecmohostore.R;
import com.talveria.ecmohostore.fragmentBack.FragmentBackListener;

public class TabMenuActivity extends FragmentActivity {
    @SuppressLint("StaticFieldLeak")
    public static FragmentTabHost tabHost;
    private int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ClearAllActivity is called before this activity is added, so this activity is added
        // after the clear and stays registered.
        MyApplication.getInstance().ClearAllActivity();
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_tab_menu);
        // getInt returns 0 when "index" is absent, so a bundle without it still opens the home
        // tab.
        if (savedInstanceState != null) {
            this.index = savedInstanceState.getInt("index");
        }

        //拿到控件FragmentTabHost
        tabHost = findViewById(android.R.id.tabhost);
        // setup must run before any addTab call; the tab fragments are placed in RealTabContent.
        tabHost.setup(this, getSupportFragmentManager(), R.id.RealTabContent);

        tabHost.addTab(tabHost.newTabSpec("home")
                        .setIndicator(createTabView(R.drawable.home_tab_selector))
                , HomeFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("cart")
                        .setIndicator(createTabView(R.drawable.cart_tab_selector))
                , CartFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("me")
                        .setIndicator(createTabView(R.drawable.me_tab_selector))
                , MyFragment.class, null);

        tabHost.setCurrentTab(index);
    }

    //为每个标签填充 Image、Text
    private View createTabView(int id) {
        View view = View.inflate(this, R.layout.item_tab_icon, null);

        ImageView image = view.findViewById(R.id.imageTab);
        TextView menuText = view.findViewById(R.id.menu_text);
        // The label is chosen by the drawable id, so a new tab needs its own case here; otherwise
        // it keeps the layout's default text.
        switch (id) {
            case R.drawable.home_tab_selector:
                menuText.setText("首页");
                break;
            case R.drawable.cart_tab_selector:
                menuText.setText("购物车");
                break;
            case R.drawable.me_tab_selector:
                menuText.setText("我的");
                break;
        }
        image.setImageResource(id);
        return view;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // An extra "home" equal to 1 selects tab 0; any other value, or no extra, keeps the
        // current tab. The host is made visible either way.
        if (getIntent().getIntExtra("home", 0) == 1) {
            tabHost.setCurrentTab(0);
        }
        tabHost.setVisibility(View.VISIBLE);
    }

    /*** 拦截系统返回键 ***/
    private FragmentBackListener backListener;

    public FragmentBackListener getBackListener() {
        return backListener;
    }

    public void setBackListener(FragmentBackListener backListener) {
        this.backListener = backListener;
    }

    private boolean isInterception = false;

    public boolean isInterception() {
        return isInterception;
    }

    public void setInterception(boolean interception) {
        isInterception = interception;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is forwarded only when interception is on and a listener is set. Skipping
        // super.onKeyDown keeps the activity's own back handling from starting. Any other key, or
        // back without interception, goes to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && isInterception() && backListener != null) {
            backListener.onbackForward();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
