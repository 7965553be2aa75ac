/*
 * Shows the signed-in user's point totals and a server-fetched list of offers, and lets the user
 * open a task link and then report it as done. Views, the current context and the API clients sit
 * in static fields so the static nested AsyncTask classes can reach them, which means onCreate
 * must run before any of those tasks. LoadGamesTask replaces the list adapter and recomputes the
 * totals. ShowTask arms the task panel, whose button opens the link and queues CompleteTaskTask;
 * an "OK" result adds the task reward and reloads the list. FetchReferalTask fills in referral
 * data before opening the referral screen.
 */
package fendator.freecryptogram.Activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.adapter.OfferListAdapter;
import app.rewards.data.AppConfig;
import app.rewards.model.Game;
import app.rewards.net.ApiClient;
import app.rewards.net.ApiEndpoints;
import app.util.AppUtils;

import com.google.firebase.messaging.FirebaseMessaging;

import fendator.freecryptogram.R;

import java.security.SecureRandom;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdminActivity extends AppCompatActivity {

    private static ListView lvGames;
    private static RelativeLayout rlLoading;
    RelativeLayout rlReLoad;
    public static TextView tvTotalGramPoints, tvTaskGramPoints, tvOtherAppsGramPoints, tvReferalGramPoints;
    Button bConf, bWithdrawal, bGotoReferal, bPromotionalCode2;
    private static RelativeLayout rlGoToTask, rlGoToTaskButton, rlBackgroundTask;
    private static TextView tvTitleTask, tvDescTask, tvButtonText;
    private static Context context;
    private static Activity activity;
    private static ApiClient conexionBaseDeDatos;
    private static ApiClient conexionBaseDeDatos2;
    private static String address;
    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * first initialises this class; the task button's click listener posts to it.
     */
    private static Handler HandlerCompleteTask = new Handler();
    ImageView ivShowAllTotals;
    RelativeLayout rlWithTotals;
    /**
     * Starts one CompleteTaskTask, then removes any other pending posts of itself so that a queued
     * duplicate does not send a second completion request.
     */
    private static Runnable RunnableCompleteTask = new Runnable() {
        @Override
        public void run() {
            new CompleteTaskTask().execute();
            HandlerCompleteTask.removeCallbacks(RunnableCompleteTask);
        }
    };

    /**
     * SelectedGameId and ToWinInTask are set by ShowTask and read by CompleteTaskTask.
     * SelectedGameId is reset to 0 after every result, but ToWinInTask is reset only after an "OK"
     * result.
     */
    public static int SelectedGameId = 0;
    public static int ToWinInTask = 0;
    /**
     * Set after a successful completion and cleared by the FINISH button or by back, so each
     * completion shows the interstitial at most once.
     */
    private static boolean ShowAdsAlreadyCompleteTask = false;

    /**
     * Records the game id and reward for the later completion request and fills the task panel.
     * With textPoints "50", the description ends in "\n\nWin 50 GramPoints"; CompleteTaskTask
     * later splits on that blank-line separator to keep only this last part.
     */
    public static void ShowTask(String TitleTask, String DescTask, final String UrlTask, final int GamePoints, String textPoints, int GameId){
        AppUtils.showInterstitialAd(context, activity, true);
        SelectedGameId = GameId;
        ToWinInTask = GamePoints;
        tvTitleTask.setText(TitleTask);
        tvDescTask.setText(DescTask + "\n\nWin " + textPoints + " GramPoints");
        rlBackgroundTask.setBackgroundResource(R.drawable.forms_style_background_purple);
        tvButtonText.setText("GO");

        // Replaces whatever listener an earlier ShowTask or a finished task left on the same
        // button.
        rlGoToTaskButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading overlay stays up until CompleteTaskTask ends, either through
                // LoadGamesTask hiding it on success or directly on failure.
                rlLoading.setVisibility(View.VISIBLE);
                try{
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(UrlTask));
                    context.startActivity(intent);
                    // Removing before posting keeps at most one completion request queued, even if
                    // the button is tapped several times.
                    HandlerCompleteTask.removeCallbacks(RunnableCompleteTask);
                    HandlerCompleteTask.postDelayed(RunnableCompleteTask, 1L);
                }catch(ActivityNotFoundException ex){
                    rlGoToTask.setVisibility(View.GONE);
                    rlLoading.setVisibility(View.GONE);
                    Toast.makeText(context,"An error has occurred, please try again (101)", Toast.LENGTH_LONG).show();
                }

            }
        });

        rlGoToTask.setVisibility(View.VISIBLE);
    }

    /**
     * onPreExecute builds a new client carrying the user id, the selected game id and the device
     * MAC. doInBackground fetches a string from the secure URL, appends "#28", encrypts it and
     * attaches the result as the ad id before calling the complete-task endpoint. Only an exact
     * "OK" reply counts as success.
     */
    public static class CompleteTaskTask extends
            AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {

            try{
                // Failures while fetching or encrypting are swallowed, so the completion request
                // is still sent, just without the ad id.
                String payload = "";
                String key = "", algorithm = "", transformation = "";
                ApiClient ac = new ApiClient();
                payload = ac.requestString(ApiEndpoints.getSecureUrl(), context);
                // Trimming drops surrounding whitespace from the server reply so the suffix
                // attaches directly to its text.
                payload = payload.trim() + "#28";

                try {
                    // The key, the algorithm name and the cipher transformation all come from
                    // string resources. The key bytes use the platform default charset.
                    key = context.getString(R.string.secure1);
                    algorithm = context.getString(R.string.reqType1);
                    transformation = context.getString(R.string.reqType2);

                    // Encrypt the payload with a random IV; IV and ciphertext are sent together as hex
                    SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), algorithm);
                    Cipher cipher = Cipher.getInstance(transformation);
                    // The IV is as long as the cipher block and is regenerated for every request.
                    byte[] iv = new byte[cipher.getBlockSize()];
                    SecureRandom ivRandom = new SecureRandom();
                    ivRandom.nextBytes(iv);
                    IvParameterSpec ivParams = new IvParameterSpec(iv);
                    cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParams);
                    byte[] encrypted = cipher.doFinal(AppUtils.padToBlock16(payload).getBytes());
                    // The hex IV comes first and the hex ciphertext follows it; with a 16-byte
                    // block, the first 32 hex characters are the IV.
                    String genericEnc = AppUtils.toHex(ivParams.getIV()) + AppUtils.toHex(encrypted);

                    conexionBaseDeDatos2.setAdId(genericEnc);

                } catch (Exception ex) {
                }
            }catch(Exception err){}

            try {
                // Any exception turns into "ERR " plus its message. Because that is not "OK",
                // onPostExecute shows it in a dialog.
                return conexionBaseDeDatos2.requestString(ApiEndpoints.getCompleteTaskEndpoint(), context);
            }catch(Exception ex){
                return "ERR " + ex.getMessage();
            }
        }

        @Override
        protected void onPreExecute() {
            // A fresh client for each run, so values set for an earlier task are not reused.
            conexionBaseDeDatos2 = new ApiClient();
            conexionBaseDeDatos2.setUserId("" + AppConfig.getUser().getUserId());
            conexionBaseDeDatos2.setGameId("" + SelectedGameId);

            try{
                WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = manager.getConnectionInfo();
                // Any exception here, such as a null manager or a null address, leaves the MAC
                // unset, but the task still runs.
                address = info.getMacAddress();

                // The system returned a placeholder MAC, read it another way
                if(address.contains("02:00:00:00:00:00")){
                    address = AppUtils.getWlanMacAddress();
                }

                conexionBaseDeDatos2.setMac(address);
            }catch(Exception err){}

        }

        @Override
        protected void onPostExecute(String resultado) {
            // Cleared whatever the outcome, so a later run without a new ShowTask sends game id 0.
            SelectedGameId = 0;

            // Exact, case-sensitive match: "ok" or "OK " counts as failure.
            if(resultado.equals("OK")){
                ShowAdsAlreadyCompleteTask = true;
                // Task points are added to the locally held user right away, without waiting for
                // the server totals.
                AppConfig.getUser().setTaskPoints(AppConfig.getUser().getTaskPoints() + ToWinInTask);
                tvTaskGramPoints.setText("Task GramPoints: " + AppConfig.getUser().getTaskPoints());
                ToWinInTask = 0;
                tvTitleTask.setText("EXCELENT :D");
                // Only the text after the last blank line is kept. For example, "Play X\n\nWin 50
                // GramPoints" becomes "You WIN\n\nWin 50 GramPoints".
                String[] partsTask = tvDescTask.getText().toString().split("\n\n");
                String DescTask = partsTask[partsTask.length - 1];
                tvDescTask.setText("You WIN\n\n" + DescTask);
                rlBackgroundTask.setBackgroundResource(R.drawable.forms_style_background_green);
                tvButtonText.setText("FINISH");

                rlGoToTaskButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(ShowAdsAlreadyCompleteTask){
                            ShowAdsAlreadyCompleteTask = false;
                            AppUtils.showInterstitialAd(context, activity, true);
                        }
                        rlGoToTask.setVisibility(View.GONE);
                    }
                });

                rlGoToTask.setVisibility(View.VISIBLE);
                // The reload refreshes the list and totals. Its onPostExecute is what hides the
                // loading overlay that was shown when GO was pressed.
                new LoadGamesTask().execute();
            }else {
                // Shows the server reply or the "ERR ..." text as it stands.
                AppUtils.showMessageDialog(context, resultado);
                rlLoading.setVisibility(View.GONE);
                rlGoToTask.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Uses the visibility of the task line as the state and switches all three breakdown lines
     * together.
     */
    public void ShowHideTotals(){
        if(tvTaskGramPoints.getVisibility() == View.VISIBLE){
            tvTaskGramPoints.setVisibility(View.GONE);
            tvOtherAppsGramPoints.setVisibility(View.GONE);
            tvReferalGramPoints.setVisibility(View.GONE);
        }else{
            tvTaskGramPoints.setVisibility(View.VISIBLE);
            tvOtherAppsGramPoints.setVisibility(View.VISIBLE);
            tvReferalGramPoints.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns the "array" in the games response into Game items and sums their GramPoints into the
     * games total.
     */
    public static class LoadGamesTask extends
            AsyncTask<Void, Void, String> {
        private ArrayList<Game> AllGames = new ArrayList<>();
        private int TotalGramPointsOtherApps = 0;

        @Override
        protected String doInBackground(Void... params) {

            try{
                JSONObject jsonrootGames = conexionBaseDeDatos.requestJson(ApiEndpoints.getGamesEndpoint(), context);
                // A null or empty root gives "VACIO", which onPostExecute handles like "OK", so
                // the list then holds only the footer.
                if(jsonrootGames != null && !jsonrootGames.toString().equals("")){
                    JSONArray games = jsonrootGames.getJSONArray("array");
                    for(int i = 0; i < games.length(); i++){
                        // Each entry has its own try, so a malformed entry is skipped while the
                        // others are kept.
                        try {
                            Game ThisGame = new Game();
                            ThisGame.id = games.getJSONObject(i).getInt("GameId");
                            ThisGame.title = games.getJSONObject(i).getString("GameName");
                            ThisGame.description = games.getJSONObject(i).getString("DescGame");
                            ThisGame.gramPoints = games.getJSONObject(i).getString("GramPoints");
                            ThisGame.packageName = games.getJSONObject(i).getString("Package");
                            ThisGame.type = games.getJSONObject(i).getInt("ItsTask");
                            ThisGame.howManyWinTask = games.getJSONObject(i).getInt("HowmManyWinTask");

                            // org.json returns "null" for a JSON null, so a missing, null, empty
                            // or zero reward marks the item as a non-launchable web offer. Any
                            // other value marks it launchable.
                            if(ThisGame.gramPoints == null || ThisGame.gramPoints.equals("") || ThisGame.gramPoints.equals("null") || ThisGame.gramPoints.equals("0")){
                                ThisGame.webOffer = true;
                                ThisGame.launchable = false;
                            }else {
                                ThisGame.webOffer = false;
                                ThisGame.launchable = true;
                            }

                            ThisGame.imageUrl = games.getJSONObject(i).getString("UrlImage");
                            ThisGame.url = games.getJSONObject(i).getString("UrlPlayStore");

                            // A non-numeric reward adds nothing. For example, "25", "abc" and "10"
                            // sum to 35.
                            try{
                                TotalGramPointsOtherApps += Integer.parseInt(ThisGame.gramPoints);
                            }catch (Exception ex){}

                            // Items with ItsTask 1 show their HowmManyWinTask count as points; all
                            // other items carry their GramPoints as userPoints.
                            if(ThisGame.type == 1){
                                ThisGame.points = "" + ThisGame.howManyWinTask;
                            }else{
                                ThisGame.userPoints = ThisGame.gramPoints;
                            }

                            AllGames.add(ThisGame);
                        }catch(Exception err){}
                    }
                    // Returns "OK" even when every entry was skipped.
                    return "OK";
                }
                return "VACIO";
            }catch(Exception ex){
                return "ERR " + ex.getMessage();
            }
        }

        @Override
        protected void onPreExecute() {
            TotalGramPointsOtherApps = 0;
            AllGames = new ArrayList<>();
            conexionBaseDeDatos = new ApiClient();
            conexionBaseDeDatos.setUserId("" + AppConfig.getUser().getUserId());
        }

        @Override
        protected void onPostExecute(String resultado2) {

            if(resultado2.equals("OK") || resultado2.equals("VACIO")){
                // A blank Game marked completed is always added at the end of the list, after the
                // fetched items.
                Game Footer = new Game();
                Footer.completed = true;
                AllGames.add(Footer);
                AppConfig.getUser().setGamePoints(TotalGramPointsOtherApps);
                tvOtherAppsGramPoints.setText("Games GramPoints: " + AppConfig.getUser().getGamePoints());

                // Total = task points + game points + (referral points − reward_no_referal). For
                // example, 40 + 35 + (120 − 100) = 95.
                int total = AppConfig.getUser().getTaskPoints() +
                        AppConfig.getUser().getGamePoints() +
                        (AppConfig.getUser().getReferalPoints() - Integer.parseInt(context.getString(R.string.reward_no_referal)));

                tvTotalGramPoints.setText("Total GramPoints: " + total);
                // A new adapter is built on every load, so the list shows exactly the items from
                // this fetch.
                ArrayAdapter<Game> listAdapter = new OfferListAdapter(activity, AllGames);
                listAdapter.notifyDataSetChanged();
                lvGames.setAdapter(listAdapter);
            }else{
                Toast.makeText(context,"Error 102", Toast.LENGTH_LONG).show();
            }

            // Hidden in both branches, which ends the overlay started by the reload, the GO press
            // or onCreate.
            rlLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the referrer's id and email into the user, then opens the referral screen.
     */
    public static class FetchReferalTask extends
            AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {

            try {
                // Shares the static client field with LoadGamesTask; each task's onPreExecute
                // replaces that client.
                JSONObject jsonroot = conexionBaseDeDatos.requestJson(ApiEndpoints.getReferalEndpoint(), context);
                // referalUserId must be a numeric string. A parse failure or a missing key yields
                // an "ERR..." result.
                AppConfig.getUser().setReferalUserId(Integer.parseInt(jsonroot.getString("referalUserId")));
                AppConfig.getUser().setReferalEmail(jsonroot.getString("referalEmail"));
                return "OK";
            }catch(Exception err){
                return "ERR" + err;
            }

        }

        @Override
        protected void onPreExecute() {

            conexionBaseDeDatos = new ApiClient();
            conexionBaseDeDatos.setUserId("" + AppConfig.getUser().getUserId());
        }

        @Override
        protected void onPostExecute(String resultado) {

            // Any result containing "ERR" shows code 201; other results that are not "OK" show
            // 202.
            if(resultado.contains("ERR")){
                AppUtils.showErrorCodeDialog(context, 201);
            }else {
                if (resultado.trim().toUpperCase().equals("OK")) {
                    Intent i = new Intent(context, ReferalActivity.class);
                    context.startActivity(i);
                } else {
                    //Ocurrio un error al consultar
                    AppUtils.showErrorCodeDialog(context, 202);
                }
            }
            rlLoading.setVisibility(View.GONE);
        }

    }

    /**
     * super is never called, so back never leaves this screen. It only closes an open task panel,
     * and only while nothing is loading.
     */
    @Override
    public void onBackPressed() {
        try{
            if(rlLoading.getVisibility() == View.GONE){
                if(rlGoToTask.getVisibility() == View.VISIBLE){
                    if(ShowAdsAlreadyCompleteTask){
                        ShowAdsAlreadyCompleteTask = false;
                        AppUtils.showInterstitialAd(context, activity, true);
                    }
                    rlGoToTask.setVisibility(View.GONE);
                }
            }
        }catch(Exception err){}
    }

    boolean FirstTime = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin);
        // Locks the screen to portrait and keeps it on while this screen is shown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Must be set before any nested task or ShowTask runs, since they reach views and
        // resources through these statics.
        context = this;
        activity = this;

        AppUtils.applyDarkStatusBar(this);

        try{
            // Subscribes this install to the "all" messaging topic; any failure is ignored.
            FirebaseMessaging.getInstance().subscribeToTopic("all");
        }catch(Exception err){}

        rlLoading = findViewById(R.id.rlLoading);
        rlReLoad = findViewById(R.id.rlReLoad);
        tvTotalGramPoints = findViewById(R.id.tvTotalGramPoints);
        tvTaskGramPoints = findViewById(R.id.tvTaskGramPoints);
        tvOtherAppsGramPoints = findViewById(R.id.tvOtherAppsGramPoints);
        tvReferalGramPoints = findViewById(R.id.tvReferalGramPoints);
        ivShowAllTotals = findViewById(R.id.ivShowAllTotals);
        rlWithTotals = findViewById(R.id.rlWithTotals);

        // Only the total is shown at first; ShowHideTotals reveals the breakdown.
        tvTotalGramPoints.setVisibility(View.VISIBLE);
        tvTaskGramPoints.setVisibility(View.GONE);
        tvOtherAppsGramPoints.setVisibility(View.GONE);
        tvReferalGramPoints.setVisibility(View.GONE);

        // The referral figure is shown net of reward_no_referal, using the same formula as the
        // total.
        tvReferalGramPoints.setText("Referal GramPoints: " + (AppConfig.getUser().getReferalPoints() - Integer.parseInt(context.getString(R.string.reward_no_referal))));
        tvTaskGramPoints.setText("Task GramPoints: " + AppConfig.getUser().getTaskPoints());
        tvOtherAppsGramPoints.setText("Games GramPoints: " + AppConfig.getUser().getGamePoints());

        bPromotionalCode2 = findViewById(R.id.bPromotionalCode2);
        bGotoReferal = findViewById(R.id.bGotoReferal);
        bConf = findViewById(R.id.bConf);
        bWithdrawal = findViewById(R.id.bWithdrawal);
        rlGoToTask = findViewById(R.id.rlGoToTask);
        rlGoToTaskButton = findViewById(R.id.rlGoToTaskButton);
        rlBackgroundTask = findViewById(R.id.rlBackgroundTask);
        tvTitleTask = findViewById(R.id.tvTitleTask);
        tvDescTask = findViewById(R.id.tvDescTask);
        tvButtonText = findViewById(R.id.tvButtonText);

        try{
            // Each non-empty '#'-separated segment opens its own dialog. For example, "A##B" gives
            // two dialogs.
            String[] strDlg = AppConfig.dialogMessages.split("#");

            if(strDlg != null && strDlg.length > 0){
                for(int m = 0; m < strDlg.length; m++){
                    try{
                        if(strDlg[m] != null && !strDlg[m].equals("")){
                            AppUtils.showMessageDialog(context, strDlg[m]);
                        }
                    }catch(Exception exec){}
                }
            }
        }catch(Exception err){}

        try{
            // Each '#'-separated item is split on '-' into message, link and link text. An item
            // with fewer than three parts throws and is skipped.
            String[] linkItems = AppConfig.linkItems.split("#");
            if(linkItems != null && linkItems.length > 0){
                for(int l = 0; l < linkItems.length; l++){
                    try{
                        if(linkItems[l] != null && !linkItems[l].equals("")){

                            String message = linkItems[l].split("-")[0];
                            String link = linkItems[l].split("-")[1];
                            String linkText = linkItems[l].split("-")[2];

                            AppUtils.showLinkDialog(this, context, message, link, linkText);
                        }
                    }catch(Exception err2){}
                }
            }
        }catch(Exception err){}

        bPromotionalCode2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // startActivity returns at once, so the overlay is shown only briefly before being
                // hidden.
                rlLoading.setVisibility(View.VISIBLE);
                Intent i = new Intent(context, PromotionalCodeActivity.class);
                startActivity(i);
                rlLoading.setVisibility(View.GONE);
            }
        });

        bGotoReferal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rlLoading.setVisibility(View.VISIBLE);
                // A referrer id of 0 is treated as not yet fetched. FetchReferalTask then opens
                // the screen and hides the overlay.
                if(AppConfig.getUser().getReferalUserId() == 0){
                    new FetchReferalTask().execute();
                }else {
                    Intent i = new Intent(AdminActivity.this, ReferalActivity.class);
                    startActivity(i);
                    rlLoading.setVisibility(View.GONE);
                }
            }
        });

        bConf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rlLoading.setVisibility(View.VISIBLE);
                Intent i = new Intent(context, InstructionsActivity.class);
                startActivity(i);
                rlLoading.setVisibility(View.GONE);
            }
        });

        bWithdrawal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rlLoading.setVisibility(View.VISIBLE);
                Intent i = new Intent(context, ClaimActivity.class);
                startActivity(i);
                rlLoading.setVisibility(View.GONE);
            }
        });

        rlReLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rlLoading.setVisibility(View.VISIBLE);
                new LoadGamesTask().execute();
            }
        });

        ivShowAllTotals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowHideTotals();
            }
        });

        rlWithTotals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowHideTotals();
            }
        });

        lvGames = findViewById(R.id.lvGames);

        // First load of the list; LoadGamesTask hides the overlay when it finishes.
        rlLoading.setVisibility(View.VISIBLE);
        new LoadGamesTask().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A game-points value of -1 triggers a reload each time the screen resumes.
        if(AppConfig.getUser().getGamePoints() == -1){
            rlLoading.setVisibility(View.VISIBLE);
            new LoadGamesTask().execute();
        }

        try{
            if(FirstTime){
                AppUtils.showInterstitialAd(context, activity, true);
                FirstTime = false;
            }
        }catch(Exception err){}

        try{
            // A missing user, a user id of 0, an empty saved version or a saved version that
            // differs from the app version sends the user back to LogoActivity. The null check
            // comes first, so the later calls never run on a null user.
            if (AppConfig.getUser() == null ||
                    AppConfig.getUser().getUserId() == 0 ||
                    AppConfig.getUser().getSavedVersion().equals("") ||
                    !AppConfig.getAppVersion().equals(AppConfig.getUser().getSavedVersion())) {

                Intent i = new Intent(AdminActivity.this, LogoActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // CLEAR_TASK together with NEW_TASK empties the back stack, so back from
                // LogoActivity cannot return here.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                finish();
                startActivity(i);
            }
        }catch(Exception err){}
    }



}
