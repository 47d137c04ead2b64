/*
 * The app's start here: Robolectric plays the Android host. Started by the README's start command
 * (not by the test command), it starts the shop server stand-in, points the app at it, launches the
 * manifest's launcher activity as the host does, prints what the screen shows and saves a picture
 * of it as target/login-screen.png.
 */
package com.talveria.ecmohostore;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import shopserver.ShopServer;

/**
 * NATIVE graphics mode makes Robolectric draw with real native graphics, so the Canvas in launch()
 * yields actual pixels for the PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // The server is started first, because its address, read back through baseUrl(), is what
        // the app is pointed at.
        ShopServer server = ShopServer.start(0);
        // The property is set before the activity is built, so any code that reads shop.baseAPI
        // during start-up already sees the server's URL.
        System.setProperty("shop.baseAPI", server.baseUrl());
        System.out.println("shop server stand-in at " + server.baseUrl());

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The query matches the launcher category within the app's own package, as the home screen
        // does; get(0) takes the first match and throws if the manifest declares none.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // before they are printed.
        Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
        System.out.println("launched " + launcher.getName());

        View root = activity.getWindow().getDecorView();
        print(root);
        // An exact 480 by 800 measure and layout give every view a real size before draw, and the
        // bitmap has that same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/login-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture of the screen: target/login-screen.png");
        server.stop();
    }

    /**
     * Walks the tree depth first; a view that is not VISIBLE is skipped along with all its
     * children. Every TextView, including Button and EditText, prints its class name, its text
     * and, when set, its hint in brackets.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println("  " + view.getClass().getSimpleName() + ": " + text.getText()
                    + (text.getHint() != null ? " [" + text.getHint() + "]" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
