/*
 * Tests the login screen's sign-in paths and its two links under Robolectric. Each test begins on
 * a LoginActivity opened from the intent the splash started after a store-installed launch. It
 * then signs in through Google with the run helper, or through Facebook by answering the login
 * button's result intent. Last, it checks the next started activity, the dialog shown, or what
 * run.server and AppConfig recorded.
 */
package fendator.freecryptogram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.facebook.login.widget.LoginButton;
import com.google.firebase.auth.FirebaseAuth;

import app.rewards.data.AppConfig;
import fendator.freecryptogram.Activities.AdminActivity;
import fendator.freecryptogram.Activities.InstructionsActivity;
import fendator.freecryptogram.Activities.LoginActivity;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LoginTest extends AppTest {
    LoginActivity login;

    @Before
    public void setUp() throws Exception {
        run.installedFromStore().launch();
        login = run.open(LoginActivity.class, run.afterSplash());
    }

    @After
    public void tearDown() {
        // blockedCountryIsTold changes the default locale, and restoring Locale.US keeps later
        // tests, which expect the country USA, from starting with KP.
        Locale.setDefault(Locale.US);
    }

    private void signInWithGoogle(String email) {
        run.signInWithGoogle(login, email);
    }

    private void signInWithFacebook(String email) {
        // The click starts the Facebook login for a result, and that request is read back from the
        // activity's shadow.
        AppRun.click(login.findViewById(R.id.login_button));
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        // The same start is also queued on the application and is taken off here. That way the
        // next activity a test reads is the one opened after sign-in, not the login request.
        shadowOf(run.app).getNextStartedActivity();
        // CallbackManager.onActivityResult reads this email extra into the access token, and an
        // empty string still counts as a success there, not a cancel.
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra(LoginButton.EXTRA_EMAIL, email));
    }

    @Test
    public void newGoogleAccountIsRegisteredAndOpensInstructionsAsAFirstTime() throws Exception {
        // a country stored empty, as the preferences file gives it back after a restart: the device's country is sent
        run.app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("country", new String("")).commit();
        signInWithGoogle("new@example.com");
        Intent next = run.nextActivity();
        assertEquals(InstructionsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("FirstTime", false));
        // USA is the three-letter country code of Locale.US, which tearDown keeps as the default.
        assertEquals("USA", run.server.user("new@example.com").getString("country"));
        assertEquals("new@example.com", AppConfig.getUser().getEmail());
        assertEquals(1, AppConfig.getUser().getLevel());
    }

    @Test
    public void existingAccountOpensHomeThroughGoogleOrFacebook() {
        signInWithGoogle("player@example.com");
        assertEquals(AdminActivity.class.getName(), run.nextActivity().getComponent().getClassName());
        assertEquals("player@example.com", AppConfig.getPrefs().getEmail());

        // Signing the same account in again through Facebook reaches the same home screen.
        signInWithFacebook("player@example.com");
        assertEquals(AdminActivity.class.getName(), run.nextActivity().getComponent().getClassName());
    }

    @Test
    public void facebookAccountWithoutEmailIsToldAndSignedOut() {
        // An empty email reaches the app as a successful login with an empty token, so the dialog
        // comes from the app's own check and not from a cancelled login.
        signInWithFacebook("");
        AlertDialog info = AppRun.waitForDialog("your account must have an Email");
        assertEquals("INFO", shadowOf(info).getTitle());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(run.app).getNextStartedActivity());
    }

    @Test
    public void blockedCountryIsTold() throws Exception {
        // The locale ko-KP has the three-letter country code PRK, which the dialog quotes.
        Locale.setDefault(new Locale("ko", "KP"));
        signInWithGoogle("someone@example.com");
        AppRun.waitForDialog("This application is not available in your country (PRK)");
        // A blocked sign-in leaves no account on the server.
        assertNull(run.server.user("someone@example.com"));
    }

    @Test
    public void privacyPolicyAndCoinbaseLinksOpenTheBrowser() {
        // no browser is installed here, so each opens its link directly instead of a chooser
        AppRun.click(login.findViewById(R.id.tvPolitica));
        Intent privacy = run.nextActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://example.com/freecryptogram/privacy", privacy.getDataString());

        AppRun.click(login.findViewById(R.id.bGoToCoinbase));
        Intent coinbase = run.nextActivity();
        assertEquals(Intent.ACTION_VIEW, coinbase.getAction());
        // Only the prefix of the second link is checked, so its path and query may change.
        assertTrue(coinbase.getDataString().startsWith("https://www.coinbase.com/"));
    }
}
