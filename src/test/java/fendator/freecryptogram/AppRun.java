package fendator.freecryptogram;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.rewards.data.AppConfig;
import app.rewards.data.UserData;
import backend.BackendServer;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import fendator.freecryptogram.Activities.AdminActivity;
import fendator.freecryptogram.Activities.LoginActivity;
import fendator.freecryptogram.Activities.LogoActivity;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

// Runs the app under Robolectric against the backend stand-in, as a user meets it
public class AppRun {

    public final BackendServer server;
    public final Application app = RuntimeEnvironment.getApplication();
    private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    // a fresh server on a free port of this machine; the app's server URL setting points at it
    public AppRun() throws Exception {
        server = BackendServer.start(0);
        // commit writes synchronously, so the URL is stored before the app reads "serverUrl" from
        // the same "config" file in AppConfig.init.
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("serverUrl", server.url()).commit();
        // FirebaseAuth and AppConfig's user are process-wide, so an account or user left by an
        // earlier test is cleared here.
        FirebaseAuth.getInstance().signOut();
        AppConfig.setUser(new UserData());
        // After this, getLatestDialog and getShownDialogs count only this test's dialogs. HomeTest
        // asserts an exact count.
        ShadowAlertDialog.reset();
    }

    // what the user grants and the store does: storage permission, Play Store as installer
    public AppRun installedFromStore() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        return this;
    }

    // background tasks left running answer first: AsyncTask's serial executor is shared by the next test
    public void stop() {
        settle();
        server.stop();
    }

    // waits for the app's background tasks and what they post to the main thread. The executor hands each
    // next task to a thread that may not have started yet, so idle means five looks 10 ms apart
    public static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int[] quietLooks = {0};
        // The array lets the lambda keep a count between calls. Any active task resets it to 0.
        // For example, active counts 0,0,1,0,0,0,0,0 give 1,2,0,1,2,3,4,5, so it returns on the
        // eighth look.
        waitUntil(() -> (quietLooks[0] = pool.getActiveCount() == 0 ? quietLooks[0] + 1 : 0) >= 5);
    }

    // runs the main looper until the condition holds (background tasks and the server run meanwhile)
    public static void waitUntil(BooleanSupplier condition) {
        // The deadline is real time: a condition that never holds fails after 30 s instead of
        // hanging the build.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // idle runs only what is due now and does not move the looper's clock. Delayed posts
            // need idleFor, as in afterSplash.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt becomes a test failure, and the interrupt flag is not restored.
                throw new AssertionError(e);
            }
        }
    }

    public static AlertDialog dialog() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The latest dialog may already be dismissed. Returning null then keeps waiters looking
        // for a new one.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    public static String dialogMessage() {
        AlertDialog dialog = dialog();
        // getMessage gives a CharSequence. A dialog with no message yields the text "null" here.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    public static AlertDialog waitForDialog(String text) {
        // This matches with contains, so callers may pass a fragment of the message.
        waitUntil(() -> dialogMessage() != null && dialogMessage().contains(text));
        return dialog();
    }

    public Intent nextActivity() {
        // peek leaves the intent queued, and get then consumes it, so the next call waits for the
        // following start.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    public LogoActivity launch() {
        return open(LogoActivity.class, new Intent());
    }

    // the account a sign-in left signed in, as LogoActivity finds it at the next start
    public AppRun signedIn(String email) {
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(email, null));
        return this;
    }

    // LogoActivity's splash delay, then the screen it opens
    public Intent afterSplash() {
        waitUntil(() -> {
            // Each look moves the main looper's clock 200 ms, so the splash delay passes without
            // real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return shadowOf(app).peekNextStartedActivity() != null;
        });
        return shadowOf(app).getNextStartedActivity();
    }

    // a tap, and what it posts to the main thread for the next few milliseconds
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    // a tap where the user can: on a shown view with a size, wholly inside the window
    public static void tap(View view) {
        Rect shown = new Rect();
        assertTrue("not on the screen: " + view, view.isShown() && view.getGlobalVisibleRect(shown)
                && shown.width() == view.getWidth() && shown.height() == view.getHeight());
        click(view);
    }

    public static void click(AlertDialog dialog, int button) {
        click(dialog.getButton(button));
    }

    // a signed-in user's home screen, reached from the start with its games loaded
    public AdminActivity home(String email) {
        installedFromStore().signedIn(email).launch();
        AdminActivity home = open(AdminActivity.class, afterSplash());
        // rlLoading going GONE marks the games list as loaded.
        waitUntil(() -> home.findViewById(R.id.rlLoading).getVisibility() == View.GONE);
        return home;
    }

    // the Google account chosen in the sign-in screen that LoginActivity opens
    public void signInWithGoogle(LoginActivity login, String email) {
        tap(login.findViewById(R.id.iVGoogle));
        // The started-for-result intent is needed to route the result back. The same start also
        // sits in the plain queue, so it is dropped to keep nextActivity from returning it.
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(app).getNextStartedActivity();
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, email));
    }

    // a new user's first run up to the instructions it opens
    public Intent register(String email) {
        installedFromStore().launch();
        signInWithGoogle(open(LoginActivity.class, afterSplash()), email);
        return nextActivity();
    }

    public <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // Only activities opened here can be passed to comeBack. Any other activity gives a null
        // controller there.
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    // the user leaves the screen for another one and comes back to it
    public void comeBack(Activity activity) {
        // This is the order Android uses when a screen is left and reopened. ClaimTest relies on
        // it to make home show new totals.
        controllers.get(activity).pause().stop().restart().start().resume();
    }

    public static String text(Activity activity, int id) {
        // The id must name a TextView, or the cast throws.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    // the texts of the visible views and of the dialog on top, a line each
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder("[" + activity.getClass().getSimpleName() + "]\n");
        texts(activity.getWindow().getDecorView(), out);
        AlertDialog dialog = dialog();
        if (dialog != null) {
            out.append("[dialog] ").append(shadowOf(dialog).getTitle()).append(" | ").append(shadowOf(dialog).getMessage()).append('\n');
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        // isShown also checks the ancestors, so hidden branches are skipped whole.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are skipped, so no blank lines are written.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
