package fendator.freecryptogram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;

import app.rewards.data.AppConfig;
import fendator.freecryptogram.Activities.LoginActivity;
import fendator.freecryptogram.Activities.LogoActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    @Test
    public void startLoadsSettingsAndOpensLoginWhenNobodyIsSignedIn() {
        run.installedFromStore();
        LogoActivity logo = run.open(LogoActivity.class, new Intent());
        AppRun.waitUntil(() -> AppConfig.getMinGramPoints().equals("100"));
        System.out.println(AppRun.screen(logo));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        Intent next = run.nextActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
