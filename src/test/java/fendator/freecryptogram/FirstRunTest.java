/*
 * Covers what follows sign-in. The three-page instructions screen moves on with its continue
 * button. After registration it ends by opening the referral screen with FirstTime set. Opened
 * from home, it simply closes. The referral screen rejects empty, self and unknown codes and
 * accepts a real one, and the referrer then sees the new user in his list. Sharing one's code and
 * leaving the screen on a first run are checked too.
 */
package fendator.freecryptogram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import fendator.freecryptogram.Activities.AdminActivity;
import fendator.freecryptogram.Activities.InstructionsActivity;
import fendator.freecryptogram.Activities.ReferalActivity;

import org.junit.Test;

// The first run after sign-in: the instructions, then the referral code
public class FirstRunTest extends AppTest {

    /**
     * register returns the intent for the screen the new user reaches, which is opened here as
     * InstructionsActivity.
     */
    @Test
    public void instructionsWalkThroughToTheReferralCodeOnAFirstTime() {
        InstructionsActivity instructions = run.open(InstructionsActivity.class, run.register("new@example.com"));
        // The page counter fills in later, so the test waits for "1/3" before reading the texts.
        AppRun.waitUntil(() -> AppRun.text(instructions, R.id.Instructions_tvNumbersQty).equals("1/3"));
        assertEquals("Welcome", AppRun.text(instructions, R.id.Instructions_tvTextInstructions1));
        assertEquals("Win GramPoints playing games and doing tasks.", AppRun.text(instructions, R.id.Instructions_tvTextInstructions3));
        AppRun.click(instructions.findViewById(R.id.Instructions_bContinue));
        assertEquals("2/3", AppRun.text(instructions, R.id.Instructions_tvNumbersQty));
        // On page two the button still reads CONTINUE. On the last page it changes to FINISH.
        assertEquals("CONTINUE", AppRun.text(instructions, R.id.Instructions_bContinue));
        AppRun.click(instructions.findViewById(R.id.Instructions_bContinue));
        assertEquals("Claim", AppRun.text(instructions, R.id.Instructions_tvTextInstructions1));
        assertEquals("FINISH", AppRun.text(instructions, R.id.Instructions_bContinue));
        AppRun.click(instructions.findViewById(R.id.Instructions_bContinue));
        // After a registration, the FINISH press starts the referral screen with FirstTime true
        // and finishes the instructions.
        Intent next = run.nextActivity();
        assertEquals(ReferalActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("FirstTime", false));
        assertTrue(instructions.isFinishing());
    }

    /**
     * Opened from home instead, the third press only finishes the screen.
     */
    @Test
    public void instructionsFromHomeCloseAfterTheLastOne() {
        AppRun.click(run.home("player@example.com").findViewById(R.id.bConf));
        InstructionsActivity instructions = run.open(InstructionsActivity.class, run.nextActivity());
        AppRun.waitUntil(() -> AppRun.text(instructions, R.id.Instructions_tvNumbersQty).equals("1/3"));
        // Three presses move through pages 1/3, 2/3 and 3/3, and then close the screen.
        for (int i = 0; i < 3; i++) {
            AppRun.click(instructions.findViewById(R.id.Instructions_bContinue));
        }
        assertTrue(instructions.isFinishing());
        // No other screen was started, which shows the referral screen is opened only after a
        // first-time registration.
        assertNull(shadowOf(run.app).getNextStartedActivity());
    }

    @Test
    public void referralCodeIsCheckedSubmittedAndListedForTheReferrer() throws Exception {
        run.register("new@example.com");
        // The new user's own code is taken from the server's record, so the test does not depend
        // on how codes are made.
        String mine = run.server.user("new@example.com").getString("code");
        ReferalActivity referal = run.open(ReferalActivity.class, new Intent().putExtra("FirstTime", true));
        // The code is read only once the loading overlay hides.
        AppRun.waitUntil(() -> referal.findViewById(R.id.rlLoadingReferal).getVisibility() == View.GONE);
        assertEquals(mine, AppRun.text(referal, R.id.tvMyCode));
        EditText code = referal.findViewById(R.id.etCodigoReferido);
        // The self-referral case uses the lowercased code and still expects the self-referral
        // message, so letter case does not get past the check.
        String[][] refused = {{"", "Code cannot be empty"}, {mine.toLowerCase(), "You can not refer to yourself"},
                {"NOPE", "The code entered does not exist"}};
        for (String[] attempt : refused) {
            code.setText(attempt[0]);
            AppRun.click(referal.findViewById(R.id.bAddReferal));
            // Each rejected code shows its own message. The loop waits for that message before
            // trying the next code.
            AppRun.waitForDialog(attempt[1]);
        }
        // This code belongs to the player account. The later steps show that account listing the
        // new user as its referral.
        code.setText("FCG1001");
        AppRun.click(referal.findViewById(R.id.bAddReferal));
        AppRun.waitForDialog("Code entered correctly");
        // After success the input panel hides and the panel for an existing referral shows.
        assertEquals(View.GONE, referal.findViewById(R.id.rlInputReferal).getVisibility());
        assertEquals(View.VISIBLE, referal.findViewById(R.id.rlHaveReferal).getVisibility());

        // the referrer sees me among his referrals, from his home screen's button
        AdminActivity home = run.home("player@example.com");
        AppRun.click(home.findViewById(R.id.bGotoReferal));
        ReferalActivity his = run.open(ReferalActivity.class, run.nextActivity());
        ListView list = his.findViewById(R.id.lvMyReferals);
        AppRun.waitUntil(() -> list.getAdapter() != null);
        // Row 0 is built straight from the adapter, so no layout pass or scrolling is needed to
        // read it.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("new@example.com", ((TextView) row.findViewById(R.id.item)).getText().toString());
        assertEquals("0", ((TextView) row.findViewById(R.id.value)).getText().toString());
        // Row 0 shows the new user's email with the value "0", and the referrer's total reads 80
        // Points.
        assertEquals("80 Points", AppRun.text(his, R.id.tvAllGivePoints));
    }

    /**
     * Tapping one's own code opens a share chooser. The back button on a first run asks for
     * confirmation before moving on.
     */
    @Test
    public void myCodeIsSharedAndLeavingOnAFirstTimeAsksFirst() throws Exception {
        run.register("new@example.com");
        String mine = run.server.user("new@example.com").getString("code");
        ReferalActivity referal = run.open(ReferalActivity.class, new Intent().putExtra("FirstTime", true));
        AppRun.click(referal.findViewById(R.id.rlMyCode));
        // The started intent is a chooser, and the ACTION_SEND intent it wraps is its
        // EXTRA_INTENT.
        Intent share = run.nextActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("My Referal Code is: " + mine));

        // On a first run, back does not finish the screen. It only shows the confirmation dialog.
        AppRun.click(referal.findViewById(R.id.bReferalBack));
        AlertDialog confirm = AppRun.waitForDialog("Are you sure you don't want to put a referral code?");
        assertFalse(referal.isFinishing());
        // The negative button is the one that goes on to the home screen and finishes the referral
        // screen.
        AppRun.click(confirm, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(AdminActivity.class.getName(), run.nextActivity().getComponent().getClassName());
        assertTrue(referal.isFinishing());
    }
}
