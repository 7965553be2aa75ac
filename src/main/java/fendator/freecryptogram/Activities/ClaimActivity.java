/*
 * Lets a user turn their GramPoints balance into a withdrawal request in a chosen coin, with a
 * live conversion preview, rewarded videos and a rating prompt along the way. Tapping a coin icon
 * stores the coin in selectedCoin; for every coin except USDC it also starts CoinPriceTask, which
 * fetches a price and fills the conversion text. The claim button asks for confirmation, checks
 * the network and VPN, may play a video, and then calls Continue. Continue checks the local
 * balance and chains CheckWaitTask, LoadUserTask and SendClaimTask, each started from the previous
 * task's onPostExecute on the UI thread. On success ContinueFinishClaim clears the local balance
 * and may open the rating panel, while rlLoadingMain2 covers the screen as the chain runs.
 */
package fendator.freecryptogram.Activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.rewards.net.ApiClient;
import app.rewards.net.ApiEndpoints;
import app.util.AppUtils;

import app.rewards.data.AppConfig;
import app.rewards.data.CodecUtils;
import app.rewards.data.UserData;
import app.rewards.text.DialogStrings;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.safedk.android.utils.Logger;
import com.startapp.sdk.adsbase.StartAppAd;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

import fendator.freecryptogram.R;

public class ClaimActivity extends AppCompatActivity {
    ApiClient conexionBaseDeDatos = new ApiClient();
    Context context;
    Activity activity;
    TextView tvPolitica2;
    TextView tvMyEmail;
    /**
     * Client for SendClaimTask. Its onPreExecute replaces it with a fresh instance that carries
     * the user id, email, coin and withdrawal number, and doInBackground may also attach the
     * encrypted token to it.
     */
    ApiClient conexionBaseDeDatos1 = new ApiClient();
    /**
     * Loading overlay, shown while a network task of this screen runs and hidden when a chain
     * ends, succeeds or fails.
     */
    public RelativeLayout rlLoadingMain2;
    Button bRequestClaim;
    private static String usdtoBtcOnline = "";
    /**
     * Last connection dialog, kept so that ventanaConexion can cancel it before it builds a new
     * one and two such dialogs never stack.
     */
    AlertDialog alertaInternet;
    TextView tvConversion, tvConversion2;
    ApiClient conexionBaseDeDatos2 = new ApiClient();
    ImageView ivBTC, ivDOGE, ivBCH, ivLTC, ivUSDC, ivETH;
    /**
     * Created and loaded in onCreate, so isVideoAdsLoaded and showVideoAds depend on onCreate
     * having run before they touch it.
     */
    StartAppAd startAppAd;
    RatingBar ratingBar;
    /**
     * Rating panel. ventanaPagoEnviado's Rate Us button shows it, and any rating change hides it
     * again.
     */
    public RelativeLayout rlRateUs;
    //AD COLONY---------------------

    private AdColonyInterstitial ad;
    /**
     * Built in onCreate and null before then. It stores each filled ad in the ad field and
     * requests a new ad when the current one closes or is about to expire.
     */
    private AdColonyInterstitialListener listener;
    /**
     * Options with the confirmation and result dialogs turned off, passed to every AdColony
     * request made by this screen.
     */
    private AdColonyAdOptions ad_options;
    /**
     * Raw price text from CoinPriceTask. It is written on the worker thread in doInBackground and
     * parsed in onPostExecute on the UI thread, which AsyncTask runs after the background work
     * ends.
     */
    private String CoinPrice = "";
    private final String APP_ID = AppConfig.adColonyAppId;
    private final String ZONE_ID = AppConfig.adColonyZoneId;

    public String TAG = "AdColonyTAG";
    //AD COLONY---------------------
    private String rewardedPlacementId = "Android_Rewarded_2";
    /**
     * Coin code set by tapping an icon. An empty value means no coin is chosen, which makes the
     * claim button ask for one, and ContinueFinishClaim empties it again after a claim.
     */
    private String selectedCoin = "";

    //Consume Server Data---------
    ApiClient conexionBaseDeDatos3 = new ApiClient();
    /**
     * Client for CheckWaitTask, rebuilt in that task's onPreExecute with the email and the device
     * MAC address.
     */
    ApiClient conexionBaseDeDatos4 = new ApiClient();
    /**
     * Client for CoinPriceTask, replaced by a fresh instance each time the task runs.
     */
    ApiClient conexionBaseDeDatos5 = new ApiClient();
    //Consume Server Data---------

    private class UnityAdsListener implements IUnityAdsListener {
        /**
         * Unity callbacks only log. Readiness is polled through UnityAds.isReady and not tracked
         * here.
         */
        @Override
        public void onUnityAdsReady(String placementId) {
            Log.d("UNITY", "onUnityAdsReady");
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            Log.d("UNITY", "onUnityAdsStart");
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
            Log.d("UNITY", "onUnityAdsFinish");
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
            Log.d("UNITY", "onUnityAdsError");
        }
    }

    /**
     * Requests an AdColony rewarded interstitial only when no ad is held or the held ad has
     * expired. The result arrives later in listener.onRequestFilled, and StartApp and Unity are
     * not reloaded here.
     */
    private void LoadAllVideoAds() {
        //Adcollony Rewards
        if (ad == null || ad.isExpired()) {
            AdColony.requestInterstitial(ZONE_ID, listener, ad_options);
        }
    }

    /**
     * Returns true as soon as one network has a video ready, checking AdColony, then Unity, then
     * StartApp. A network is skipped when its config flag is the string false, and an exception in
     * the AdColony or Unity check counts as not ready. When nothing is ready it requests an
     * AdColony ad and returns false, so a caller only sees the new ad on a later check.
     */
    public boolean isVideoAdsLoaded() {
        try {
            if (ad == null || ad.isExpired()) {
            } else {
                return true;
            }
        } catch (Exception ignore) {
        }
        try {
            if (!AppConfig.unityAdsEnabled.equals("false")) {
                if (UnityAds.isReady(rewardedPlacementId)) {
                    return true;
                }
            }
        } catch (Exception ignore) {
        }
        // Unlike the two checks above, this one is not wrapped in a try, so startAppAd must
        // already have been created in onCreate.
        if (!AppConfig.startAppEnabled.equals("false")) {
            if (startAppAd.isReady()) {
                return true;
            }
        }
        //No Ready... LoadAll :)
        LoadAllVideoAds();

        return false;
    }

    @Override
    public void onBackPressed() {
        // Offers an interstitial on the way out, then lets the normal back handling finish the
        // activity.
        AppUtils.showInterstitialAd(context, activity, false);
        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait and keeps it lit. An interstitial is offered on entry as
        // well as on back press.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context = this;
        activity = this;
        AppUtils.applyDarkStatusBar(this);
        // Starts with no coin chosen, so the claim button shows the select-a-currency message
        // until an icon is tapped.
        selectedCoin = "";
        AppUtils.showInterstitialAd(context, activity, false);

        setContentView(R.layout.claim_layout);

        tvConversion2 = findViewById(R.id.tvConversion2);
        tvConversion = findViewById(R.id.tvConversion);
        tvConversion.setVisibility(View.GONE);

        ivUSDC = findViewById(R.id.ivUSDC);
        ivBTC = findViewById(R.id.ivBTC);
        ivBCH = findViewById(R.id.ivBCH);
        ivETH = findViewById(R.id.ivETH);
        ivLTC = findViewById(R.id.ivLTC);
        ivDOGE = findViewById(R.id.ivDOGE);
        // All icons start untinted. Each icon listener later tints only the icon that was tapped.
        resetCoinsBackground();

        ivUSDC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // USDC needs no price lookup: the conversion is computed right here from the
                // configured coin rate alone.
                resetCoinsBackground();
                selectedCoin = "USDC";
                int minGramPoints = 1;
                try {
                    // When the minimum is missing or not a number, the default of 1 stays, and the
                    // threshold below becomes 1/3 = 0 in integer division.
                    minGramPoints = Integer.parseInt(AppConfig.getMinGramPoints());
                } catch (Exception ignore) {
                }

                // The balance is task points plus game points plus referral points minus the base
                // value in R.string.referralpoints. For example, 200 task, 100 game and a referral
                // value of 60 with a base of 50 give 310. The preview shows only when the balance
                // exceeds a third of the minimum, using integer division: with a minimum of 1000
                // the threshold is 333, so 334 points show it and 333 do not.
                if ((AppConfig.getUser().getTaskPoints() + AppConfig.getUser().getGamePoints() + (AppConfig.getUser().getReferalPoints() - Integer.parseInt(context.getString(R.string.referralpoints)))) > (minGramPoints / 3)) {
                    // Example: a balance of 310 and a coin rate of 0.0001 give 0.031, formatted to
                    // eight decimals as 0.03100000 USDC.
                    tvConversion2.setText("At This Moment\n" + (AppConfig.getUser().getTaskPoints() + AppConfig.getUser().getGamePoints() + (AppConfig.getUser().getReferalPoints() - Integer.parseInt(context.getString(R.string.referralpoints)))) + " GramPoints = " + String.format("%.8f", Double.parseDouble(AppConfig.getCoinRate()) * (AppConfig.getUser().getTaskPoints() + AppConfig.getUser().getGamePoints() + (AppConfig.getUser().getReferalPoints() - Integer.parseInt(context.getString(R.string.referralpoints))))) + " " + selectedCoin);
                    tvConversion.setVisibility(View.VISIBLE);
                }
                // Marks this icon as the selected one. The reset above has already cleared the
                // other icons.
                ivUSDC.setBackgroundColor(Color.parseColor("#994AC528"));

            }
        });

        ivBTC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For this coin the amount shown depends on a live price, so a CoinPriceTask is
                // started. The task copies selectedCoin when it is created and fills tvConversion2
                // when it finishes.
                selectedCoin = "BTC";
                int minGramPoints = 1;
                try {
                    minGramPoints = Integer.parseInt(AppConfig.getMinGramPoints());
                } catch (Exception ignore) {
                }
                if ((AppConfig.getUser().getTaskPoints() + AppConfig.getUser().getGamePoints() + (AppConfig.getUser().getReferalPoints() - Integer.parseInt(context.getString(R.string.referralpoints)))) > (minGramPoints / 3)) {
                    // The overlay shows at once. CoinPriceTask shows it again in onPreExecute and
                    // hides it when it finishes.
                    rlLoadingMain2.setVisibility(View.VISIBLE);
                    new CoinPriceTask().execute();
                }
                // The reset runs after the task starts, and only then is this icon tinted, so the
                // tint still ends up on the tapped icon.
                resetCoinsBackground();
                ivBTC.setBackgroundColor(Color.parseColor("#994AC528"));
            }
        });
        ivBCH.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedCoin = "BCH";
                int minGramPoints = 1;
                try {
                    minGramPoints = Integer.parseInt(AppConfig.getMinGramPoints());
                } catch (Exception ignore) {
                }
                if ((AppConfig.getUser().getTaskPoints() + AppConfig.getUser().getGamePoints() + (AppConfig.getUser().getReferalPoints() - Integer.parseInt(context.getString(R.string.referralpoints)))) > (minGramPoints / 3)) {
                    rlLoadingMain2.setVisibility(View.VISIBLE);
                    new CoinPriceTask().execute();
                }
                resetCoinsBackground();
                ivBCH.setBackgroundColor(Color.parseColor("#994AC528"));
            }

        });
        ivETH.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetCoinsBackground();
                // Same flow as the BTC icon, except the other icons are cleared before the coin is
                // stored.
                selectedCoin = "ETH";
                int minGramPoints = 1;
                try {
                    minGramPoints = Integer.parseInt(AppConfig.getMinGramPoints());
                } catch (Exception ignore) {
                }
                if ((AppConfig.getUser().getTaskPoints() + AppConfig.getUser().getGamePoints() + (AppConfig.getUser().getReferalPoints() - Integer.parseInt(context.getString(R.string.referralpoints)))) > (minGramPoints / 3)) {
                    rlLoadingMain2.setVisibility(View.VISIBLE);
                    new CoinPriceTask().execute();
                }
                ivETH.setBackgroundColor(Color.parseColor("#994AC528"));
            }

        });
        ivLTC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetCoinsBackground();
                // Same flow as the ETH icon, for LTC.
                selectedCoin = "LTC";
                int minGramPoints = 1;
                try {
                    minGramPoints = Integer.parseInt(AppConfig.getMinGramPoints());
                } catch (Exception ignore) {
                }
                if ((AppConfig.getUser().getTaskPoints() + AppConfig.getUser().getGamePoints() + (AppConfig.getUser().getReferalPoints() - Integer.parseInt(context.getString(R.string.referralpoints)))) > (minGramPoints / 3)) {
                    rlLoadingMain2.setVisibility(View.VISIBLE);
                    new CoinPriceTask().execute();
                }
                ivLTC.setBackgroundColor(Color.parseColor("#994AC528"));
            }

        });
        ivDOGE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetCoinsBackground();
                // Same flow as the ETH icon, for DOGE.
                selectedCoin = "DOGE";
                int minGramPoints = 1;
                try {
                    minGramPoints = Integer.parseInt(AppConfig.getMinGramPoints());
                } catch (Exception ignore) {
                }
                if ((AppConfig.getUser().getTaskPoints() + AppConfig.getUser().getGamePoints() + (AppConfig.getUser().getReferalPoints() - Integer.parseInt(context.getString(R.string.referralpoints)))) > (minGramPoints / 3)) {
                    rlLoadingMain2.setVisibility(View.VISIBLE);
                    new CoinPriceTask().execute();
                }
                ivDOGE.setBackgroundColor(Color.parseColor("#994AC528"));
            }

        });
        //UNITY----------
        if (!AppConfig.unityAdsEnabled.equals("false")) {
            // Unity is set up only when its flag is not the string false, and the third argument
            // turns test mode off. Any failure here leaves Unity unready, which the readiness
            // checks treat like any other network with no video.
            try {
                IUnityAdsListener unityAdsListener = new UnityAdsListener();
                UnityAds.initialize(this, AppConfig.unityGameId, false);
                UnityAds.addListener(unityAdsListener);
            } catch (Exception ignore) {
            }
        }
        //UNITY----------


        //StartApp Videos
        startAppAd = new StartAppAd(context);
        // Starts loading a StartApp rewarded video now, so one may be ready by the time a claim is
        // made.
        startAppAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO);

        //AD COLONY---------------------
        try {
            // Links AdColony ads to the user's email, passed as the user id.
            final AdColonyAppOptions appOptions = new AdColonyAppOptions()
                    .setUserID(AppConfig.getUser().getEmail())
                    .setKeepScreenOn(true);
            // AdColony must be configured with the app and zone ids before any interstitial
            // request below can work.
            AdColony.configure(this, appOptions, APP_ID, ZONE_ID);

            ad_options = new AdColonyAdOptions()
                    .enableConfirmationDialog(false)
                    .enableResultsDialog(false);

            // The reward callback is empty: finishing a video grants nothing on this screen, and
            // the video only comes before the claim.
            AdColony.setRewardListener(
                    new AdColonyRewardListener() {
                        @Override
                        public void onReward(AdColonyReward reward) {
                        }
                    }
            );

            listener = new AdColonyInterstitialListener() {
                @Override
                public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
                    // Keeps the filled ad so that isVideoAdsLoaded, showVideoAds and onResume can
                    // find it.
                    ad = adColonyInterstitial;
                    Log.d(TAG, "onRequestFilled");
                }

                @Override
                public void onOpened(AdColonyInterstitial openedInterstitial) {
                }

                @Override
                public void onRequestNotFilled(AdColonyZone zone) {
                    Log.d(TAG, "onRequestNotFilled");
                }

                @Override
                public void onClosed(AdColonyInterstitial adColonyInterstitial) {
                    try {
                        // Requests a new ad as soon as a video closes, so the next claim can have
                        // one ready.
                        AdColony.requestInterstitial(ZONE_ID, listener, ad_options);
                    } catch (Exception ignore) {
                    }
                }

                @Override
                public void onExpiring(AdColonyInterstitial adColonyInterstitial) {
                    try {
                        // Requests a replacement before the held ad expires, so the screen does
                        // not end up with no usable ad.
                        AdColony.requestInterstitial(ZONE_ID, listener, ad_options);
                    } catch (Exception ignore) {
                    }

                }
            };
            try {
                // First request, made as soon as the listener exists. Any failure is swallowed,
                // and onResume and isVideoAdsLoaded try again later.
                AdColony.requestInterstitial(ZONE_ID, listener, ad_options);
            } catch (Exception ignore) {
            }
        } catch (Exception ignore) {
        }

        tvPolitica2 = findViewById(R.id.tvPolitica2);
        tvPolitica2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Links
                Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(AppConfig.privacyPolicyUrl));
                // Opens the privacy policy through a browser chooser. If no app resolves the view
                // intent, a plain intent is tried instead, and ActivityNotFoundException is
                // swallowed, so a device with no browser simply does nothing.
                Intent chooser = Intent.createChooser(i, "Choose Your Browser");
                if (i.resolveActivity(getPackageManager()) != null)
                    startActivityLogged(ClaimActivity.this, chooser);
                else {
                    i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(AppConfig.privacyPolicyUrl));
                    try {
                        startActivityLogged(ClaimActivity.this, i);
                    } catch (ActivityNotFoundException ignore) {
                    }
                }
            }

            // Logs the call, then starts the activity unless the intent is null
            public void startActivityLogged(Activity target, Intent intent) {
                Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
                if (intent == null) {
                    return;
                }
                target.startActivity(intent);
            }
        });
        rlLoadingMain2 = findViewById(R.id.rlLoadingMain2);
        rlRateUs = findViewById(R.id.rlRateUs);
        ratingBar = findViewById(R.id.ratingBar);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Shows the star value as a float, for example 4.0.
                Toast.makeText(context, String.valueOf(rating),
                        Toast.LENGTH_LONG).show();
                // Three stars or more lead to a store review. Lower ratings only get the thanks
                // toast, and the panel closes.
                if (rating >= 3) {
                    boolean goToMarket;
                    final String appPackageName = getPackageName();
                    goToMarket = false;
                    try {
                        // Tries the in-app review flow first. Its result arrives later in the
                        // listener, so the code after this try runs at once, with goToMarket still
                        // false unless creating the manager or the request threw.
                        final ReviewManager manager = ReviewManagerFactory.create(context);

                        Task<ReviewInfo> request = manager.requestReviewFlow();
                        request.addOnCompleteListener(task -> {
                            // When the review flow cannot be obtained, the store app is opened
                            // instead. The web store page is the fallback when no app handles the
                            // market link, and the activity closes in either case.
                            if (task.isSuccessful()) {
                                ReviewInfo reviewInfo = task.getResult();
                                Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                                flow.addOnCompleteListener(result -> {
                                    // Closes the claim screen once the review sheet reports that
                                    // it is done.
                                    finish();
                                });
                            } else {
                                try {
                                    startActivityLogged(ClaimActivity.this, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                    finish();
                                } catch (ActivityNotFoundException anfe) {
                                    startActivityLogged(ClaimActivity.this, new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                    finish();
                                }
                            }
                        });
                    } catch (Exception e) {
                        // Only a failure thrown synchronously sets this flag. Failures of the
                        // asynchronous request are handled in the listener's else branch.
                        goToMarket = true;
                    }
                    if (goToMarket) {
                        try {
                            startActivityLogged(ClaimActivity.this, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            finish();
                        } catch (ActivityNotFoundException anfe) {
                            startActivityLogged(ClaimActivity.this, new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            finish();
                        }
                    }
                }
                // Runs for every rating change, including low ratings and cases where the review
                // flow is still pending.
                Toast.makeText(context, "Thanks",
                        Toast.LENGTH_LONG).show();
                rlRateUs.setVisibility(View.GONE);
            }

            // Logs the call, then starts the activity unless the intent is null
            public void startActivityLogged(Activity target, Intent intent) {
                Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
                if (intent == null) {
                    return;
                }
                target.startActivity(intent);
            }
        });

        tvMyEmail = findViewById(R.id.tvMyEmail);

        // Shows the email of the current user, which is also the email sent with every request
        // this screen makes.
        tvMyEmail.setText(AppConfig.getUser().getEmail());

        bRequestClaim = findViewById(R.id.bRequestClaim);
        bRequestClaim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selectedCoin means no icon has been tapped yet.
                if (!selectedCoin.equals("")) {
                    // The message shows the balance and the claim interval in whole days: a
                    // 72-hour interval reads as 3 days, and a 36-hour interval as 1.
                    String msj = "Are you sure to claim " + (AppConfig.getUser().getTaskPoints() + AppConfig.getUser().getGamePoints() + (AppConfig.getUser().getReferalPoints() - Integer.parseInt(context.getString(R.string.referralpoints)))) + " GramPoints? in " + selectedCoin + " \n\n" + "Remember\n" + " - GramPoints ITS DIFFERENT TO SATOSHI" + " \n\n - To prevent SPAM, only withdrawals are allowed every " + (Integer.parseInt(AppConfig.getClaimIntervalHours()) / 24) + " days.";

                    new AlertDialog.Builder(ClaimActivity.this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle("CLAIM in " + selectedCoin)
                            .setMessage(msj)
                            .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            })
                            .setPositiveButton("Claim", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Network and VPN are checked here before any ad or request.
                                    // Continue checks them again before it starts the wait check.
                                    if (!AppUtils.isNetworkConnected(context)) {
                                        ventanaConexion(1);
                                    } else {
                                        if (AppUtils.isVpnActive(context)) {
                                            ventanaVPN();
                                        } else {
                                            // When a video is ready it is shown, and Continue runs
                                            // right after without waiting for the video to end, so
                                            // the claim chain runs while the video plays.
                                            if (isVideoAdsLoaded()) {
                                                Toast.makeText(context, "Remember. You must watch the full video to get the reward", Toast.LENGTH_LONG).show();
                                                showVideoAds();
                                            }
                                            Continue();
                                        }
                                    }
                                }
                            })
                            .setCancelable(false)
                            .show();
                } else {
                    AppUtils.showMessageDialog(context, "Please select the currency in which you want to withdraw to Coinbase");
                }
            }
        });

        // Called for its side effect: when no video is ready, it triggers an AdColony request.
        isVideoAdsLoaded();
    }

    /**
     * Gate before the network chain: the account flag must be the string true, the state id must
     * be 1, and the balance must be above zero and at least the minimum. Only then, with a network
     * connection and no VPN, does it show the overlay and start CheckWaitTask. Every other case
     * ends in a message dialog.
     */
    public void Continue() {
        if (AppConfig.getAccountEnabled().equals("true")) {
            if (AppConfig.getUser().getStateId() == 1) {
                if (((AppConfig.getUser().getTaskPoints() + AppConfig.getUser().getGamePoints() + (AppConfig.getUser().getReferalPoints() - Integer.parseInt(context.getString(R.string.referralpoints)))) > 0)) {
                    // Here a missing or invalid minimum falls back to 0, so the above-zero check
                    // is the only limit; the coin listeners use 1 as their fallback instead.
                    int minGramPoints = 0;
                    try {
                        minGramPoints = Integer.parseInt(AppConfig.getMinGramPoints());
                    } catch (Exception ignore) {
                    }
                    if (((AppConfig.getUser().getTaskPoints() + AppConfig.getUser().getGamePoints() + (AppConfig.getUser().getReferalPoints() - Integer.parseInt(context.getString(R.string.referralpoints)))) >= minGramPoints)) {
                        if (!AppUtils.isNetworkConnected(context)) {
                            ventanaConexion(1);
                        } else {
                            if (AppUtils.isVpnActive(context)) {
                                ventanaVPN();
                            } else {
                                rlLoadingMain2.setVisibility(View.VISIBLE);
                                new CheckWaitTask().execute();
                            }
                        }
                    } else {
                        AppUtils.showMessageDialog(context, "You must have at least " + minGramPoints + " GramPoints");
                    }
                } else {
                    AppUtils.showMessageDialog(context, "You Have 0 GramPoints");
                }
            } else {
                AppUtils.showMessageDialog(context, "Your account has been disabled.");
            }
        } else {
            AppUtils.showMessageDialog(context, DialogStrings.inactiveAccountMessage);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onResume() {
        super.onResume();

        try{
            // Requests an AdColony ad on each return to the screen when none is held. The try also
            // covers the case where the listener or the options were never built because
            // configuration failed.
            if (ad == null || ad.isExpired()) {
                    AdColony.requestInterstitial(ZONE_ID, listener, ad_options);
            }
        }catch (Exception ignore){}
    }
    //--VIDEO REWARDS*****************

    public boolean showVideoAds() {
        // Plays the first ready video in the order AdColony, StartApp, Unity, which differs from
        // the order isVideoAdsLoaded checks, and returns whether one was shown. A StartApp or
        // Unity flag equal to the string false skips that network.
        try {
            if (ad == null || ad.isExpired()) {
            } else {
                    ad.show();
                return true;
            }
        } catch (Exception ignore) {
        }
        try {
            if (!AppConfig.startAppEnabled.equals("false")) {
                if (startAppAd.isReady()) {
                    startAppAd.showAd();
                    return true;
                }
            }
        } catch (Exception ignore) {
        }
        if (!AppConfig.unityAdsEnabled.equals("false")) {
            if (UnityAds.isReady(rewardedPlacementId)) {
                UnityAds.show(this, rewardedPlacementId);
                return true;
            }
        }


        return false;
    }

    /**
     * Asks the server when this user last claimed, to enforce the claim interval. It returns ERR1
     * plus the server's text, ERR on any failure, VACIO for an empty reply, or otherwise the
     * milliseconds since the last claim, and onPostExecute branches on these strings.
     */
    public class CheckWaitTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            try {
                // Fetches a value from the secure endpoint and AES-encrypts it with a key built
                // from a string resource. It sends hex(IV) followed by hex(ciphertext) as the ad
                // id, and any failure here is ignored, so the request below goes out without the
                // token.
                ApiClient conexionBaseDeDatosSeguro = new ApiClient();
                String response = conexionBaseDeDatosSeguro.requestString(ApiEndpoints.getSecureUrl(), context);
                String ENCRYPT_KEY = context.getString(R.string.companyname);
                String ENCRYPT_ALGO = context.getString(R.string.aes);
                String ENCRYPT_CIPHER = context.getString(R.string.aesPad);

                SecretKeySpec key = new SecretKeySpec(ENCRYPT_KEY.getBytes(), ENCRYPT_ALGO);

                Cipher cipher = Cipher.getInstance(ENCRYPT_CIPHER);
                // A new random IV of one cipher block per call, so repeated values give different
                // ciphertexts. It travels in front of the data so the receiver can decrypt.
                byte[] iv = new byte[cipher.getBlockSize()];
                SecureRandom random = new SecureRandom();
                random.nextBytes(iv);

                IvParameterSpec ivSpec = new IvParameterSpec(iv);
                cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);

                byte[] encryptedData = cipher.doFinal(AppUtils.padToBlock16(response).getBytes());
                String encryptedMessage = AppUtils.toHex(ivSpec.getIV()) + AppUtils.toHex(encryptedData);
                conexionBaseDeDatos4.setAdId(encryptedMessage);
            } catch (Exception ignore) {
            }
            try {

                JSONObject json = conexionBaseDeDatos4.requestJson(ApiEndpoints.getWaitUrl(), context);

                try {
                    // If the reply has an Err field, its text is returned. When the field is
                    // missing or json is null, the exception is swallowed and the checks below
                    // decide the result.
                    return "ERR1: " + json.getString("Err");
                } catch (Exception ignore) {
                }
                if (json != null && !json.toString().equals("")) {
                    String fecha, fechaNow;
                    fecha = json.getString("fecha");
                    fechaNow = json.getString("fechaActual");
                    // Server time is passed first and the stored claim time second, so the result
                    // is now minus the last claim, in milliseconds.
                    int ms = restarFechaActualGuardada(fechaNow, fecha);
                    return "" + ms;
                } else {
                    return "VACIO";
                }
            } catch (Exception e) {
                //indicamos al método posttExecute que hubo un error
                return "ERR";
            }
        }

        @Override
        protected void onPreExecute() {
            // Builds a fresh client before each run, so nothing from an earlier attempt carries
            // over. It carries the email and the device MAC address.
            conexionBaseDeDatos4 = new ApiClient();
            conexionBaseDeDatos4.setEmail(AppConfig.getUser().getEmail());
            try {
                WifiManager manager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                String adress = manager.getConnectionInfo().getMacAddress();
                // When the Wi-Fi service returns the fixed placeholder that Android gives when the
                // real address is hidden, the address is read through AppUtils instead.
                if (adress.contains("02:00:00:00:00:00")) {
                    adress = AppUtils.getWlanMacAddress();
                }
                conexionBaseDeDatos4.setMac(adress);
            } catch (Exception ignore) {
            }
        }

        //this method will be running on UI thread
        protected void onPostExecute(String result) {
            // ERR1 is tested with contains before the exact ERR match below, so server errors show
            // their own text.
            if (result.contains("ERR1")) {
                AppUtils.showMessageDialog(context, result);
                rlLoadingMain2.setVisibility(View.GONE);
            } else {
                if (result.equals("ERR")) {
                    AppUtils.showErrorCodeDialog(context, 1);
                    rlLoadingMain2.setVisibility(View.GONE);
                } else {
                    if (result.equals("VACIO")) {
                        // No earlier claim is recorded: the wait is cleared, and the user is
                        // reloaded before the claim is sent.
                        AppConfig.setWaitTime("0");
                        new LoadUserTask().execute();
                    } else {
                        try {
                            // Example: 90,000,000 ms is 25 whole hours. With a 72-hour interval,
                            // dif is 47, which is shown as 1 days and 23 hours; with 20 hours
                            // left, only the hours are shown. Reaching or passing the interval
                            // clears the wait and reloads the user.
                            int hours = Integer.parseInt(result) / 3600000;
                            int waitHours = Integer.parseInt(AppConfig.getClaimIntervalHours());
                            if (hours >= waitHours) {
                                AppConfig.setWaitTime("0");
                                new LoadUserTask().execute();
                            } else {
                                int dif = waitHours - hours;
                                int days = dif / 24;
                                int hours2 = dif % 24;
                                if (days >= 1) {
                                    AppUtils.showMessageDialog(context, "To prevent SPAM. You can only request withdrawals every " + (waitHours / 24) + " days. ( " + (days) + " days and " + (hours2) + " hours to Claim)");
                                } else {
                                    AppUtils.showMessageDialog(context, "To prevent SPAM. You can only request withdrawals every " + (waitHours / 24) + " days. ( " + dif + " hours to Claim)");
                                }
                                rlLoadingMain2.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            // A result that is not a number, or a missing or invalid interval
                            // setting, ends up here as error code 2.
                            AppUtils.showErrorCodeDialog(context, 2);
                            rlLoadingMain2.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns fecha2 minus fecha1 in milliseconds, with both parsed in the pattern
     * dd/MM/yyyy-HH:mm:ss in the device time zone. For example, two times a day and an hour apart
     * give 90,000,000. Any parse failure returns 0, which CheckWaitTask reads as zero hours since
     * the last claim.
     */
    public int restarFechaActualGuardada(String fecha2, String fecha1) {
        try {
            @SuppressLint("SimpleDateFormat") DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy-HH:mm:ss");
            Date date = dateFormat.parse(fecha1);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            Date date2 = dateFormat.parse(fecha2);
            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTime(date2);


            long milliseconds1 = calendar.getTimeInMillis();
            long milliseconds2 = calendar2.getTimeInMillis();
            long diff = milliseconds2 - milliseconds1;
            // A long argument selects Math.round(float), which yields the int this method returns,
            // so the difference passes through float precision.
            return Math.round(diff);
        } catch (Exception ignore) {
            return 0;
        }
    }


    /**
     * Sends the claim itself: the user id, email, coin, next withdrawal number and encrypted token
     * go to the claim endpoint, and the raw reply comes back. Replies containing Err get an ERR
     * prefix, so onPostExecute treats them as errors.
     */
    public class SendClaimTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {

            try {
                // Builds the same kind of encrypted token as CheckWaitTask, here attached to
                // conexionBaseDeDatos1. A failure leaves the request without a token.
                ApiClient conexionBaseDeDatosSeguro = new ApiClient();
                String response = conexionBaseDeDatosSeguro.requestString(ApiEndpoints.getSecureUrl(), context);
                String ENCRYPT_KEY = context.getString(R.string.companyname);
                String ENCRYPT_ALGO = context.getString(R.string.aes);
                String ENCRYPT_CIPHER = context.getString(R.string.aesPad);

                SecretKeySpec key = new SecretKeySpec(ENCRYPT_KEY.getBytes(), ENCRYPT_ALGO);

                Cipher cipher = Cipher.getInstance(ENCRYPT_CIPHER);
                byte[] iv = new byte[cipher.getBlockSize()];
                SecureRandom random = new SecureRandom();
                random.nextBytes(iv);

                IvParameterSpec ivSpec = new IvParameterSpec(iv);
                cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);
                byte[] encryptedData = cipher.doFinal(AppUtils.padToBlock16(response).getBytes());
                String encryptedMessage = AppUtils.toHex(ivSpec.getIV()) + AppUtils.toHex(encryptedData);
                conexionBaseDeDatos1.setAdId(encryptedMessage);
            } catch (Exception ignore) {
            }
            String response;
            try {
                // A request exception returns ERR followed by the exception's text, which
                // onPostExecute shows as it is.
                response = conexionBaseDeDatos1.requestString(ApiEndpoints.getClaimUrl(), context);
            } catch (Exception e) {
                //indicamos al método posttExecute que hubo un error
                return "ERR" + e;
            }
            try {
                // Tags any reply containing Err, so it takes the error branch in onPostExecute.
                if (response.contains("Err")) {
                    response = "ERR: " + response;
                }
            } catch (Exception ignore) {
            }
            return response;
        }

        @Override
        protected void onPreExecute() {
            conexionBaseDeDatos1 = new ApiClient();
            conexionBaseDeDatos1.setUserId("" + AppConfig.getUser().getUserId());
            conexionBaseDeDatos1.setEmail(AppConfig.getUser().getEmail());
            conexionBaseDeDatos1.setSelectedCoin(selectedCoin);
            // The withdrawal number is the count of past withdrawals from the latest user load
            // plus one, so a user with 2 sends 3.
            conexionBaseDeDatos1.setWithdrawalNumber("" + (AppConfig.getUser().getAllGivePoints() + 1));
        }

        //this method will be running on UI thread
        protected void onPostExecute(String result) {
            // Text containing ERR shows the error. Exactly OK, ignoring case and surrounding
            // spaces, finishes the claim. Text containing MSJ is shown to the user, and MSJ SM:
            // finishes the claim first. Anything else is shown as an unknown error.
            if (result.contains("ERR")) {
                AppUtils.showMessageDialog(context, result);
                rlLoadingMain2.setVisibility(View.GONE);
            } else {
                if (result.trim().toUpperCase().equals("OK")) {
                    ContinueFinishClaim();
                } else {
                    if (result.trim().contains("MSJ")) {
                        if (result.trim().contains("MSJ SM:")) {
                            ContinueFinishClaim();
                        }
                        AppUtils.showMessageDialog(context, result.trim());
                        rlLoadingMain2.setVisibility(View.GONE);
                    } else {
                        AppUtils.showMessageDialog(context, "An error has occurred, try again. ERROR: " + result);
                        rlLoadingMain2.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Applies a successful claim locally without reloading: task points go to 0, game points to
     * -1, referral points to the base from resources, and selectedCoin is cleared. With a referral
     * base of 50, the stored value becomes 50 and its share of the balance is 50 - 50 = 0, so the
     * balance sums to -1 and Continue's above-zero check fails until the user data changes.
     */
    public void ContinueFinishClaim() {
        rlLoadingMain2.setVisibility(View.VISIBLE);
        AppConfig.getUser().setTaskPoints(0);

        AppConfig.getUser().setGamePoints(-1);
        AppConfig.getUser().setReferalPoints(Integer.parseInt(context.getString(R.string.referralpoints)));
        AppConfig.getUser().setReferalVar2(Integer.parseInt(context.getString(R.string.referralpoints2)));
        selectedCoin = "";
        try {
            // Updates AdminActivity's static labels when they exist. Any failure, such as views
            // that were never created, is ignored.
            AdminActivity.tvTaskGramPoints.setText("Task GramPoints: " + (AppConfig.getUser().getTaskPoints()));
            AdminActivity.tvReferalGramPoints.setText("Referal GramPoints: " + (AppConfig.getUser().getReferalPoints() - Integer.parseInt(context.getString(R.string.referralpoints))));
        } catch (Exception ignore) {
        }
        // allGivePoints still holds the count from before this claim, because LoadUserTask ran
        // before sending. So the dialog with the Rate Us button appears on the 1st, 2nd, 3rd, 6th,
        // 11th, 16th, 21st, 26th and 31st withdrawal, and other withdrawals get a plain message.
        if ((AppConfig.getUser().getAllGivePoints() == 0) || (AppConfig.getUser().getAllGivePoints() == 1) || (AppConfig.getUser().getAllGivePoints() == 2) || (AppConfig.getUser().getAllGivePoints() == 5) || (AppConfig.getUser().getAllGivePoints() == 10) || (AppConfig.getUser().getAllGivePoints() == 15) || (AppConfig.getUser().getAllGivePoints() == 20) || (AppConfig.getUser().getAllGivePoints() == 25) || (AppConfig.getUser().getAllGivePoints() == 30)) {
            ventanaPagoEnviado();
        } else {
            AppUtils.showMessageDialog(context, "Good! Sent correctly, check your account and email");
        }
        rlLoadingMain2.setVisibility(View.GONE);
    }

    /**
     * Shows a no-connection dialog that cannot be cancelled, tagged with codigo: 1 from the claim
     * path, 2 from this dialog's retry, 3 from the VPN dialog's retry. Retry opens this or the VPN
     * dialog again if the problem remains; otherwise the dialog closes and the claim must be
     * started again. Exit finishes the activity.
     */
    public void ventanaConexion(int codigo) {
        rlLoadingMain2.setVisibility(View.GONE);
        try {
            // Cancels the previous dialog first, so only one connection dialog is on screen at a
            // time.
            if ((alertaInternet != null) && (alertaInternet.isShowing())) {
                alertaInternet.cancel();
            }
        } catch (Exception ignore) {
        }
        alertaInternet = new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(DialogStrings.connectionTitle)
                .setMessage(DialogStrings.noConnectionMessage + " (" + codigo + ")")
                .setNegativeButton(DialogStrings.retryButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (!AppUtils.isNetworkConnected(context)) {
                            ventanaConexion(2);
                        } else {
                            if (AppUtils.isVpnActive(context)) {
                                ventanaVPN();
                            }
                        }
                    }
                })
                .setPositiveButton(DialogStrings.exitButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Same retry and exit rules as ventanaConexion, for an active VPN. No reference is kept, but
     * each button press closes the current dialog before a new one can open.
     */
    public void ventanaVPN() {
        rlLoadingMain2.setVisibility(View.GONE);
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("VPN")
                .setMessage(DialogStrings.vpnMessage)
                .setNegativeButton(DialogStrings.retryButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (!AppUtils.isNetworkConnected(context)) {
                            ventanaConexion(3);
                        } else {
                            if (AppUtils.isVpnActive(context)) {
                                ventanaVPN();
                            }
                        }
                    }
                })
                .setPositiveButton(DialogStrings.exitButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * The Rate Us button is the only way to close this dialog, and pressing it shows the rating
     * panel.
     */
    public void ventanaPagoEnviado() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Great!!! :D")
                .setMessage("Sent correctly, check your account and email")
                .setPositiveButton("Rate Us", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        rlRateUs.setVisibility(View.VISIBLE);
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Clears the tint on all six icons. Each icon listener calls this, so only the tapped icon
     * stays tinted.
     */
    public void resetCoinsBackground() {
        ivUSDC.setBackgroundColor(Color.parseColor("#00FFFFFF"));
        ivBTC.setBackgroundColor(Color.parseColor("#00FFFFFF"));
        ivETH.setBackgroundColor(Color.parseColor("#00FFFFFF"));
        ivLTC.setBackgroundColor(Color.parseColor("#00FFFFFF"));
        ivDOGE.setBackgroundColor(Color.parseColor("#00FFFFFF"));
        ivBCH.setBackgroundColor(Color.parseColor("#00FFFFFF"));
    }

    public class CoinPriceTask extends AsyncTask<Void, Void, String> {
        /**
         * The coin is copied when the task is built, so tapping another icon during the fetch does
         * not change which price this task loads or labels.
         */
        private final String coin = selectedCoin;

        @Override
        protected String doInBackground(Void... params) {
            try {
                // Reads the price as plain text from the price URL plus the coin code plus .txt. A
                // failed fetch is retried once before the task returns ERR.
                CoinPrice = conexionBaseDeDatos5.requestString(ApiEndpoints.getPriceUrl() + coin + ".txt", context);
                return "OK";
            } catch (Exception e) {
                //indicamos al método posttExecute que hubo un error
                try {
                    CoinPrice = conexionBaseDeDatos5.requestString(ApiEndpoints.getPriceUrl() + coin + ".txt", context);
                    return "OK";
                } catch (Exception e2) {
                    return "ERR";
                }
            }
        }

        @Override
        protected void onPreExecute() {
            rlLoadingMain2.setVisibility(View.VISIBLE);
            // A fresh client for each price lookup.
            conexionBaseDeDatos5 = new ApiClient();
        }

        //this method will be running on UI thread
        protected void onPostExecute(String result) {
            Log.e("EDERCMF", "CLAIM" + result);
            if (result.equals("OK")) {
                try {
                    // Commas become dots first, so a price written as 1,5 parses as 1.5. If
                    // parsing still fails, the opposite swap is tried below.
                    CoinPrice = CoinPrice.replace(",", ".");
                    double coinrate = Double.parseDouble(CoinPrice);
                    double gp = AppConfig.getUser().getTaskPoints() + AppConfig.getUser().getGamePoints() + (AppConfig.getUser().getReferalPoints() - Integer.parseInt(context.getString(R.string.referralpoints)));

                    double cr = Double.parseDouble(AppConfig.getCoinRate());

                    // Amount = price × balance × coin rate. For example, a price of 2, a balance
                    // of 500 and a rate of 0.00001 give 0.01, shown as 0.01000000 followed by the
                    // coin code.
                    double rate = coinrate * (gp * cr);
                    tvConversion2.setText("At This Moment\n" + (AppConfig.getUser().getTaskPoints() + AppConfig.getUser().getGamePoints() + (AppConfig.getUser().getReferalPoints() - Integer.parseInt(context.getString(R.string.referralpoints)))) + " GramPoints = " + String.format("%.8f", (rate)) + " " + coin);
                    tvConversion.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    Log.e("EDERCMF", "ERR CLAIM1" + e);
                    try {
                        CoinPrice = CoinPrice.replace(".", ",");
                        double coinrate = Double.parseDouble(CoinPrice);
                        double gp = AppConfig.getUser().getTaskPoints() + AppConfig.getUser().getGamePoints() + (AppConfig.getUser().getReferalPoints() - Integer.parseInt(context.getString(R.string.referralpoints)));
                        double cr = Double.parseDouble(AppConfig.getCoinRate());
                        double rate = coinrate * (gp * cr);
                        tvConversion2.setText("At This Moment\n" + (AppConfig.getUser().getTaskPoints() + AppConfig.getUser().getGamePoints() + (AppConfig.getUser().getReferalPoints() - Integer.parseInt(context.getString(R.string.referralpoints)))) + " GramPoints = " + String.format("%.8f", (rate)) + " " + coin);
                        tvConversion.setVisibility(View.VISIBLE);
                    } catch (Exception er) {
                        Log.e("EDERCMF", "ERR CLAIM2" + er);
                        // A price that cannot be parsed blanks the conversion text.
                        tvConversion2.setText("");
                    }
                }
            } else {
                Log.e("EDERCMF", "ERR CLAIM3" + result);
                tvConversion2.setText("");
            }
            // Outside the branches, so the overlay hides whatever the outcome.
            rlLoadingMain2.setVisibility(View.GONE);
        }
    }


    //CONSUMIR API-------------------------------------
    public class LoadUserTask extends AsyncTask<Void, Void, String> {
        /**
         * Reloads the user from the server by email and replaces the user in AppConfig, so
         * SendClaimTask sends fresh ids and counts. EXISTE starts SendClaimTask, while ERR and
         * NOEXISTE show error codes 4 and 5 and hide the overlay.
         */
        @Override
        protected String doInBackground(Void... params) {
            try {
                JSONObject json = conexionBaseDeDatos3.requestJson(ApiEndpoints.getUserUrl(), context);
                if (json != null && !json.toString().equals("")) {
                    UserData userData = new UserData();
                    // A missing key or a value that is not a number throws and yields ERR, leaving
                    // the old user in place. Only the decoded level may fail without stopping the
                    // load.
                    userData.setCode(json.getString("code"));
                    userData.setUserId(Integer.parseInt(json.getString("userId")));
                    userData.setEmail(json.getString("email"));
                    userData.setLvl(json.getString("lvl"));
                    try {
                        userData.setDecodedLvl(CodecUtils.decode(context, json.getString("lvl"), R.string.mining));
                    } catch (Exception ignore) {
                    }
                    userData.setLanguage(json.getString("language"));
                    userData.setCountry(json.getString("country"));
                    // The server's allPoints fills task points. No game points field is read here.
                    userData.setTaskPoints(Integer.parseInt(json.getString("allPoints")));
                    // userStateId fills both state fields. Continue requires the state id to be 1.
                    userData.setUserStateId(Integer.parseInt(json.getString("userStateId")));
                    userData.setStateId(Integer.parseInt(json.getString("userStateId")));
                    userData.setAllGivePoints(Integer.parseInt(json.getString("allGivePoints")));
                    userData.setReferalPoints(Integer.parseInt(json.getString("referalVar1")));
                    userData.setReferalVar2(Integer.parseInt(json.getString("referalVar2")));
                    userData.setWait(Integer.parseInt(json.getString("wait")));
                    AppConfig.setUser(userData);
                    return "EXISTE";
                } else {
                    return "NOEXISTE";
                }
            } catch (Exception e) {
                return "ERR";
            }
        }

        @Override
        protected void onPreExecute() {
            // A fresh client for each reload, carrying the current user's email.
            conexionBaseDeDatos3 = new ApiClient();
            conexionBaseDeDatos3.setEmail(AppConfig.getUser().getEmail());
        }

        //this method will be running on UI thread
        protected void onPostExecute(String result) {
            if (result.equals("ERR")) {
                AppUtils.showErrorCodeDialog(context, 4);
                rlLoadingMain2.setVisibility(View.GONE);
            } else {
                if (result.equals("NOEXISTE")) {
                    AppUtils.showErrorCodeDialog(context, 5);
                    rlLoadingMain2.setVisibility(View.GONE);
                } else {
                    if (result.equals("EXISTE")) {
                        new SendClaimTask().execute();
                    }
                }
            }
        }
    }
    //CONSUMIR API--------------------------------------

}
