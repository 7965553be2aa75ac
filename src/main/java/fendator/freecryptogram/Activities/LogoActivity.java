/*
 * Runs the app's startup screen: it checks the storage permission, network and VPN state, loads
 * remote settings, and then either shows a blocking dialog or moves on to the next screen.
 * onCreate goes through the permission check to Inicializar, which starts ConfigLoadTask on a
 * background thread. That task decrypts a server key and token, sends an encrypted ad id, and
 * copies a positional JSON array into the static AppConfig. Its onPostExecute runs the installer,
 * package-name, version and maintenance checks and then calls Finaliza. Finaliza sets up AppLovin
 * ads when enabled and, after 6 to 7 seconds, calls cambiarActivity, which uses UserSessionTask to
 * pick AdminActivity or LoginActivity. The retry buttons on the connection, store and VPN dialogs
 * all start the whole load again through Inicializar.
 */
package fendator.freecryptogram.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.rewards.data.AppConfig;
import app.rewards.data.CodecUtils;
import app.rewards.data.UserData;
import app.rewards.net.ApiClient;
import app.rewards.net.ApiEndpoints;
import app.rewards.text.DialogStrings;
import app.util.AppUtils;
import app.util.DeviceReporter;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.messaging.FirebaseMessaging;
import com.startapp.sdk.adsbase.StartAppAd;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.json.JSONObject;

import fendator.freecryptogram.R;

public class LogoActivity extends AppCompatActivity {

    /**
     * Both fields are set to this in onCreate before anything else runs; every dialog, task and
     * check reads them, so nothing here may be called before onCreate.
     */
    public Activity activity;
    public Context context;
    /**
     * alertaInternet keeps the most recent connection or store dialog, so the next one can cancel
     * it first and only one of those is on screen at a time.
     */
    AlertDialog alertaInternet, alertaServidorNoResponde;
    /**
     * Counts the permissions granted so far; startup goes on only once it reaches
     * numeroDePermisosTotales.
     */
    public int numeroDePermisos = 0;
    private FirebaseAuth mAuth;
    /**
     * Each task's onPreExecute replaces this client. ConfigLoadTask puts the encrypted ad id on it
     * before the config request, and UserSessionTask puts the email on it before the user request.
     */
    ApiClient conexionBaseDeDatos = new ApiClient();
    /**
     * Filled by cambiarActivity from the signed-in Firebase user and read by
     * UserSessionTask.onPreExecute.
     */
    public String EmailRemember = "";
    Handler handlerChangeIntent = new Handler();
    /**
     * Only one permission (storage write) is requested, so a single grant is enough.
     */
    public int numeroDePermisosTotales = 1;
    /**
     * The runnable first removes any other pending copy of itself from the handler, so a screen
     * switch fires at most once per post.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            handlerChangeIntent.removeCallbacks(runnable);
            cambiarActivity();
        }
    };
    /**
     * Starts true in onCreate. The first "ERR1:" result clears it and forces AppConfig.useVolley
     * to "false", and later "ERR1:" results leave both alone.
     */
    boolean TryWithVolley = true;

    /**
     * The ad objects and retry counters are static, so they are shared across instances. The ads
     * are created only inside the AppLovin init callback in Finaliza.
     */
    public static MaxInterstitialAd interstitialAd;
    /**
     * Each counter tracks consecutive load failures of one ad type for its backoff and is reset to
     * zero on a successful load.
     */
    public static int retryAttempt;
    public static int retryAttempt2;
    public static MaxAdListener listener;
    public static MaxRewardedAd maxRewardedAd;
    /**
     * Set in onCreate; Finaliza measures the elapsed startup time from it.
     */
    long startTime;
    /**
     * Non-cancelable notice. Only codigo 2 goes on to request WRITE_EXTERNAL_STORAGE, with request
     * code 2, and the answer arrives in onRequestPermissionsResult. Any other code just closes the
     * dialog.
     */
    public void AlertaPermisos(final int codigo) {
        new AlertDialog.Builder(LogoActivity.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(DialogStrings.permissionTitle).setMessage(DialogStrings.permissionMessage)
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (codigo == 2) {
                            ActivityCompat.requestPermissions(LogoActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        }
                    }
                }).setCancelable(false).show();
    }
    /**
     * Runs only after a successful config load. An active VPN shows the VPN dialog instead of
     * setting up ads or switching screens.
     */
    public void Finaliza() {
        if(!AppUtils.isVpnActive(context)) {
            long endTime = System.currentTimeMillis() - startTime;
            long res;
            // Aims to keep the splash up about 7 seconds after onCreate. For example, 500 ms
            // elapsed gives 6500. Anything over 7000 elapsed gives 1, which the floor below lifts
            // to 6000.
            if (endTime < 7000) {
                res = 7000 - endTime;
            }else {
                res = 1;
            }
            // The floor keeps the delay between 6000 and 7000 ms. With 2000 ms elapsed the first
            // step gives 5000, which becomes 6000 here.
            if(res<6000){
                res=6000;
            }
            // appLovinEnabled is config array index 102, so this compares the exact string "true".
            if(AppConfig.appLovinEnabled.equals("true")) {
                AppLovinSdk.getInstance(context).setMediationProvider("max");
                AppLovinSdk.getInstance( context ).getSettings().setVerboseLogging( true );

                // Only logs the test advertising ids already in the SDK settings; nothing else is
                // done with them.
                List<String> testDeviceID = AppLovinSdk.getInstance(context).getSettings().getTestDeviceAdvertisingIds();
                for(int i  = 0 ; i<testDeviceID.size();i++){
                    Log.e("DEVLOG", "Test Device: " + testDeviceID.get(i));
                }
                // Initialization finishes asynchronously. The screen-switch timer posted below
                // does not wait for this callback.
                AppLovinSdk.initializeSdk( LogoActivity.this, new AppLovinSdk.SdkInitializationListener()
                {
                    @Override
                    public void onSdkInitialized(final AppLovinSdkConfiguration configuration)
                    {
                        try {
                            // The interstitial is bound to the activity field set in onCreate.
                            interstitialAd = new MaxInterstitialAd( "YOUR_INTERSTITIAL_AD_UNIT_ID", LogoActivity.this.activity);

                            // The listener keeps an interstitial loaded: it reloads after the ad
                            // is hidden or fails to display, and retries failed loads with
                            // backoff.
                            listener = new MaxAdListener() {

                                @Override
                                public void onAdLoaded(MaxAd ad) {
                                    retryAttempt = 0;
                                }

                                @Override
                                public void onAdDisplayed(MaxAd ad) {
                                }

                                @Override
                                public void onAdHidden(MaxAd ad) {
                                    // Loads the next interstitial as soon as the current one is
                                    // closed, so one is ready for the next show.
                                    interstitialAd.loadAd();
                                }

                                @Override
                                public void onAdClicked(MaxAd ad) {

                                }

                                @Override
                                public void onAdLoadFailed(String adUnitId, MaxError error) {

                                    // Interstitial ad failed to load
                                    // Retry with exponentially higher delays, up to 64 seconds
                                    retryAttempt++;
                                    // The delay is 2 to the power min(6, retryAttempt) seconds:
                                    // the first failure waits 2 s, the second 4 s, and the sixth
                                    // and later failures wait 64 s.
                                    long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, retryAttempt ) ) );

                                    new Handler().postDelayed( new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            interstitialAd.loadAd();
                                        }
                                    }, delayMillis );
                                }

                                @Override
                                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                                    // A display failure reloads right away, without the backoff
                                    // used for load failures.
                                    interstitialAd.loadAd();
                                }
                            };

                            interstitialAd.setListener( listener );
                            interstitialAd.loadAd();

                        } catch (Exception e) {

                        }

                        try {
                            // Loading starts here, and the listener is attached after the object
                            // is built.
                            maxRewardedAd = MaxRewardedAd.getInstance( "YOUR_REWARDED_AD_UNIT_ID", LogoActivity.this.activity);
                            maxRewardedAd.loadAd();
                            // Mirrors the interstitial listener: the reward and video callbacks do
                            // nothing, and load, hide and display failures trigger a reload.
                            MaxRewardedAdListener listener2 = new MaxRewardedAdListener() {
                                @Override
                                public void onRewardedVideoStarted(MaxAd ad) {

                                }

                                @Override
                                public void onRewardedVideoCompleted(MaxAd ad) {

                                }

                                @Override
                                public void onUserRewarded(MaxAd ad, MaxReward reward) {

                                }

                                @Override
                                public void onAdLoaded(MaxAd ad) {
                                    retryAttempt2=0;
                                }

                                @Override
                                public void onAdDisplayed(MaxAd ad) {

                                }

                                @Override
                                public void onAdHidden(MaxAd ad) {
                                    maxRewardedAd.loadAd();
                                }

                                @Override
                                public void onAdClicked(MaxAd ad) {

                                }

                                @Override
                                public void onAdLoadFailed(String adUnitId, MaxError error) {
                                    // Only the rewarded-ad failure is logged.
                                    Log.e("DEVLOG", "onAdLoadFailed");
                                    // Rewarded ad failed to load
                                    // Retry with exponentially higher delays, up to 64 seconds
                                    retryAttempt2++;
                                    // Same 2, 4 ... 64 second schedule as the interstitial, driven
                                    // by its own counter retryAttempt2.
                                    long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow(2, Math.min( 6, retryAttempt2 ) ) );

                                    new Handler().postDelayed( new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            maxRewardedAd.loadAd();
                                        }
                                    }, delayMillis );
                                }

                                @Override
                                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                                    maxRewardedAd.loadAd();
                                }
                            };
                            maxRewardedAd.setListener( listener2 );
                        } catch (Exception e) {

                        }
                    }
                });
            }

            // Removing before posting leaves only one pending switch if Finaliza runs again, for
            // example after a retry.
            handlerChangeIntent.removeCallbacks(runnable);
            handlerChangeIntent.postDelayed(runnable, res);
        }else{
            // Neither the ad setup nor the screen switch happens on this path; the VPN dialog's
            // retry starts the load again.
            ventanaVPN();
        }
    }
    /**
     * Called from onCreate, from a granted permission and from every retry button. Each call
     * starts a new task instance, because an AsyncTask can run only once.
     */
    public void Inicializar(){
        new ConfigLoadTask().execute();
    }
    /**
     * doInBackground returns a status string that onPostExecute branches on: "OK"; a string
     * starting "ERR1:" for an active VPN or an error reported by the server; "ERR: Js" when
     * reading the array fails; or "ERR: Exp" when the request itself fails.
     */
    public class ConfigLoadTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            // A new client for each run; the ad id set later in this task is stored on this
            // instance and goes out with the config request.
            conexionBaseDeDatos = new ApiClient();
        }
        @Override
        protected String doInBackground(Void... params) {
            try {
                // The key bytes, algorithm name and cipher transformation come from string
                // resources, and the transformation fixes the block size used to split the reply.
                String key1 = LogoActivity.this.context.getString(R.string.secretFragment1);
                String algoritmo = LogoActivity.this.context.getString(R.string.a);
                String transformation = LogoActivity.this.context.getString(R.string.a6);
                SecretKeySpec SK = new SecretKeySpec(key1.getBytes(), algoritmo);
                Cipher cipher = Cipher.getInstance(transformation);
                String info = new ApiClient().requestString(ApiEndpoints.serverInfoUrl(), LogoActivity.this.context).trim();
                // The first 2 * blockSize hex characters hold the IV, the rest is the ciphertext
                byte[] iv = CodecUtils.decodeHex(info.substring(0, cipher.getBlockSize() * 2));
                IvParameterSpec ivParametro = new IvParameterSpec(iv);
                cipher.init(Cipher.DECRYPT_MODE, SK, ivParametro);
                // Everything after the IV prefix is decoded from hex and decrypted as one
                // ciphertext. For a block size of n bytes the prefix is 2n hex characters long.
                byte[] decrypted = cipher.doFinal(CodecUtils.decodeHex(info.substring(cipher.getBlockSize() * 2)));
                String infoPlana = new String(decrypted).trim();
                // The plaintext is split on "-": part 1 becomes the remote key and part 2 the
                // token, and part 0 is ignored. With fewer than three parts the split throws, so
                // the remote key may already have changed while the token keeps its old value.
                AppConfig.setRemoteKey(infoPlana.split("-")[1]);
                AppConfig.remoteToken = infoPlana.split("-")[2];
            } catch (Exception e) {
                // Any failure in fetching or decrypting is only logged; the VPN check and config
                // load still run.
                Log.d("ERROR", "ERR");
            }
            // The VPN check comes after the key fetch. Its "ERR1:" result is shown as the dialog
            // text with a Try Again button.
            if(AppUtils.isVpnActive(LogoActivity.this.context)) {
                return "ERR1:";
            }
            try{
                // The plain id is padded, then encrypted with a fresh random IV. It is sent as hex
                // of the IV followed by hex of the ciphertext, the same layout the server info
                // reply uses.
                String idPlain= new ApiClient().requestString(ApiEndpoints.getSecureUrl(), LogoActivity.this.context);
                String key1 = LogoActivity.this.context.getString(R.string.secretFragment1);
                String algoritmo = LogoActivity.this.context.getString(R.string.a);
                String transformation = LogoActivity.this.context.getString(R.string.a6);
                SecretKeySpec SK = new SecretKeySpec(key1.getBytes(), algoritmo);
                Cipher cipher = Cipher.getInstance(transformation);
                byte[] iv = new byte[cipher.getBlockSize()];
                SecureRandom srand2 = new SecureRandom();
                srand2.nextBytes(iv);
                IvParameterSpec ivParametro = new IvParameterSpec(iv);
                cipher.init(Cipher.ENCRYPT_MODE, SK, ivParametro);
                // padToBlock16 pads the plain id before encryption.
                byte[] encrypted = cipher.doFinal(AppUtils.padToBlock16(idPlain).getBytes());
                String IDEncripted = "" + AppUtils.toHex(ivParametro.getIV()) + AppUtils.toHex(encrypted); // HEX of (iv + message)
                conexionBaseDeDatos.setAdId(IDEncripted);
            }catch (Exception err){}
            try{
                // A failed or unparsable request ends up in the outer catch as "ERR: Exp".
                JSONObject json = conexionBaseDeDatos.requestJson(ApiEndpoints.configUrl(), LogoActivity.this.context);
                try {
                    // getString throws when the reply has no "Err" key, which is the normal path
                    // into the catch below. A reply that has the key is reported as an "ERR1: "
                    // message with retry.
                    return "ERR1: " + json.getString("Err");
                }catch (Exception e){
                    try {
                        // The config is read by position: entry i's "value" goes into one
                        // AppConfig setting, and indices not listed are never read. A missing
                        // index throws and returns "ERR: Js", and every setting assigned before
                        // that point keeps its new value.
                        AppConfig.latestVersion = json.getJSONArray("array").getJSONObject(0).getString("value");
                        AppConfig.useHttps = json.getJSONArray("array").getJSONObject(1).getString("value");
                        AppConfig.vpnCheckEnabled = json.getJSONArray("array").getJSONObject(2).getString("value");
                        AppConfig.interstitialPercent = json.getJSONArray("array").getJSONObject(3).getString("value");
                        AppConfig.dialogMessages = json.getJSONArray("array").getJSONObject(4).getString("value");
                        AppConfig.linkItems = json.getJSONArray("array").getJSONObject(5).getString("value");
                        AppConfig.privacyPolicyUrl = json.getJSONArray("array").getJSONObject(6).getString("value");
                        AppConfig.unityAdsEnabled = json.getJSONArray("array").getJSONObject(7).getString("value");
                        AppConfig.startAppEnabled = json.getJSONArray("array").getJSONObject(8).getString("value");
                        AppConfig.unityGameId = json.getJSONArray("array").getJSONObject(9).getString("value");

                        // The branch body is empty, so this check has no effect.
                        if (AppConfig.startAppEnabled.equals("")) {
                        }
                        AppConfig.setMinGramPoints(json.getJSONArray("array").getJSONObject(14).getString("value"));
                        AppConfig.setCoinRate(json.getJSONArray("array").getJSONObject(15).getString("value"));
                        // The format is flag#textA#textB. If the flag is "true", only the flag is
                        // stored. Otherwise the flag is set to "false" and the message comes from
                        // part 1 when the language is "esp" and from part 2 otherwise; for
                        // "false#Hola#Hello" with another language it becomes "Hello". A missing
                        // part throws and returns "ERR: Js".
                        String mensajeImportante = json.getJSONArray("array").getJSONObject(16).getString("value");
                        if (mensajeImportante.split("#")[0].equals("true")) {
                            AppConfig.setImportantMessageFlag("true");
                        } else {
                            AppConfig.setImportantMessageFlag("false");
                            if (DialogStrings.language.equals("esp")) {
                                DialogStrings.importantMessage = mensajeImportante.split("#")[1];
                            } else {
                                DialogStrings.importantMessage = mensajeImportante.split("#")[2];

                            }
                        }
                        AppConfig.setClaimIntervalHours(json.getJSONArray("array").getJSONObject(17).getString("value"));
                        AppConfig.setAccountEnabled(json.getJSONArray("array").getJSONObject(18).getString("value"));
                        AppConfig.setMaintenanceMode(json.getJSONArray("array").getJSONObject(19).getString("value"));
                        AppConfig.adColonyAppId = json.getJSONArray("array").getJSONObject(20).getString("value");
                        AppConfig.adColonyZoneId = json.getJSONArray("array").getJSONObject(21).getString("value");
                        // The new server URL is stored first, and then ApiEndpoints is rebuilt
                        // from it, so later requests such as the user lookup in UserSessionTask
                        // use the new address. The requests already made in this task used the old
                        // endpoints.
                        AppConfig.setServerUrl(json.getJSONArray("array").getJSONObject(22).getString("value"));
                        ApiEndpoints.refresh(LogoActivity.this.context);
                        AppConfig.configValue24 = json.getJSONArray("array").getJSONObject(24).getString("value");
                        AppConfig.configValue25 = json.getJSONArray("array").getJSONObject(25).getString("value");
                        AppConfig.configValue27 = json.getJSONArray("array").getJSONObject(27).getString("value");
                        AppConfig.configValue28 = json.getJSONArray("array").getJSONObject(28).getString("value");
                        AppConfig.configValue30 = json.getJSONArray("array").getJSONObject(30).getString("value");
                        AppConfig.configValue31 = json.getJSONArray("array").getJSONObject(31).getString("value");
                        AppConfig.configValue32 = json.getJSONArray("array").getJSONObject(32).getString("value");
                        AppConfig.configValue33 = json.getJSONArray("array").getJSONObject(33).getString("value");
                        AppConfig.configValue34 = json.getJSONArray("array").getJSONObject(34).getString("value");
                        AppConfig.configValue35 = json.getJSONArray("array").getJSONObject(35).getString("value");
                        AppConfig.configValue36 = json.getJSONArray("array").getJSONObject(36).getString("value");
                        AppConfig.configValue37 = json.getJSONArray("array").getJSONObject(37).getString("value");
                        AppConfig.configValue38 = json.getJSONArray("array").getJSONObject(38).getString("value");
                        AppConfig.configValue39 = json.getJSONArray("array").getJSONObject(39).getString("value");
                        AppConfig.configValue41 = json.getJSONArray("array").getJSONObject(41).getString("value");
                        AppConfig.configValue44 = json.getJSONArray("array").getJSONObject(44).getString("value");
                        AppConfig.configValue45 = json.getJSONArray("array").getJSONObject(45).getString("value");
                        AppConfig.configValue46 = json.getJSONArray("array").getJSONObject(46).getString("value");
                        AppConfig.configValue47 = json.getJSONArray("array").getJSONObject(47).getString("value");
                        AppConfig.configValue49 = json.getJSONArray("array").getJSONObject(49).getString("value");
                        AppConfig.setAppLink(json.getJSONArray("array").getJSONObject(50).getString("value"));
                        AppConfig.setIp(json.getJSONArray("array").getJSONObject(51).getString("value"));
                        AppConfig.setConfigValue52(json.getJSONArray("array").getJSONObject(52).getString("value"));
                        AppConfig.setConfigValue53(json.getJSONArray("array").getJSONObject(53).getString("value"));
                        AppConfig.setConfigValue54(json.getJSONArray("array").getJSONObject(54).getString("value"));
                        AppConfig.configValue57 = json.getJSONArray("array").getJSONObject(57).getString("value");
                        AppConfig.configValue58 = json.getJSONArray("array").getJSONObject(58).getString("value");
                        AppConfig.configValue59 = json.getJSONArray("array").getJSONObject(59).getString("value");
                        AppConfig.configValue60 = json.getJSONArray("array").getJSONObject(60).getString("value");
                        AppConfig.configValue61 = json.getJSONArray("array").getJSONObject(61).getString("value");
                        AppConfig.configValue62 = json.getJSONArray("array").getJSONObject(62).getString("value");
                        AppConfig.configValue63 = json.getJSONArray("array").getJSONObject(63).getString("value");
                        AppConfig.configValue64 = json.getJSONArray("array").getJSONObject(64).getString("value");
                        AppConfig.configValue65 = json.getJSONArray("array").getJSONObject(65).getString("value");
                        AppConfig.configValue66 = json.getJSONArray("array").getJSONObject(66).getString("value");
                        AppConfig.configValue67 = json.getJSONArray("array").getJSONObject(67).getString("value");
                        AppConfig.configValue68 = json.getJSONArray("array").getJSONObject(68).getString("value");
                        AppConfig.configValue70 = json.getJSONArray("array").getJSONObject(70).getString("value");
                        AppConfig.configValue71 = json.getJSONArray("array").getJSONObject(71).getString("value");
                        AppConfig.configValue72 = json.getJSONArray("array").getJSONObject(72).getString("value");
                        AppConfig.configValue73 = json.getJSONArray("array").getJSONObject(73).getString("value");
                        AppConfig.configValue74 = json.getJSONArray("array").getJSONObject(74).getString("value");
                        AppConfig.configValue75 = json.getJSONArray("array").getJSONObject(75).getString("value");
                        AppConfig.configValue76 = json.getJSONArray("array").getJSONObject(76).getString("value");
                        AppConfig.configValue77 = json.getJSONArray("array").getJSONObject(77).getString("value");
                        AppConfig.configValue78 = json.getJSONArray("array").getJSONObject(78).getString("value");
                        AppConfig.configValue79 = json.getJSONArray("array").getJSONObject(79).getString("value");
                        AppConfig.configValue80 = json.getJSONArray("array").getJSONObject(80).getString("value");
                        AppConfig.configValue82 = json.getJSONArray("array").getJSONObject(82).getString("value");
                        AppConfig.configValue83 = json.getJSONArray("array").getJSONObject(83).getString("value");
                        AppConfig.configValue81 = json.getJSONArray("array").getJSONObject(81).getString("value");
                        AppConfig.configValue84 = json.getJSONArray("array").getJSONObject(84).getString("value");
                        AppConfig.configValue85 = json.getJSONArray("array").getJSONObject(85).getString("value");
                        AppConfig.configValue86 = json.getJSONArray("array").getJSONObject(86).getString("value");
                        AppConfig.configValue87 = json.getJSONArray("array").getJSONObject(87).getString("value");
                        AppConfig.configValue88 = json.getJSONArray("array").getJSONObject(88).getString("value");
                        AppConfig.configValue89 = json.getJSONArray("array").getJSONObject(89).getString("value");
                        AppConfig.configValue90 = json.getJSONArray("array").getJSONObject(90).getString("value");
                        AppConfig.configValue91 = json.getJSONArray("array").getJSONObject(91).getString("value");
                        AppConfig.configValue92 = json.getJSONArray("array").getJSONObject(92).getString("value");
                        AppConfig.configValue93 = json.getJSONArray("array").getJSONObject(93).getString("value");
                        AppConfig.configValue94 = json.getJSONArray("array").getJSONObject(94).getString("value");
                        AppConfig.configValue95 = json.getJSONArray("array").getJSONObject(95).getString("value");
                        AppConfig.configValue96 = json.getJSONArray("array").getJSONObject(96).getString("value");
                        AppConfig.configValue97 = json.getJSONArray("array").getJSONObject(97).getString("value");
                        AppConfig.configValue98 = json.getJSONArray("array").getJSONObject(98).getString("value");
                        // Index 99 is read in onPostExecute, where only the exact string "true"
                        // enforces the installer check.
                        AppConfig.requirePlayStoreInstall = json.getJSONArray("array").getJSONObject(99).getString("value");
                        AppConfig.configValue100 = json.getJSONArray("array").getJSONObject(100).getString("value");
                        AppConfig.setConfigValue101(json.getJSONArray("array").getJSONObject(101).getString("value"));
                        AppConfig.configValue69 = json.getJSONArray("array").getJSONObject(69).getString("value");
                        // Index 102 decides whether Finaliza sets up AppLovin.
                        AppConfig.appLovinEnabled = json.getJSONArray("array").getJSONObject(102).getString("value");
                        AppConfig.configValue103 = json.getJSONArray("array").getJSONObject(103).getString("value");
                        // Index 106 replaces the "true" that onCreate sets for useVolley. A
                        // successful load needs the array to hold at least 107 entries.
                        AppConfig.useVolley = json.getJSONArray("array").getJSONObject(106).getString("value");
                    }catch (Exception e2){
                        return "ERR: Js";
                    }
                }
            }catch (Exception e){
                return "ERR: Exp";
            }
            return "OK";

        }
        @Override
        protected void onPostExecute(final String success) {
            try{
                // Device registration starts after every run, whatever the result, and any
                // exception it throws is ignored.
                DeviceReporter.startRegistration(LogoActivity.this.context);
            }catch (Exception e){}
            // Covers both the VPN result and a server-reported error. The raw status string is
            // shown as the dialog message.
            if(success.contains("ERR1:")){
                if(TryWithVolley) {
                    TryWithVolley = false;
                    AppConfig.useVolley="false";
                }
                new AlertDialog.Builder(LogoActivity.this.context).setIcon(android.R.drawable.ic_dialog_alert).setTitle("").setMessage(success)
                        .setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Try Again checks the network, then the VPN, before loading
                                // again, and each problem gets its own dialog.
                                if(!AppUtils.isNetworkConnected(LogoActivity.this.context)){
                                    ventanaConexion(9);
                                }else if(AppUtils.isVpnActive(context)) {
                                    ventanaVPN();
                                }else{
                                    Inicializar();
                                }
                            }
                        }).setCancelable(false).show();
            }else{
                // At this point the result is either "OK" or one of the "ERR: " failures, which go
                // to the else branch.
                if(!success.contains("ERR:")) {
                    // The allowed installers are two package names from resources. An install with
                    // no recorded installer (null) fails the check when the config flag is "true".
                    List<String> allowedInstallerPackages = new ArrayList<>( Arrays.asList(context.getString(R.string.store1), context.getString(R.string.store2)) );
                    String checkInstallerPackage = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                    if (AppConfig.requirePlayStoreInstall.equals("true") && (checkInstallerPackage == null || !allowedInstallerPackages.contains(checkInstallerPackage))) {
                        ventanaPlayStore(10);
                    }else if(!LogoActivity.this.context.getPackageName().equals(LogoActivity.this.context.getString(R.string.ragclass))){
                        ventanaPlayStore(11);
                    }else{
                        // The comparison can run twice. "true" then checks maintenance mode,
                        // "false" asks for an update, and "error" shows the VPN dialog or
                        // connection error 10.
                        if(estaActualizadoVersion().equals("true")){
                            if(AppConfig.getMaintenanceMode().equals("true")){
                                ventanaMantenimiento();
                            }else{
                                Finaliza();
                            }
                        }else if(estaActualizadoVersion().equals("false")){
                            ventanaVersion();
                        }else{
                            if(AppUtils.isVpnActive(context)) {
                                ventanaVPN();
                            }else{
                                ventanaErrorConexion(10);
                            }
                        }
                    }
                }else{
                    Log.e("DEVLOG",success);
                    // "ERR: Js" and "ERR: Exp" are only logged and are shown to the user as
                    // connection error 3.
                    ventanaErrorConexion(3);
                }
            }
        }
    }
    /**
     * Compares the installed versionName with latestVersion from config index 0 using Maven
     * version ordering, which compares numbers rather than text: installed "1.9" against latest
     * "1.10" returns "false". An equal or newer version returns "true", and any exception returns
     * "error".
     */
    public String estaActualizadoVersion(){
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            final DefaultArtifactVersion comparedVersion = new DefaultArtifactVersion(AppConfig.latestVersion);
            final DefaultArtifactVersion currentVersion = new DefaultArtifactVersion( versionName );
            if(currentVersion.compareTo(comparedVersion) < 0){
                return "false";
            }else{
                return "true";
            }
        }catch (Exception e){
            return "error";
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: context must be set before AppConfig.init, ApiEndpoints.refresh,
        // DialogStrings.load and the permission check, since all of them read it.
        setContentView(R.layout.activity_logo);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        context=this;
        activity=this;
        AppUtils.setStatusBarColor(this,"#6DB1F7");
        mAuth = FirebaseAuth.getInstance();
        try {
            // Subscribes to the "android" messaging topic; the completion result and any exception
            // are ignored.
            FirebaseMessaging.getInstance().subscribeToTopic("android").addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                }
            });
        }catch (Exception e){}
        AppConfig.init(context);
        // Builds the endpoints from whatever AppConfig.init loaded, before any request is made.
        ApiEndpoints.refresh(context);
        try{
            // ANDROID_ID is padded and encrypted with the resource key and a fixed resource IV,
            // and the hex result becomes AppConfig.pseudoId. Because key and IV are fixed, the
            // same device gives the same value on every start, unlike the random-IV ad id. A null
            // id is encrypted as the text "null".
            String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            try{
                String key1 = LogoActivity.this.context.getString(R.string.secretFragment1);
                String algoritmo = LogoActivity.this.context.getString(R.string.a);
                String transformation = LogoActivity.this.context.getString(R.string.a6);
                SecretKeySpec SK = new SecretKeySpec(key1.getBytes(), algoritmo);
                Cipher cipher = Cipher.getInstance(transformation);
                IvParameterSpec ivParametro = new IvParameterSpec(LogoActivity.this.context.getString(R.string.ivname).getBytes());
                cipher.init(Cipher.ENCRYPT_MODE, SK, ivParametro);
                byte[] encrypted = cipher.doFinal(AppUtils.padToBlock16(""+android_id).getBytes());
                android_id = "" + AppUtils.toHex(encrypted);
                AppConfig.pseudoId = android_id;
            }catch (Exception err){}
        }catch (Exception e){
            AppConfig.pseudoId="";
            Log.e("DEVLOG2","Exception : " + e.getMessage());
        }
        // Both are reset on each creation, so the first "ERR1:" result in this session disables
        // Volley again.
        TryWithVolley=true;
        AppConfig.useVolley="true";
        try {
            StartAppAd.disableSplash();
        }catch (Exception e){}
        // Taken before the permission dialog and network calls, so the time they take counts
        // toward Finaliza's minimum splash delay.
        startTime = System.currentTimeMillis();
        String idiomaTelefonoActivado = Locale.getDefault().getDisplayLanguage();
        // Loads the dialog texts before the permission notice, which is the first dialog that can
        // appear.
        DialogStrings.load(context);
        numeroDePermisos=0;
        // Without the permission, startup waits for onRequestPermissionsResult. With it, the
        // counter reaches the total of 1 and loading starts right away, or connection dialog 1
        // appears when offline.
        if(ContextCompat.checkSelfPermission(LogoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED){
            AlertaPermisos(2);
        }else{
            numeroDePermisos ++;
        }
        if(numeroDePermisos>=numeroDePermisosTotales){
            if(!AppUtils.isNetworkConnected(context)){
                ventanaConexion(1);
            }else{
                Inicializar();
            }
        }
    }
    /**
     * Needs mAuth from onCreate. A signed-in user is checked against the server by
     * UserSessionTask; no user, or any exception, opens LoginActivity.
     */
    public void cambiarActivity() {
        FirebaseUser currentUser = mAuth.getCurrentUser();
        try {
            if (currentUser != null) {
                EmailRemember = currentUser.getEmail();
                new UserSessionTask().execute();
            } else {
                startActivity(new Intent(context, LoginActivity.class));
            }
        } catch (Exception e) {
            startActivity(new Intent(context, LoginActivity.class));
        }
    }
    /**
     * doInBackground returns "EXISTE" after a full user record is stored, "NOEXISTE" for a null or
     * empty reply, or "ERR" followed by the exception text.
     */
    public class UserSessionTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            conexionBaseDeDatos = new ApiClient();
            conexionBaseDeDatos.setEmail(EmailRemember);
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                JSONObject json = conexionBaseDeDatos.requestJson(ApiEndpoints.getUserUrl(), LogoActivity.this.context);
                // Every numeric field goes through Integer.parseInt, so a missing or non-numeric
                // value throws, the task returns "ERR...", and the user is sent to login.
                // AppConfig.setUser runs only after all fields are read.
                if (json != null && !json.toString().equals("")) {
                    UserData userData = new UserData();
                    userData.setCode(json.getString("code"));
                    userData.setUserId(Integer.parseInt(json.getString("userId")));
                    userData.setEmail(json.getString("email"));
                    userData.setLvl(json.getString("lvl"));
                    try {
                        // The decoded level is optional: if decoding fails it stays unset and the
                        // user record is still stored.
                        userData.setDecodedLvl(CodecUtils.decode(LogoActivity.this.context, json.getString("lvl"), R.string.ivname2));
                    }catch (Exception e){

                    }
                    userData.setLanguage(json.getString("language"));
                    userData.setCountry(json.getString("country"));
                    userData.setTaskPoints(Integer.parseInt(json.getString("allPoints")));
                    // userStateId fills both the user state and the state field.
                    userData.setUserStateId(Integer.parseInt(json.getString("userStateId")));
                    userData.setStateId(Integer.parseInt(json.getString("userStateId")));
                    userData.setAllGivePoints(Integer.parseInt(json.getString("allGivePoints")));
                    userData.setReferalPoints(Integer.parseInt(json.getString("referalVar1")));
                    userData.setReferalVar2(Integer.parseInt(json.getString("referalVar2")));
                    userData.setWait(Integer.parseInt(json.getString("wait")));
                    AppConfig.setUser(userData);
                } else {
                    return "NOEXISTE";
                }
            } catch (Exception e) {
                return "ERR" + e;
            }
            return "EXISTE";
        }

        @Override
        protected void onPostExecute(final String success) {
            // Only "EXISTE" opens AdminActivity, after stamping the user with the current app
            // version; every other result opens LoginActivity.
            if (success.equals("EXISTE")) {
                AppConfig.getUser().setSavedVersion(AppConfig.getAppVersion());
                Intent main = new Intent(LogoActivity.this, AdminActivity.class);
                LogoActivity.this.startActivity(main);
            } else {
                Intent main = new Intent(LogoActivity.this, LoginActivity.class);
                LogoActivity.this.startActivity(main);
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Cases 1 and 3 have no body and fall through into case 2, so all three codes are handled
        // the same way; other codes are ignored.
        switch (requestCode) {
            case 1:

            case 3:

            case 2: {
                // An empty result array, which is what a cancelled request gives, counts as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    numeroDePermisos++;
                    if (numeroDePermisos >= numeroDePermisosTotales) {
                        if (!AppUtils.isNetworkConnected(context)) {
                            ventanaConexion(2);
                        } else {
                            Inicializar();
                        }
                    }
                } else {
                    // On denial the app shows a toast, opens this app's system settings page in a
                    // new task, and closes this screen.
                    Toast.makeText(LogoActivity.this.context, DialogStrings.permissionDenied, Toast.LENGTH_LONG).show();
                    Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    finish();
                }
            }
        }
    }
    /**
     * The empty body keeps the back button from leaving the startup screen.
     */
    @Override
    public void onBackPressed() {
    }
    @Override
    public void onResume(){
        super.onResume();
    }
    /**
     * The errorid in the message tells where the dialog came from: 1 from onCreate, 2 after a
     * permission grant, and 7, 8 or 9 from retry buttons. Retry checks the network, then the VPN,
     * then loads again; Exit closes the screen.
     */
    public void ventanaConexion(int errorid){
        try{
            if(alertaInternet!=null && alertaInternet.isShowing()){
                alertaInternet.cancel();
            }
        }catch (Exception e){}
        alertaInternet = new AlertDialog.Builder(LogoActivity.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(DialogStrings.connectionTitle).setMessage(DialogStrings.noConnectionMessage + " ("+errorid+")")
                .setNegativeButton(DialogStrings.retryButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try{
                            alertaServidorNoResponde.cancel();
                        }catch (Exception e){}
                        if(!AppUtils.isNetworkConnected(context)){
                            ventanaConexion(7);
                        }else if(AppUtils.isVpnActive(context)) {
                            ventanaVPN();
                        }else{
                            Inicializar();
                        }
                    }
                }).setPositiveButton(DialogStrings.exitButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                }).setCancelable(false).show();
    }
    /**
     * Used for request or parse failures (3) and a failed version check (10). The message is fixed
     * English text, and retry works as in ventanaConexion.
     */
    public void ventanaErrorConexion(int errorid) {
        try{
            if(alertaInternet!=null && alertaInternet.isShowing()){
                alertaInternet.cancel();
            }
        }catch (Exception e){}
        alertaInternet = new AlertDialog.Builder(LogoActivity.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(DialogStrings.connectionTitle).setMessage("Could not connect correctly. Please try again. If the error persists, contact us ("+errorid+")")
                .setNegativeButton(DialogStrings.retryButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try{
                            alertaServidorNoResponde.cancel();
                        }catch (Exception e){}
                        if(!AppUtils.isNetworkConnected(context)){
                            ventanaConexion(9);
                        }else if(AppUtils.isVpnActive(context)) {
                            ventanaVPN();
                        }else{
                            Inicializar();
                        }
                    }
                }).setPositiveButton(DialogStrings.exitButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                }).setCancelable(false).show();
    }
    /**
     * The only way out of the maintenance dialog is to leave; there is no retry.
     */
    public void ventanaMantenimiento() {
        new AlertDialog.Builder(LogoActivity.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Ups!").setMessage("We apologize. At this time the application is in maintenance. Please try to enter later")
                .setPositiveButton("Go Out", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                }).setCancelable(false).show();
    }
    /**
     * Shown for a disallowed installer (10) or a mismatched package name (11). Retry runs the
     * whole config load and checks again, so it gets past only if the checks now pass.
     */
    public void ventanaPlayStore(int errorid){
        try{
            if(alertaInternet!=null && alertaInternet.isShowing()){
                alertaInternet.cancel();
            }
        }catch (Exception e){}
        alertaInternet = new AlertDialog.Builder(LogoActivity.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("").setMessage("You must install the application from the PlayStore.  ("+errorid+")")
                .setNegativeButton(DialogStrings.retryButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try{
                            alertaServidorNoResponde.cancel();
                        }catch (Exception e){}
                        if(!AppUtils.isNetworkConnected(context)){
                            ventanaConexion(7);
                        }else if(AppUtils.isVpnActive(context)) {
                            ventanaVPN();
                        }else{
                            Inicializar();
                        }
                    }
                }).setPositiveButton(DialogStrings.exitButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                }).setCancelable(false).show();
    }
    /**
     * This dialog is not stored in alertaInternet, so opening the other dialogs does not cancel
     * it. Retry shows it again while a VPN is still active.
     */
    public void ventanaVPN(){
        new AlertDialog.Builder(LogoActivity.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("VPN").setMessage(DialogStrings.vpnMessage)
                .setNegativeButton(DialogStrings.retryButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try{
                            alertaServidorNoResponde.cancel();
                        }catch (Exception e){}
                        if(!AppUtils.isNetworkConnected(context)){
                            ventanaConexion(8);
                        }else if(AppUtils.isVpnActive(context)) {
                            ventanaVPN();
                        }else{
                            Inicializar();
                        }
                    }
                }).setPositiveButton(DialogStrings.exitButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                }).setCancelable(false).show();
    }
    /**
     * The update button tries the store app's market: link first and falls back to the web page
     * when no app handles that scheme. Both buttons close this screen.
     */
    public void ventanaVersion() {
        new AlertDialog.Builder(LogoActivity.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("UpdateApp").setMessage("You must download the latest version of the Play Store. We invite you to download it to continue using the application")
                .setNegativeButton("Update", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String appName = getPackageName();
                        try {

                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ appName)));
                            finish();
                        } catch (ActivityNotFoundException anfe) {

                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+ appName)));
                            finish();
                        }
                    }
                }).setPositiveButton(DialogStrings.exitButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                }).setCancelable(false).show();
    }
}
