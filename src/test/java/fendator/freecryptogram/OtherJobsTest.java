/*
 * Checks screens and services outside the sign-in flow, reading app state back through the run
 * helper, activity and notification shadows, shared preferences or run.server. The transport test
 * switches AppConfig.useVolley between its two string values so that requests go once through each
 * path of ApiClient. It makes those calls from background threads and serves, from a local
 * HttpServer, an answer whose stated length does not match its body.
 */
package fendator.freecryptogram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import app.rewards.data.AppConfig;
import app.rewards.net.ApiClient;
import app.rewards.net.ApiEndpoints;
import com.sun.net.httpserver.HttpServer;
import fendator.freecryptogram.Activities.ClaimActivity;
import fendator.freecryptogram.Activities.LoginActivity;
import fendator.freecryptogram.Activities.LogoActivity;
import fendator.freecryptogram.Activities.Main2Activity;
import fendator.freecryptogram.Activities.ReferalActivity;
import fendator.freecryptogram.Alarms.MyFirebaseMessagingService;
import fendator.freecryptogram.Alarms.OnAlarmReceive;

import java.net.InetSocketAddress;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.robolectric.Robolectric;

// The score screen, notifications, the device id and ApiClient's two transports
public class OtherJobsTest extends AppTest {

    @Test
    public void scoreScreenShowsTheUserAndOpensReferralsClaimAndPrivacy() {
        // run.home prepares the given account, and the score screen is then opened with an empty
        // intent instead of through navigation.
        run.home("player@example.com");
        Main2Activity score = run.open(Main2Activity.class, new Intent());
        assertEquals("player@example.com", AppRun.text(score, R.id.tvMyEmail));
        assertEquals("Lvl 0-1", AppRun.text(score, R.id.tvLvl));
        // 40 is the same task-point total that StartTest reads for this account at start.
        assertEquals("40", AppRun.text(score, R.id.tvTotalScore));
        assertEquals("0", AppRun.text(score, R.id.tvTotalScoreM3));
        AppRun.click(score.findViewById(R.id.bMyReferals));
        assertEquals(ReferalActivity.class.getName(), run.nextActivity().getComponent().getClassName());
        AppRun.click(score.findViewById(R.id.bRequestClaim));
        assertEquals(ClaimActivity.class.getName(), run.nextActivity().getComponent().getClassName());
        AppRun.click(score.findViewById(R.id.tvPolitica2));
        // The privacy link is a view intent and not one of the app's activities, so only its data
        // string is checked.
        assertEquals("https://example.com/freecryptogram/privacy", run.nextActivity().getDataString());

        // an account whose state is 0 fetches its referrer first
        run.home("disabled@example.com");
        Main2Activity other = run.open(Main2Activity.class, new Intent());
        // Here the referrals screen is reached through the total-score row instead of the button.
        AppRun.click(other.findViewById(R.id.rlTotalScoreM3));
        assertEquals(ReferalActivity.class.getName(), run.nextActivity().getComponent().getClassName());
    }

    @Test
    public void pushMessageAndAlarmNotifyAndOpenTheApp() {
        // startCommand hands the built intent, with its message extra, to the service's
        // onStartCommand.
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent().putExtra("message", "New tasks are waiting"))
                .create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) run.app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification push = shadowOf(manager).getNotification(888);
        assertEquals("FreeCryptoGram", shadowOf(push).getContentTitle());
        assertEquals("New tasks are waiting", shadowOf(push).getContentText());
        // The content intent's saved intent opens LogoActivity, so tapping the notification starts
        // the app from its splash.
        assertEquals(LogoActivity.class.getName(), shadowOf(push.contentIntent).getSavedIntent().getComponent().getClassName());

        new OnAlarmReceive().onReceive(run.app, new Intent());
        // The alarm posts under the same id 888, so it replaces the push notification, and id 888
        // now shows the alarm's text.
        assertEquals("Time is up, you can keep winning.", shadowOf(shadowOf(manager).getNotification(888)).getContentText());
    }

    @Test
    public void deviceIdFromTheServerIsKeptWhenALaterRegistrationFails() {
        run.installedFromStore().launch();
        // The first launch stores the id DEV1 that the server hands out.
        AppRun.waitUntil(() -> "DEV1".equals(run.app.getSharedPreferences("config", Context.MODE_PRIVATE).getString("deviceId", "")));
        run.server.refuse("/device", "Try later");
        run.launch();
        // The wait ends when run.server stops refusing /device. settle then lets the app finish
        // handling that answer before the stored id is read.
        AppRun.waitUntil(() -> !run.server.refusing("/device"));
        AppRun.settle();
        assertEquals("DEV1", run.app.getSharedPreferences("config", Context.MODE_PRIVATE).getString("deviceId", ""));
    }

    // a call of the app's client from a background thread, as its tasks make it
    private <T> T inBackground(Supplier<T> call) {
        // supplyAsync runs the call on the common fork-join pool, off the test's own thread.
        CompletableFuture<T> result = CompletableFuture.supplyAsync(call);
        AppRun.waitUntil(result::isDone);
        // join is reached only once the future is done, so it never blocks, and an exception from
        // the call comes back wrapped in a CompletionException.
        return result.join();
    }

    @Test
    public void bothTransportsReachTheServerAndDropAnswersWhoseLengthIsWrong() throws Exception {
        AppConfig.init(run.app);
        ApiEndpoints.refresh(run.app);
        for (String volley : new String[]{"true", "false"}) {
            // useVolley is a string flag, and each pass sends both requests through one transport.
            AppConfig.useVolley = volley;
            // The instructions endpoint answers JSON whose array holds 3 entries.
            assertEquals(3, inBackground(() -> new ApiClient().requestJson(ApiEndpoints.getInstructionsEndpoint(), run.app))
                    .optJSONArray("array").length());
            assertEquals("0.0000105", inBackground(() -> new ApiClient().requestString(ApiEndpoints.getPriceUrl() + "BTC.txt", run.app)));
        }

        // Volley's answer does not wait for the main thread, which a caller may be the one to block,
        // and calls share one queue's threads
        AppConfig.useVolley = "true";
        int threads = Thread.activeCount();
        for (int i = 0; i < 3; i++) {
            // The test runs on Robolectric's main thread, and get blocks it for up to 30 seconds,
            // so an answer that could only arrive through the main thread would time out here.
            assertEquals("0.0000105", CompletableFuture.supplyAsync(() -> new ApiClient().requestString(ApiEndpoints.getPriceUrl() + "BTC.txt", run.app))
                    .get(30, TimeUnit.SECONDS));
        }
        // A default Volley queue starts four network threads and one cache thread, so three
        // separate queues would add 15 threads. Fewer than 10 new threads means the calls reuse
        // one queue.
        assertTrue(Thread.activeCount() - threads < 10);

        // an answer that says it is 3 characters long but is 5
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        byte[] iv = new byte[16];
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(run.app.getString(R.string.encription_key).getBytes(), "AES"), new IvParameterSpec(iv));
        // The declared length 3 is encrypted with the app's key. AES/CBC/NoPadding accepts only
        // whole 16-byte blocks, which padToBlock16 makes of it.
        String answer = "hello#2##2" + app.util.AppUtils.toHex(iv) + app.util.AppUtils.toHex(cipher.doFinal(app.util.AppUtils.padToBlock16("3").getBytes()));
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        HttpServer liar = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        liar.createContext("/", exchange -> {
            // The body is ASCII, so its length in characters equals the byte count sent as
            // Content-Length.
            exchange.sendResponseHeaders(200, answer.length());
            exchange.getResponseBody().write(answer.getBytes());
            exchange.close();
        });
        liar.start();
        String url = "http://127.0.0.1:" + liar.getAddress().getPort() + "/";
        for (String volley : new String[]{"true", "false"}) {
            AppConfig.useVolley = volley;
            assertEquals("", inBackground(() -> new ApiClient().requestString(url, run.app)));
        }
        // stop(0) closes the server at once, and its URL is used again below to make a request
        // fail.
        liar.stop(0);

        // a client used again gives no earlier answer for a request that fails
        ApiClient reused = new ApiClient();
        assertNotNull(inBackground(() -> reused.requestJson(ApiEndpoints.getInstructionsEndpoint(), run.app)));
        // The lambda turns a thrown exception into null too, so this check fails only if the
        // reused client hands back its earlier JSON.
        assertNull(inBackground(() -> {
            try {
                return reused.requestJson(url, run.app);
            } catch (Exception e) {
                return null;
            }
        }));
    }

    @Test
    public void startFallsBackToTheOtherTransportAfterAnErr1Answer() {
        run.server.refuse("/config", "Try later");
        run.installedFromStore().launch();
        AlertDialog refused = AppRun.waitForDialog("ERR1: Try later");
        // After the ERR1 answer the flag has switched to the other transport, "false".
        assertEquals("false", AppConfig.useVolley);
        AppRun.click(refused, AlertDialog.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), run.afterSplash().getComponent().getClassName());
        // Confirming the dialog lets start go on to login with settings loaded, as the minimum of
        // 100 shows.
        assertTrue(AppConfig.getMinGramPoints().equals("100"));
    }
}
