/*
 * Asks the package manager for the app's LAUNCHER activity and builds it with that intent. After
 * each launch it waits about 3 s, in 30 steps of 100 ms of real sleep plus 100 ms of main-looper
 * time. It then follows any activity the current one started with an explicit component, building
 * that one and repeating. When nothing more is started, it prints the last activity's class name
 * and its on-screen text.
 */
package com.priveria.allcallrecorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The app's start under Robolectric (README): launches the manifest's LAUNCHER activity with the
 * manifest's permissions granted, follows it to the screen it opens and prints what it shows.
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestHost.setUp();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first matching activity is used, and get(0) throws if the manifest declares none.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        Activity activity = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        Intent next;
        while (true) {
            for (int i = 0; i < 30; i++) {
                Thread.sleep(100);
                // idleFor advances the looper clock so delayed posts, such as timed screen
                // changes, run, while the real sleep gives background threads time to finish.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            next = shadowOf(activity).getNextStartedActivity();
            // Stops at the first intent without an explicit component, because only a named class
            // can be built here.
            if (next == null || next.getComponent() == null) break;
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Returning here also skips the children of hidden or off-screen views, so only text that
        // is actually visible is printed. Indentation is fixed and does not show depth.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
