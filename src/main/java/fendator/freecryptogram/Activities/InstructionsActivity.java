/*
 * Shows a series of instructions fetched from a remote endpoint, one at a time, with an "n/total"
 * counter and a single button. onCreate starts the screen in a loading state and launches
 * LoadInstructionsTask. The task's onPreExecute creates the ApiClient, doInBackground fills the
 * shared Instructions list, and onPostExecute shows the first entry or leaves the screen. Each
 * button click advances the shared index. Once the index passes the last entry, the activity
 * finishes, first opening ReferalActivity when the launching intent's "FirstTime" extra was true.
 */
package fendator.freecryptogram.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.rewards.net.ApiClient;
import app.rewards.net.ApiEndpoints;
import app.util.AppUtils;
import core.app.model.Instruction;

import com.safedk.android.utils.Logger;

import fendator.freecryptogram.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class InstructionsActivity extends AppCompatActivity {

    Button bContinue;
    Context context;
    TextView tvNumbers, tvTitle1, tvDesc;
    Activity activity;
    /**
     * Index of the entry on screen. It starts at 0 to match the entry onPostExecute shows first,
     * and the click handler increments it before any bounds check.
     */
    private int InstrunctionShowNumber = 0;
    /**
     * Filled on the background thread and read on the UI thread only after onPostExecute, because
     * the button stays hidden until then.
     */
    ArrayList<Instruction> Instructions = new ArrayList<>();
    RelativeLayout rlLoading;
    ApiClient conexionBaseDeDatos;
    /**
     * Taken from the "FirstTime" extra. When true, every exit path passes FirstTime=true on to
     * ReferalActivity before finishing.
     */
    private boolean goToReferal = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        context = this;
        activity = this;
        AppUtils.applyDarkStatusBar(this);
        setContentView(R.layout.home_instructions);
        tvNumbers = findViewById(R.id.Instructions_tvNumbersQty);
        tvTitle1 = findViewById(R.id.Instructions_tvTextInstructions1);
        tvDesc = findViewById(R.id.Instructions_tvTextInstructions3);
        bContinue = findViewById(R.id.Instructions_bContinue);
        // Hidden until the first instruction is shown, so the click handler never runs against an
        // empty or still-loading list.
        bContinue.setVisibility(View.GONE);

        rlLoading = findViewById(R.id.BaseScreen_rlLoading);
        rlLoading.setVisibility(View.VISIBLE);

        // A missing extras bundle or missing key leaves goToReferal false, so the screen simply
        // finishes at the end.
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                goToReferal = extras.getBoolean("FirstTime");
            }
        } catch (Exception e) {
        }

        new LoadInstructionsTask().execute();

        bContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With 3 entries, the first click moves 0→1 (shows "2/3", CONTINUE) and the second
                // moves 1→2 (shows "3/3", label FINISH). The third moves 2→3, which exceeds
                // size-1, so the screen exits.
                InstrunctionShowNumber++;
                if (InstrunctionShowNumber <= Instructions.size() - 1) {
                    // A null or empty title hides the title view. The else-branch re-shows it
                    // because an earlier entry may have hidden it.
                    if (Instructions.get(InstrunctionShowNumber).title != null && !Instructions.get(InstrunctionShowNumber).title.equals("")) {
                        tvTitle1.setText(Instructions.get(InstrunctionShowNumber).title);
                        tvTitle1.setVisibility(View.VISIBLE);
                    } else {
                        tvTitle1.setVisibility(View.GONE);
                    }
                    tvDesc.setText(Instructions.get(InstrunctionShowNumber).description);
                    tvNumbers.setText((InstrunctionShowNumber + 1) + "/" + Instructions.size());
                }
                if (InstrunctionShowNumber > Instructions.size() - 1) {
                    if (goToReferal) {
                        Intent startNewActivityOpen = new Intent(InstructionsActivity.this, ReferalActivity.class);
                        startNewActivityOpen.putExtra("FirstTime", true);
                        safeStartActivity(InstructionsActivity.this, startNewActivityOpen);
                        finish();
                    } else {
                        finish();
                    }
                } else if (InstrunctionShowNumber == Instructions.size() - 1) {
                    bContinue.setText("FINISH");
                } else {
                    bContinue.setText("CONTINUE");
                }
            }
        });
    }

    /**
     * Empty override, so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    // Logs the call through SafeDK and starts the activity unless the intent is null
    private static void safeStartActivity(Activity source, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        source.startActivity(intent);
    }

    public class LoadInstructionsTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            try {
                // conexionBaseDeDatos is assigned in onPreExecute, which AsyncTask runs on the UI
                // thread before doInBackground.
                JSONObject jsonObject = conexionBaseDeDatos.requestJson(ApiEndpoints.getInstructionsEndpoint(), context);
                // A null or empty response returns "VACIO", which onPostExecute handles like an
                // error.
                if (jsonObject != null && !jsonObject.toString().equals("")) {
                    JSONArray array = jsonObject.getJSONArray("array");
                    for (int i = 0; i < array.length(); i++) {
                        // A malformed entry is skipped without stopping the loop, so the list can
                        // end up shorter than the JSON array.
                        try {
                            Instruction instruction = new Instruction();
                            instruction.title = array.getJSONObject(i).getString("Title");
                            instruction.description = array.getJSONObject(i).getString("Description");

                            Instructions.add(instruction);
                        } catch (Exception e) {
                        }
                    }
                    // "OK" is returned even when no entry was parsed. onPostExecute handles that
                    // empty case by leaving the screen.
                    return "OK";
                } else {
                    return "VACIO";
                }
            } catch (Exception e) {
                // Any failure, such as a missing "array" key, becomes an "ERR ..." string. Every
                // result other than "OK" takes the toast branch.
                return "ERR " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("OK")) {
                // An empty list after a successful request skips the screen entirely and follows
                // the same exit as the last click.
                if (Instructions != null && Instructions.size() > 0) {

                    if (Instructions.get(0).title != null && !Instructions.get(0).title.equals("")) {
                        tvTitle1.setText(Instructions.get(0).title);
                    } else {
                        tvTitle1.setVisibility(View.GONE);
                    }
                    tvDesc.setText(Instructions.get(0).description);
                    tvNumbers.setText("1/" + Instructions.size());
                    // The loading overlay is removed only once the first entry is filled in, and
                    // the button appears at the same moment.
                    rlLoading.setVisibility(View.GONE);
                    bContinue.setVisibility(View.VISIBLE);
                } else {
                    if (goToReferal) {
                        Intent startNewActivityOpen = new Intent(InstructionsActivity.this, ReferalActivity.class);
                        startNewActivityOpen.putExtra("FirstTime", true);
                        safeStartActivity(InstructionsActivity.this, startNewActivityOpen);
                        finish();
                    } else {
                        finish();
                    }
                }
            } else {
                // Reached for both "VACIO" and "ERR ..." results. The user sees the toast, then
                // leaves the same way as on a normal finish.
                Toast.makeText(context, "Error 103", Toast.LENGTH_LONG).show();
                if (goToReferal) {
                    Intent startNewActivityOpen = new Intent(InstructionsActivity.this, ReferalActivity.class);
                    startNewActivityOpen.putExtra("FirstTime", true);
                    safeStartActivity(InstructionsActivity.this, startNewActivityOpen);
                    finish();
                } else {
                    finish();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the client exists before the request
            // uses it.
            conexionBaseDeDatos = new ApiClient();
        }
    }
}
