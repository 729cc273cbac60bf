/*
 * Robolectric tests drive AppActivity through its lifecycle and its static calls from script, then
 * read the effects back from shadows: toasts, dialogs, preferences, package info and started
 * activities. Some state lives in AppActivity's statics, so a test sets by reflection what it
 * depends on. clickLatestDialog is shared with SdkJobsTest: it presses one button of the newest
 * AlertDialog, then runs the main looper so whatever the button posted is done before the next
 * assertion.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** The start. Login waits for init; init's answer gives the toast and checkInit(). */
    @Test
    public void startRecordsVersionAndInitialises() throws Exception {
        Field init = AppActivity.class.getDeclaredField("hasInitSuccess");
        init.setAccessible(true);
        // hasInitSuccess is static and may be left true by an earlier test in the same process;
        // false makes the login below wait for init.
        init.set(null, false);
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).create();

        // The script calls from the game thread, which has no looper.
        Thread game = new Thread(() -> AppActivity.login("ok('%s','%s')", "out('%s')"));
        game.start();
        // join makes sure login has returned before checkInit is read.
        game.join();
        assertFalse(AppActivity.checkInit());

        controller.start().resume().visible();
        // idle runs what was posted to the main looper, the init answer among it; the toasts exist
        // only after this.
        shadowOf(Looper.getMainLooper()).idle();
        // showedToast searches every toast shown in the test, not just the last, so both must
        // appear, in any order.
        for (String toast : new String[] {"初始化成功", "请等待初始化完成"}) {
            assertTrue(ShadowToast.showedToast(toast));
            System.out.println("toast: " + toast);
        }
        assertTrue(AppActivity.checkInit());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The start stores the version code, 3 in this app, under CODE in the VERSION preferences;
        // 0 would mean nothing was written.
        assertEquals(3, app.getSharedPreferences("VERSION", 0).getLong("CODE", 0));
    }

    /** After an update the remote cache goes only when the stored code is older. */
    @Test
    public void updateClearsRemoteCacheOnceForANewerCode() throws Exception {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.firstInstallTime = 1;
        // Install time 1 and update time 2 make the package look updated since its install.
        info.lastUpdateTime = 2;
        SharedPreferences version = app.getSharedPreferences("VERSION", 0);
        File cache = new File(app.getFilesDir(), "oops_framework_remote");
        File stale = new File(cache, "assets/main.json");
        assertTrue(stale.getParentFile().mkdirs() && stale.createNewFile());

        // Stored 3 equals the current code 3, so the start keeps the cache.
        version.edit().putLong("CODE", 3).commit();
        Robolectric.buildActivity(AppActivity.class).setup();
        assertTrue(stale.exists());

        // Stored 2 is older than 3, so the start deletes the whole oops_framework_remote folder
        // and stores 3.
        version.edit().putLong("CODE", 2).commit();
        Robolectric.buildActivity(AppActivity.class).setup();
        assertFalse(cache.exists());
        assertEquals(3, version.getLong("CODE", 0));
    }

    @Test
    public void deepLinksAtLaunchAndThroughNewIntent() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("com.cjdms.csf.muzi://share?shareQuery=room%3D7"));
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class, link).setup();
        assertEquals("room=7", AppActivity.getLaunchOptions());

        // A gifts link reaching the running activity sets giftMsg from its code parameter and
        // leaves the first link's launch options unchanged.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("com.cjdms.csf.muzi://gifts?code=GIFT42")));
        assertEquals("GIFT42", AppActivity.giftMsg);
        assertEquals("room=7", AppActivity.getLaunchOptions());
    }

    /** The manifest's versionName, and 1.0.0 when the lookup throws. */
    @Test
    public void versionNameFromManifestOrFallback() {
        Robolectric.buildActivity(AppActivity.class).setup();
        assertEquals("1.0.3", AppActivity.getVersionName());

        // The second answer differs from the first on the same activity, so getVersionName looks
        // the package up on each call.
        shadowOf(app.getPackageManager()).removePackage(app.getPackageName());
        assertEquals("1.0.0", AppActivity.getVersionName());
    }

    @Test
    public void backKeyFinishesOnlyOnConfirm() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        activity.onBackPressed();
        clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wholeLifecycleRunsThroughTheStandIns() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();
        Bundle state = new Bundle();
        controller.pause().saveInstanceState(state).stop().restart().start().restoreInstanceState(state).resume();

        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Robolectric keeps the same instance only when the manifest declares that the activity
        // handles this change itself; otherwise it recreates the activity and assertSame fails.
        controller.configurationChange(landscape);
        assertSame(activity, controller.get());

        activity.onLowMemory();
        shadowOf(activity).callOnActivityResult(1, Activity.RESULT_OK, new Intent());
        controller.pause().stop().destroy();
        assertTrue(activity.isDestroyed());
    }

    /**
     * getLatestAlertDialog gives null when no dialog was shown, so a missing dialog fails the test
     * here with a NullPointerException.
     */
    static void clickLatestDialog(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
