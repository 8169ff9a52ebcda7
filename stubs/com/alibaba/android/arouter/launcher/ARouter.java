// Stand-in for com.alibaba.android.arouter.launcher.ARouter. The served ARouter finds its routes only in the APK's dex
// files or in code its Gradle plugin writes; neither exists under Robolectric, so this one reads @Route off the declared activities.
package com.alibaba.android.arouter.launcher;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.alibaba.android.arouter.facade.annotation.Route;

public final class ARouter {
    private static final ARouter INSTANCE = new ARouter();
    private static Context context;

    private ARouter() {
    }

    public static void init(Application application) {
        context = application;
    }

    public static ARouter getInstance() {
        return INSTANCE;
    }

    public Postcard build(String path) {
        return new Postcard(path);
    }

    public static final class Postcard {
        private final String path;

        Postcard(String path) {
            this.path = path;
        }

        /** Starts the manifest activity whose @Route path matches. */
        public void navigation() {
            try {
                ActivityInfo[] activities = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
                for (ActivityInfo info : activities) {
                    Route route = Class.forName(info.name, false, context.getClassLoader()).getAnnotation(Route.class);
                    if (route != null && route.path().equals(path)) {
                        context.startActivity(new Intent().setClassName(context, info.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        return;
                    }
                }
            } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            throw new IllegalArgumentException("No activity with @Route(path = \"" + path + "\")");
        }
    }
}
