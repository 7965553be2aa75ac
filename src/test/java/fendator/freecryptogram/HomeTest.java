/*
 * Checks a signed-in player's home screen, which setUp reaches through a full start with its list
 * loaded. The account's numbers run through every test: 40 task points plus 150 game points and 0
 * referral points make the total of 190. Completing the 30-point task raises the task points to
 * 70, and redeeming a 50-point code instead raises them to 90. Both the screen and the server's
 * user record are checked.
 */
package fendator.freecryptogram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.rewards.data.AppConfig;
import app.rewards.model.Game;
import fendator.freecryptogram.Activities.AdminActivity;
import fendator.freecryptogram.Activities.ClaimActivity;
import fendator.freecryptogram.Activities.InstructionsActivity;
import fendator.freecryptogram.Activities.PromotionalCodeActivity;
import fendator.freecryptogram.Activities.ReferalActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

// The home screen of a signed-in user: totals, games and tasks, task completion, promo codes
public class HomeTest extends AppTest {
    /**
     * Each test gets a new home screen built by setUp, with its own server started by AppTest.
     */
    AdminActivity home;

    @Before
    public void setUp() throws Exception {
        home = run.home("player@example.com");
    }

    /**
     * Each call builds a new view for that position through the adapter. Views taken from it act
     * on the row as it was at that moment, even after the list reloads.
     */
    private View row(int position) {
        ListView list = home.findViewById(R.id.lvGames);
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * The total reads 190, from 40 task points, 150 game points and 0 referral points.
     */
    @Test
    public void totalsShowAndHideAndTheSettingsDialogsShowAtStart() {
        assertEquals("Total GramPoints: 190", AppRun.text(home, R.id.tvTotalGramPoints));
        // The per-part totals stay hidden until ivShowAllTotals is pressed. Pressing rlWithTotals
        // hides them again.
        assertEquals(View.GONE, home.findViewById(R.id.tvTaskGramPoints).getVisibility());
        AppRun.click(home.findViewById(R.id.ivShowAllTotals));
        assertEquals("Task GramPoints: 40", AppRun.text(home, R.id.tvTaskGramPoints));
        assertEquals("Games GramPoints: 150", AppRun.text(home, R.id.tvOtherAppsGramPoints));
        assertEquals("Referal GramPoints: 0", AppRun.text(home, R.id.tvReferalGramPoints));
        assertEquals(View.VISIBLE, home.findViewById(R.id.tvReferalGramPoints).getVisibility());
        AppRun.click(home.findViewById(R.id.rlWithTotals));
        assertEquals(View.GONE, home.findViewById(R.id.tvOtherAppsGramPoints).getVisibility());

        // Two dialogs are shown at start. The welcome dialog comes first, and the link dialog ends
        // on top, so it is the one AppRun.dialog returns.
        assertEquals(2, ShadowAlertDialog.getShownDialogs().size());
        assertTrue(shadowOf((AlertDialog) ShadowAlertDialog.getShownDialogs().get(0)).getMessage().toString().startsWith("Welcome to FreeCryptoGram!"));
        AlertDialog link = AppRun.dialog();
        assertTrue(shadowOf(link).getMessage().toString().startsWith("Follow our news\n\nOpen the news"));
        // The negative button of the link dialog opens its news page.
        AppRun.click(link, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("https://example.com/freecryptogram/news", run.nextActivity().getDataString());
    }

    @Test
    public void buttonsOpenTheirScreensAndReloadRefreshesTheList() {
        // The two arrays are matched by index: each button must start the screen at the same
        // position.
        int[] buttons = {R.id.bPromotionalCode2, R.id.bConf, R.id.bWithdrawal, R.id.bGotoReferal};
        Class<?>[] screens = {PromotionalCodeActivity.class, InstructionsActivity.class, ClaimActivity.class, ReferalActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            AppRun.click(home.findViewById(buttons[i]));
            assertEquals(screens[i].getName(), run.nextActivity().getComponent().getClassName());
        }
        ListView list = home.findViewById(R.id.lvGames);
        Object before = list.getAdapter();
        AppRun.click(home.findViewById(R.id.rlReLoad));
        // Waiting for a new adapter proves the list was really loaded again. After the reload, the
        // count and the total are the same as before.
        AppRun.waitUntil(() -> list.getAdapter() != before && home.findViewById(R.id.rlLoading).getVisibility() == View.GONE);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Total GramPoints: 190", AppRun.text(home, R.id.tvTotalGramPoints));
    }

    /**
     * The four rows are a game with 150 points, a game with 0 points, a task worth 30 points and a
     * completed row.
     */
    @Test
    public void gamesAndTasksRowsShowTheServersListAndOpenTheGames() {
        ListView list = home.findViewById(R.id.lvGames);
        assertEquals(4, list.getAdapter().getCount());
        View game = row(0);
        assertEquals("Crypto Runner", AppRun.text(game, R.id.txtTitle));
        assertEquals("Run and collect coins", AppRun.text(game, R.id.txtDescription));
        assertEquals("Yours GramPoints: 150", AppRun.text(game, R.id.txtPromotions));
        assertEquals(View.VISIBLE, game.findViewById(R.id.btnOpen).getVisibility());
        // The icon is assigned to Game.image some time after the row is shown, so the test waits
        // for it.
        AppRun.waitUntil(() -> ((Game) list.getAdapter().getItem(0)).image != null);

        View task = row(2);
        assertEquals("WIN: 30 GramPoints", AppRun.text(task, R.id.txtPromotions));
        assertEquals("DO IT", AppRun.text(task, R.id.btnAction));
        assertEquals(View.VISIBLE, task.findViewById(R.id.txtDoIt).getVisibility());
        assertEquals(View.VISIBLE, row(3).findViewById(R.id.offerRowCompleted).getVisibility());

        // not installed: the store page; installed: its launch intent
        AppRun.click(game.findViewById(R.id.btnOpen));
        assertEquals("https://play.google.com/store/apps/details?id=com.example.cryptorunner", run.nextActivity().getDataString());
        // addResolveInfoForIntent answers only intents that match this one. The launch below
        // therefore also checks that the app asks for the package's launcher activity.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.cryptorunner");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.cryptorunner";
        info.activityInfo.name = "com.example.cryptorunner.Main";
        shadowOf(run.app.getPackageManager()).addResolveInfoForIntent(launcher, info);
        // With the launcher now known, the row's click area opens the game itself instead of its
        // store page.
        AppRun.click(game.findViewById(R.id.rowClickArea));
        assertEquals("com.example.cryptorunner", run.nextActivity().getComponent().getPackageName());

        // a game with no points yet: its action reminds the email to log in with
        View noPoints = row(1);
        assertEquals("Yours GramPoints: 0", AppRun.text(noPoints, R.id.txtPromotions));
        // A game with 0 points first shows a reminder to sign in with the same email. Its positive
        // button leads on to the store page.
        AppRun.click(noPoints.findViewById(R.id.btnAction));
        AlertDialog remember = AppRun.waitForDialog("Remember Login With Same Email:");
        AppRun.click(remember, AlertDialog.BUTTON_POSITIVE);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.gempuzzle", run.nextActivity().getDataString());
    }

    /**
     * The task is counted once. After it, the list drops the task row, going from 4 rows to 3, and
     * a second try is refused by the server without adding points.
     */
    @Test
    public void taskIsCompletedOnceOnTheServer() throws Exception {
        // This button view is kept from the row built before completion, so it can still be
        // pressed after the list reloads.
        View doIt = row(2).findViewById(R.id.btnAction);
        AppRun.click(doIt);
        assertEquals(View.VISIBLE, home.findViewById(R.id.rlGoToTask).getVisibility());
        assertEquals("Follow us", AppRun.text(home, R.id.tvTitleTask));
        assertEquals("Follow FreeCryptoGram on the web\n\nWin 30 GramPoints", AppRun.text(home, R.id.tvDescTask));
        assertEquals("GO", AppRun.text(home, R.id.tvButtonText));

        // GO opens the task's web page. The win is then reported through the panel's new texts,
        // and the task points rise from 40 to 70 on both the screen and the server.
        AppRun.tap(home.findViewById(R.id.rlGoToTaskButton));
        assertEquals("https://example.com/freecryptogram", run.nextActivity().getDataString());
        AppRun.waitUntil(() -> AppRun.text(home, R.id.tvTitleTask).equals("EXCELENT :D"));
        assertEquals("You WIN\n\nWin 30 GramPoints", AppRun.text(home, R.id.tvDescTask));
        assertEquals("Task GramPoints: 70", AppRun.text(home, R.id.tvTaskGramPoints));
        assertEquals("70", run.server.user("player@example.com").getString("allPoints"));
        AppRun.waitUntil(() -> home.findViewById(R.id.rlLoading).getVisibility() == View.GONE);
        assertEquals(3, ((ListView) home.findViewById(R.id.lvGames)).getAdapter().getCount());
        // After the win, the panel's button reads FINISH, and pressing it hides the panel.
        assertEquals("FINISH", AppRun.text(home, R.id.tvButtonText));
        AppRun.click(home.findViewById(R.id.rlGoToTaskButton));
        assertEquals(View.GONE, home.findViewById(R.id.rlGoToTask).getVisibility());

        // the row still on screen before the reload: the server refuses the task a second time
        AppRun.click(doIt);
        AppRun.click(home.findViewById(R.id.rlGoToTaskButton));
        // The second GO again starts the web page. That intent is taken from the queue here so it
        // does not stay waiting there.
        run.nextActivity();
        AppRun.waitForDialog("Err: You have already completed this task");
        // The refused task closes the panel and leaves the server's points at 70.
        assertEquals(View.GONE, home.findViewById(R.id.rlGoToTask).getVisibility());
        assertEquals("70", run.server.user("player@example.com").getString("allPoints"));
    }

    /**
     * A code is rejected if it is unknown, meant for other users, already used or expired. Only
     * the first use of welcome50 adds its 50 points.
     */
    @Test
    public void promoCodesAreRedeemedOnceForTheirUsersBeforeTheyExpire() throws Exception {
        AppRun.click(home.findViewById(R.id.bPromotionalCode2));
        PromotionalCodeActivity promo = run.open(PromotionalCodeActivity.class, run.nextActivity());
        EditText code = promo.findViewById(R.id.etPromotionalCode);
        // The dialog count is saved so the test can show that sending an empty code adds no dialog
        // and leaves the loading overlay hidden.
        int dialogs = ShadowAlertDialog.getShownDialogs().size();
        AppRun.click(promo.findViewById(R.id.bPromotionalCodeSend));
        assertEquals(View.GONE, promo.findViewById(R.id.rlLoadingCode).getVisibility());
        assertEquals(dialogs, ShadowAlertDialog.getShownDialogs().size());

        String[][] attempts = {{"nope", "The code entered does not exist"},
                {"raffle", "This code exists but you have not won it. It is for specific users who have won the code in a contest or raffle."},
                {"welcome50", "Congratulations. You have successfully redeemed 50 Points. :D"},
                {"welcome50", "Err: You have already redeemed this code"},
                {"oldcode", "Err: This code has expired"}};
        for (String[] attempt : attempts) {
            code.setText(attempt[0]);
            AppRun.click(promo.findViewById(R.id.bPromotionalCodeSend));
            AppRun.waitForDialog(attempt[1]);
            // waitForDialog only checks that the message contains the text, so this also checks
            // that the whole message matches exactly.
            assertEquals(attempt[1], AppRun.dialogMessage());
        }
        // The 50 redeemed points are added to the 40 task points, giving 90 on both the screen and
        // the server.
        assertEquals(90, AppConfig.getUser().getTaskPoints());
        assertEquals("90", run.server.user("player@example.com").getString("allPoints"));
    }
}
