/*
 * Tests the launch from LogoActivity: loading settings, choosing the first screen by sign-in
 * state, and each check that stops start with a dialog. Each test sets up the install, the
 * signed-in account and run.server's settings before launching. It then reads the outcome from the
 * next started activity, AppConfig, the static ad fields or the dialog shown.
 */
package fendator.freecryptogram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import app.rewards.data.AppConfig;
import fendator.freecryptogram.Activities.AdminActivity;
import fendator.freecryptogram.Activities.LoginActivity;
import fendator.freecryptogram.Activities.LogoActivity;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void startLoadsSettingsStartsAdsAndOpensLoginWhenNobodyIsSignedIn() {
        run.installedFromStore().launch();
        // Waiting until the minimum gram points read 100 makes sure settings are loaded before the
        // server URL is compared.
        AppRun.waitUntil(() -> AppConfig.getMinGramPoints().equals("100"));
        assertEquals(run.server.url(), AppConfig.getServerUrl());
        assertEquals(LoginActivity.class.getName(), run.afterSplash().getComponent().getClassName());
        // Once start has run, both ad objects are kept in static fields of LogoActivity.
        assertNotNull(LogoActivity.interstitialAd);
        assertNotNull(LogoActivity.maxRewardedAd);
    }

    @Test
    public void signedInUserOnTheServerOpensHome() {
        run.installedFromStore().signedIn("player@example.com").launch();
        assertEquals(AdminActivity.class.getName(), run.afterSplash().getComponent().getClassName());
        assertEquals("player@example.com", AppConfig.getUser().getEmail());
        // 40 is the task-point total that run.server holds for this account, loaded at start.
        assertEquals(40, AppConfig.getUser().getTaskPoints());
        // Start writes the running app version into the user's saved version.
        assertEquals(AppConfig.getAppVersion(), AppConfig.getUser().getSavedVersion());
    }

    @Test
    public void asksForStoragePermissionAndGoesOnOnceGranted() {
        // The installer is set by hand and no permission is granted, so start stops at the storage
        // request.
        run.app.getPackageManager().setInstallerPackageName(run.app.getPackageName(), "com.android.vending");
        LogoActivity logo = run.launch();
        AlertDialog ask = AppRun.waitForDialog("storage");
        AppRun.click(ask, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(logo).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(run.app).getNextStartedActivity(); // the system's permission screen
        // Robolectric does not answer permission requests itself, so the grant is delivered by
        // calling the handler directly.
        logo.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(LoginActivity.class.getName(), run.afterSplash().getComponent().getClassName());
    }

    @Test
    public void stopsWhenNotFromTheStoreOutdatedInMaintenanceOrOffline() {
        // Storage is granted but the installer is not set, so the first launch stops at the store
        // check.
        shadowOf(run.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        run.launch();
        AppRun.waitForDialog("You must install the application from the PlayStore.  (10)");

        // Each later launch keeps what earlier steps set on run and run.server, so the order of
        // steps matters.
        run.installedFromStore();
        run.server.setSetting(0, "2.0");
        run.launch();
        assertEquals("UpdateApp", shadowOf(AppRun.waitForDialog("latest version")).getTitle());

        // Setting 0 is put back to 1.0 so the launch passes the update check and reaches the
        // maintenance one.
        run.server.setSetting(0, "1.0");
        run.server.setSetting(19, "true");
        run.launch();
        AppRun.waitForDialog("in maintenance");

        shadowOf((ConnectivityManager) run.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        run.launch();
        assertEquals("No connection", shadowOf(AppRun.waitForDialog("internet connection and try again (1)")).getTitle());
        // None of the stopped launches opened another screen.
        assertTrue(shadowOf(run.app).getNextStartedActivity() == null);
    }
}
