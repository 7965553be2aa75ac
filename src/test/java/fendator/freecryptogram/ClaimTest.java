/*
 * Drives the withdrawal screen, which is opened from a signed-in home screen. Each test first sets
 * server settings with setSetting, then builds the home screen through a full app start. The claim
 * helper picks a coin, waits for the screen to load, requests the claim and confirms it. Each test
 * then checks the resulting dialog message and the server's withdrawals list, which records the
 * email, amount and coin of each claim that went through.
 */
package fendator.freecryptogram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import fendator.freecryptogram.Activities.AdminActivity;
import fendator.freecryptogram.Activities.ClaimActivity;
import fendator.freecryptogram.Activities.PromotionalCodeActivity;

import java.util.List;

import org.junit.Test;

// Withdrawal: the coin's rate, the rules before a claim, the claim on the server
public class ClaimTest extends AppTest {

    /**
     * The activity is opened from the intent the button started and kept in AppRun's controller
     * map, so comeBack could later drive its lifecycle.
     */
    private ClaimActivity claimScreen(AdminActivity home) {
        AppRun.click(home.findViewById(R.id.bWithdrawal));
        return run.open(ClaimActivity.class, run.nextActivity());
    }

    /**
     * tap fails if the coin icon is not fully on screen. The claim button is pressed only after
     * the loading overlay hides. The result dialog is left for the caller to wait for.
     */
    private void claim(ClaimActivity claim, int coin) {
        AppRun.tap(claim.findViewById(coin));
        AppRun.waitUntil(() -> claim.findViewById(R.id.rlLoadingMain2).getVisibility() == View.GONE);
        AppRun.click(claim.findViewById(R.id.bRequestClaim));
        AppRun.click(AppRun.waitForDialog("Are you sure to claim"), AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * The whole path runs from conversion to the recorded withdrawal, and then to the store review
     * that a 4-star rating opens.
     */
    @Test
    public void claimIsSentAndTheRateUsDialogAsksTheStoreReview() throws Exception {
        // Setting 14 is changed before the home screen loads. With it at 10, the account's 190
        // points pass the claim checks.
        run.server.setSetting(14, "10");
        AdminActivity home = run.home("player@example.com");
        ClaimActivity claim = claimScreen(home);
        assertEquals("player@example.com", AppRun.text(claim, R.id.tvMyEmail));
        // Pressing the claim button before any coin is chosen only gives the currency prompt.
        AppRun.click(claim.findViewById(R.id.bRequestClaim));
        AppRun.waitForDialog("Please select the currency in which you want to withdraw to Coinbase");

        AppRun.click(claim.findViewById(R.id.ivUSDC));
        // 190 points convert to 0.019 USDC, which is 0.0001 per point, shown with eight decimals.
        // The BTC line below is rounded to the same eight places.
        assertEquals("At This Moment\n190 GramPoints = 0.01900000 USDC", AppRun.text(claim, R.id.tvConversion2));
        claim(claim, R.id.ivBTC);
        assertEquals("At This Moment\n190 GramPoints = 0.00000020 BTC", AppRun.text(claim, R.id.tvConversion2));
        AlertDialog sent = AppRun.waitForDialog("Sent correctly, check your account and email");
        // Only the BTC claim was sent. Tapping USDC only changed the conversion text.
        assertEquals(List.of("player@example.com 190 BTC"), run.server.withdrawals());
        AppRun.click(sent, AlertDialog.BUTTON_POSITIVE);
        // The rating panel appears only after the "sent" dialog is confirmed.
        assertEquals(View.VISIBLE, claim.findViewById(R.id.rlRateUs).getVisibility());
        RatingBar rating = claim.findViewById(R.id.ratingBar);
        rating.setRating(4);
        shadowOf(Looper.getMainLooper()).idle();
        // Setting the rating to 4 opens the store page of the app's own package and finishes the
        // claim screen.
        assertEquals("market://details?id=fendator.freecryptogram", run.nextActivity().getDataString());
        assertTrue(claim.isFinishing());

        // the home screen's totals follow once it is back
        assertEquals("Task GramPoints: 0", AppRun.text(home, R.id.tvTaskGramPoints));
        // This runs the home screen through pause, stop, restart, start and resume. The total is
        // then reloaded and reads 0 once the 190 points are gone.
        run.comeBack(home);
        AppRun.waitUntil(() -> AppRun.text(home, R.id.tvTotalGramPoints).equals("Total GramPoints: 0"));
    }

    /**
     * The first claim takes the whole balance. A second claim finds 0 points, and a third, after a
     * promo code adds points, is stopped by the 3-day limit.
     */
    @Test
    public void emptyAccountsAndRepeatedClaimsAreStopped() throws Exception {
        run.server.setSetting(14, "10");
        AdminActivity home = run.home("player@example.com");
        // Setting 14 at 10 lets this first claim through, as in the test above.
        claim(claimScreen(home), R.id.ivUSDC);
        AppRun.click(AppRun.waitForDialog("Sent correctly"), AlertDialog.BUTTON_POSITIVE);
        claim(claimScreen(home), R.id.ivUSDC);
        AppRun.waitForDialog("You Have 0 GramPoints");

        // Redeeming the code gives the account points again. The next refusal can then only come
        // from the time limit, not from an empty balance.
        AppRun.click(home.findViewById(R.id.bPromotionalCode2));
        PromotionalCodeActivity promo = run.open(PromotionalCodeActivity.class, run.nextActivity());
        ((EditText) promo.findViewById(R.id.etPromotionalCode)).setText("WELCOME50");
        AppRun.click(promo.findViewById(R.id.bPromotionalCodeSend));
        AppRun.waitForDialog("Congratulations");
        claim(claimScreen(home), R.id.ivUSDC);
        AppRun.waitForDialog("To prevent SPAM. You can only request withdrawals every 3 days. ( 3 days and 0 hours to Claim)");
        // The refused claims reached the server's withdrawals list not at all. Only the first
        // claim is recorded.
        assertEquals(1, run.server.withdrawals().size());
    }

    /**
     * Each step rebuilds the home screen through a full start, so the setting changed just before
     * it is read again.
     */
    @Test
    public void disabledAccountsAndTooFewPointsAreStoppedAndLaterClaimsAreConfirmed() throws Exception {
        // With setting 18 at "false", the claim is refused with the withdrawals-disabled message.
        run.server.setSetting(18, "false");
        claim(claimScreen(run.home("veteran@example.com")), R.id.ivUSDC);
        AppRun.waitForDialog("Withdrawals are disabled at this moment");

        run.server.setSetting(18, "true");
        // Setting 18 is back at "true". This account gets the account-disabled message instead.
        claim(claimScreen(run.home("disabled@example.com")), R.id.ivUSDC);
        AppRun.waitForDialog("Your account has been disabled.");

        // At 1000 the same account is refused with the at-least-1000 message. At 100 it is
        // accepted.
        run.server.setSetting(14, "1000");
        claim(claimScreen(run.home("veteran@example.com")), R.id.ivUSDC);
        AppRun.waitForDialog("You must have at least 1000 GramPoints");

        run.server.setSetting(14, "100");
        claim(claimScreen(run.home("veteran@example.com")), R.id.ivUSDC);
        AppRun.waitForDialog("Good! Sent correctly, check your account and email");
        // The refused attempts left nothing on the server. The list holds only the final claim,
        // 500 points in USDC.
        assertEquals(List.of("veteran@example.com 500 USDC"), run.server.withdrawals());
    }
}
