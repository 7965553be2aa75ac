/*
 * Walks the app from LogoActivity as a user would, for up to four screens. It prints each screen
 * and follows the activity that screen starts. When an email is given, it signs in once with that
 * account on the first login screen it reaches.
 */
package fendator.freecryptogram;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import fendator.freecryptogram.Activities.LoginActivity;
import fendator.freecryptogram.Activities.LogoActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The start command (see README): launches LogoActivity under Robolectric against the backend
// stand-in and prints each screen the app shows. -Dinstaller=<store package> tells the package
// manager which store installed the app; -Demail=<account> signs in with that Google account.
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppRun run = new AppRun();
        // Granting storage up front keeps start from stopping at the storage request that
        // StartTest shows when the permission is missing.
        shadowOf(run.app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (System.getProperty("installer") != null) {
            run.app.getPackageManager().setInstallerPackageName(run.app.getPackageName(), System.getProperty("installer"));
        }
        Activity screen = run.open(LogoActivity.class, new Intent());
        String email = System.getProperty("email");
        for (int step = 0; step < 4 && screen != null; step++) {
            settle();
            // Advancing the main looper's clock by 7 seconds runs any work posted with a delay up
            // to that long.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
            System.out.println(AppRun.screen(screen));
            if (email != null && screen instanceof LoginActivity) {
                run.signInWithGoogle((LoginActivity) screen, email);
                // The email is cleared so that a later login screen is only printed, not signed in
                // again.
                email = null;
                settle();
            }
            Intent next = shadowOf(run.app).getNextStartedActivity();
            // A null intent, or one without a component such as a browser link, ends the walk.
            screen = next == null || next.getComponent() == null ? null
                    : run.open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        }
        run.stop();
    }

    private static void settle() throws InterruptedException {
        // 100 rounds of 20 ms give background work about 2 seconds while the main looper is
        // drained between sleeps.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
