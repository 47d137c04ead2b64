/*
 * Tests TabMenuActivity's three tabs, their web-page fragments and URLs, and how the back key is
 * handled. It also covers the device id from LoginActivity and ObservableScrollView's scroll
 * listener. setUp stores agent id "21" in the "user" preferences before building the tab screen,
 * so the home page URL ends in that id. Fragments are found by tag after waiting on the main
 * looper, and each page URL is read from the shadow of the fragment's WebView.
 */
package com.talveria.ecmohostore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talveria.ecmohostore.MainFragment.*;
import com.talveria.ecmohostore.Utils.DeviceUtils;
import com.talveria.ecmohostore.activity.LoginActivity;
import com.talveria.ecmohostore.activity.TabMenuActivity;
import com.talveria.ecmohostore.okhttp.APIWebsite;
import com.talveria.ecmohostore.view.ObservableScrollView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TabMenuActivityTest {
    /**
     * Kept as a controller rather than the activity, so tests can deliver new intents to the
     * running screen.
     */
    private ActivityController<TabMenuActivity> tabs;

    @Before
    public void setUp() {
        // commit writes synchronously, so the id is already readable when the activity is created
        // just after.
        Shop.app().getSharedPreferences("user", 0).edit().putString("Agent4_id", "21").commit();
        tabs = Robolectric.buildActivity(TabMenuActivity.class, new Intent(Shop.app(), TabMenuActivity.class)).setup();
    }

    private WebPageFragment shown(String tag) {
        // Fragment transactions may complete only when the main looper runs, so this waits (at
        // most 10 s) for the tag to appear.
        Shop.until(() -> tabs.get().getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (WebPageFragment) tabs.get().getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static String url(WebPageFragment f) {
        // The fragment's root view is expected to be its WebView; the shadow gives the last URL
        // passed to loadUrl.
        return shadowOf((WebView) f.getView()).getLastLoadedUrl();
    }

    @Test
    public void tabScreenClearsHeldActivitiesAndLabelsEachTab() throws Exception {
        MyApplication app = MyApplication.getInstance();
        Activity login = Shop.launch(LoginActivity.class, new Intent(Shop.app(), LoginActivity.class));
        app.addActivity(login);
        TabMenuActivity tab = Shop.launch(TabMenuActivity.class, new Intent(Shop.app(), TabMenuActivity.class));
        // Starting a second tab screen finishes both the LoginActivity registered with
        // MyApplication and the tab screen built in setUp.
        assertTrue(login.isFinishing() && tabs.get().isFinishing());
        // activityList is private, so it is read through reflection and must then hold only the
        // new screen.
        Field list = MyApplication.class.getDeclaredField("activityList");
        list.setAccessible(true);
        assertEquals(Collections.singletonList(tab), list.get(app));

        // Tags with their expected labels, and the icons below in the same order.
        String[][] specs = {{"home", "首页"}, {"cart", "购物车"}, {"me", "我的"}};
        int[] icons = {R.drawable.home_tab_selector, R.drawable.cart_tab_selector, R.drawable.me_tab_selector};
        for (int i = 0; i < 3; i++) {
            View v = shadowOf(shadowOf(TabMenuActivity.tabHost).getSpecByTag(specs[i][0])).getIndicatorAsView();
            assertEquals(specs[i][1], ((TextView) v.findViewById(R.id.menu_text)).getText().toString());
            // The icon is compared by the drawable resource it was created from, not by image
            // content.
            assertEquals(icons[i], shadowOf(((ImageView) v.findViewById(R.id.imageTab)).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void homeOpensFirstAndOtherTabsLoadTheirPages() {
        assertEquals(0, TabMenuActivity.tabHost.getCurrentTab());
        assertTrue(shown("home") instanceof HomeFragment);
        // The home URL is APIWebsite.home followed by the agent id stored in setUp.
        assertEquals(APIWebsite.home + "21", url(shown("home")));
        TabMenuActivity.tabHost.setCurrentTabByTag("cart");
        assertTrue(shown("cart") instanceof CartFragment);
        // The cart and account pages are expected under the shop server's base URL.
        assertEquals(Shop.SERVER.baseUrl() + "/index.php?m=cart", url(shown("cart")));
        TabMenuActivity.tabHost.setCurrentTabByTag("me");
        assertTrue(shown("me") instanceof MyFragment);
        assertEquals(Shop.SERVER.baseUrl() + "/index.php?m=drp&c=user", url(shown("me")));

        // An intent without a "home" extra leaves the current tab alone; one with "home" set to 1
        // switches back to the home tab.
        tabs.newIntent(new Intent(Shop.app(), TabMenuActivity.class));
        assertEquals("me", TabMenuActivity.tabHost.getCurrentTabTag());
        tabs.newIntent(new Intent(Shop.app(), TabMenuActivity.class).putExtra("home", 1));
        assertEquals("home", TabMenuActivity.tabHost.getCurrentTabTag());
    }

    @Test
    public void backGoesBackInTheShownPageThenClosesTheScreen() {
        TabMenuActivity.tabHost.setCurrentTabByTag("cart");
        WebPageFragment cart = shown("cart");
        // The cart fragment becomes the activity's back listener once shown, and isInterception
        // then says back presses go to it.
        Shop.until(() -> tabs.get().getBackListener() == cart);
        assertTrue(tabs.get().isInterception());
        WebView web = (WebView) cart.getView();
        // Two history entries let the WebView go back exactly once, from odList to the cart page.
        shadowOf(web).pushEntryToHistory(url(cart));
        shadowOf(web).pushEntryToHistory(APIWebsite.odList);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        tabs.get().dispatchKeyEvent(back);
        // The first back press moves the WebView back to the cart page, which is expected to equal
        // APIWebsite.CartWebHtml, and the screen stays open.
        assertEquals(APIWebsite.CartWebHtml, web.copyBackForwardList().getCurrentItem().getUrl());
        assertFalse(tabs.get().isFinishing());
        tabs.get().dispatchKeyEvent(back);
        // With no page left to go back to, the second press closes the screen.
        assertTrue(tabs.get().isFinishing());
    }

    @Test
    public void deviceIdIsTheDevicesAndStaysTheSame() {
        LoginActivity login = Shop.launch(LoginActivity.class, new Intent(Shop.app(), LoginActivity.class));
        String id = login.getDevice();
        // The id equals DeviceUtils' value, stays the same between calls, and is stored in the
        // "device" preferences under "uuid".
        assertEquals(DeviceUtils.getUniqueId(Shop.app()), id);
        assertEquals(id, login.getDevice());
        assertEquals(id, Shop.app().getSharedPreferences("device", 0).getString("uuid", ""));
        Settings.Secure.putString(Shop.app().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // Once the secure Android ID is set, getDevice returns it instead of the stored value.
        assertEquals("a1b2c3", login.getDevice());
    }

    @Test
    public void scrollViewReportsEachScroll() {
        ObservableScrollView scroll = new ObservableScrollView(Shop.app());
        scroll.addView(new View(Shop.app()));
        // A 100×100 viewport over a 300×1000 child leaves room to scroll, so neither target
        // position is clamped back to 0.
        scroll.layout(0, 0, 100, 100);
        scroll.getChildAt(0).layout(0, 0, 300, 1000);
        List<List<Integer>> seen = new ArrayList<>();
        scroll.setScrollViewListener((v, x, y, oldx, oldy) -> {
            assertSame(scroll, v);
            seen.add(Arrays.asList(x, y, oldx, oldy));
        });
        scroll.scrollTo(5, 40);
        scroll.scrollTo(7, 70);
        // Each report carries the previous position as old x/y: the first starts from 0,0 and the
        // second from 5,40.
        assertEquals(Arrays.asList(Arrays.asList(5, 40, 0, 0), Arrays.asList(7, 70, 5, 40)), seen);
    }
}
