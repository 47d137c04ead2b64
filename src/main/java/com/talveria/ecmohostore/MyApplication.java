/*
 * The Application keeps a static reference to itself, set in onCreate, for getInstance().
 * Activities are recorded through addActivity, and ClearAllActivity finishes each recorded one and
 * then empties the list.
 */
package com.talveria.ecmohostore;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局 Application, 管理打开的 Activity
 */
public class MyApplication extends Application {
    private static MyApplication instance;
    private final List<Activity> activityList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyApplication getInstance() {
        // Returns null if called before onCreate has run.
        return instance;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    // 关闭所有 Activity
    public void ClearAllActivity() {
        for (Activity activity : activityList) {
            activity.finish();
        }
        // The list is emptied after the loop, so a second call does not finish the same activities
        // again.
        activityList.clear();
    }
}
