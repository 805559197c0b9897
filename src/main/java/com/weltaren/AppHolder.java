/*
 * Application object that Android creates before any activity. onCreate stores it as the static
 * instance, initializes MMKV and starts tracking activities through lifecycle callbacks. The
 * signed-in user is held only in a field, through getUserInfo and setUserInfo. exitClient finishes
 * every activity that has been created and not yet destroyed.
 */
package com.weltaren;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.tencent.mmkv.MMKV;
import com.weltaren.bean.user.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: opens MMKV, holds the signed-in user (null when signed out) and the stack of
 * open activities.
 */
public class AppHolder extends Application {

    /**
     * Set in onCreate; getInstance returns null before that.
     */
    private static AppHolder instance;

    private UserInfo userInfo;

    /**
     * Activities that have been created and not yet destroyed, in creation order.
     */
    private final List<Activity> activities = new ArrayList<>();

    public static AppHolder getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else, so getInstance works for every later caller.
        instance = this;
        MMKV.initialize(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void finishActivity(Activity activity) {
        // Skips null and activities that are already finishing, so calling this twice for the same
        // activity has no further effect.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    //关闭所有页面，退出程序
    public void exitClient() {
        // Iterates over a copy, so removals by onActivityDestroyed cannot disturb the loop over
        // the live list.
        for (Activity activity : new ArrayList<>(activities)) {
            finishActivity(activity);
        }
    }
}
