/*
 * Robolectric tests of the slot game as reached through the lobby. Each test opens skin 1 from a
 * set-up LobbyActivity and builds GameActivity from the intent the lobby started. A spin is a
 * click followed by advancing the main looper until the spin button is enabled again. Payouts are
 * recomputed from itemsOnSpin with a local pay table and payline list, then compared with the
 * credit box. Other tests cover chips and lines, the refill, popups, the sound preference, the
 * hourly bonus, level progress and interstitial requests, using default shared preferences,
 * ShadowDialog, ShadowLog and reflection on private fields.
 */
package com.elsavel.game;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsavel.R;
import com.elsavel.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    /**
     * Pay for three equal icons on a line, keyed by drawable id.
     */
    private static final Map<Integer, Integer> PAY_TABLE = new HashMap<>();
    static {
        PAY_TABLE.put(R.drawable.ho_b1, 500);
        PAY_TABLE.put(R.drawable.hd_a1, 1000);
        PAY_TABLE.put(R.drawable.ho_1, 300);
        PAY_TABLE.put(R.drawable.ho_h1, 100);
        PAY_TABLE.put(R.drawable.ho_g1, 200);
        PAY_TABLE.put(R.drawable.ho_e1, 20);
        PAY_TABLE.put(R.drawable.ho_d1, 30);
        PAY_TABLE.put(R.drawable.ho_i1, 15);
        PAY_TABLE.put(R.drawable.ho_f1, 50);
    }
    // rows of reels 1..3 on paylines 1..5
    private static final int[][] PAYLINES = {{0, 0, 0}, {1, 1, 1}, {2, 2, 2}, {0, 1, 2}, {2, 1, 0}};

    /**
     * Set by openGame so that a test can drive the game's lifecycle afterwards.
     */
    private ActivityController<GameActivity> controller;

    private static void setPref(int key, int value) {
        setPref(RuntimeEnvironment.getApplication().getString(key), value);
    }

    private static void setPref(String key, int value) {
        // commit, unlike apply, writes synchronously, so the activity built next reads the value.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt(key, value).commit();
    }

    private static int getPref(int key) {
        // -1 marks a missing key.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getInt(RuntimeEnvironment.getApplication().getString(key), -1);
    }

    /** Opens the game as the lobby's skin 1 starts it. */
    private GameActivity openGame() {
        LobbyActivity lobby = Robolectric.buildActivity(LobbyActivity.class).setup().get();
        // Clicks the first page (skin 1); LobbyItem routes the click to the lobby, which starts
        // GameActivity.
        lobby.getSupportFragmentManager().getFragments().get(0).getView().performClick();
        // The game is built from the exact intent the lobby started, so it sees the same extras.
        controller = Robolectric.buildActivity(GameActivity.class, shadowOf(lobby).getNextStartedActivity()).setup();
        return controller.get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int credits(GameActivity game) {
        return Integer.parseInt(text(game.getWindow().getDecorView(), R.id.creditsBox));
    }

    private static void idle(int seconds) {
        // Advances the main looper's clock, running the posts that fall due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Runs the looper until the reels have stopped and the win animations are over. */
    private static void finishSpin(GameActivity game) {
        View spin = game.findViewById(R.id.spin_button);
        // Allows at most 60 seconds of looper time; a disabled spin button means a spin is still
        // running.
        for (int i = 0; i < 60 && !spin.isEnabled(); i++)
            idle(1);
        assertTrue(spin.isEnabled());
    }

    /** What getWinningNumbers must have paid for the icons on the reels, with its pay table. */
    private static int payout(GameActivity game, int lines) {
        int won = 0;
        for (int line = 1; line <= 5; line++) {
            if (line != 2 && (lines == 1 || line > lines))
                continue;
            int a = game.itemsOnSpin[0][PAYLINES[line - 1][0]], b = game.itemsOnSpin[1][PAYLINES[line - 1][1]], c = game.itemsOnSpin[2][PAYLINES[line - 1][2]];
            // Three equal icons pay their table value. Otherwise, exactly two ho_i1 icons pay 8;
            // three ho_i1 icons already got 15 from the first branch.
            if (a == b && b == c)
                won += PAY_TABLE.get(a);
            else if ((a == R.drawable.ho_i1 ? 1 : 0) + (b == R.drawable.ho_i1 ? 1 : 0) + (c == R.drawable.ho_i1 ? 1 : 0) == 2)
                won += 8;
        }
        return won;
    }

    /** The evaluated icons are those the reels show, top to bottom. */
    private static void assertEvaluatedWhatTheReelsShow(GameActivity game) {
        int[] reels = {R.id.slot_1, R.id.slot_2, R.id.slot_3};
        for (int r = 0; r < 3; r++) {
            WheelView wheel = game.findViewById(reels[r]);
            // Previous, current and next match WheelView's rows 0 to 2 when three items are
            // visible.
            int[] shown = {game.getPreviousItem(wheel), game.getCurrentItem(wheel), game.getNextItem(wheel)};
            for (int row = 0; row < 3; row++) {
                assertEquals(shown[row], game.itemsOnSpin[r][row]);
                // assertSame requires the very Bitmap from the game's cache to be shown, not
                // merely an equal image.
                assertSame(game.getBitmapFromMemCache(shown[row]), ((BitmapDrawable) ((ImageView) wheel.getViewItem(row)).getDrawable()).getBitmap());
            }
        }
    }

    @Test
    public void spinTakesTheBetAndPaysForTheIconsTheReelsStopOn() {
        GameActivity game = openGame();
        // 1500 is the starting balance when the preferences are empty.
        assertEquals(1500, credits(game));
        // the reels show their icons from the start
        WheelView reel = game.findViewById(R.id.slot_1);
        assertSame(game.getBitmapFromMemCache(game.getCurrentItem(reel)), ((BitmapDrawable) ((ImageView) reel.getViewItem(1)).getDrawable()).getBitmap());

        game.findViewById(R.id.spin_button).performClick();
        // One chip on one line costs 1, taken when the spin starts and before any payout.
        assertEquals(1499, credits(game));
        finishSpin(game);

        assertEvaluatedWhatTheReelsShow(game);
        // The win is credited after the spin, for the middle line only.
        assertEquals(1499 + payout(game, 1), credits(game));
    }

    @Test
    public void forcedWinPutsTheChosenIconOnTheChosenPayline() throws Exception {
        GameActivity game = openGame();
        // whichPayLine and chance are private and read by reflection; whichPayLine is -1 when the
        // spin was not forced.
        Field line = GameActivity.class.getDeclaredField("whichPayLine");
        Field icon = GameActivity.class.getDeclaredField("chance");
        line.setAccessible(true);
        icon.setAccessible(true);
        for (int spin = 0; spin < 60; spin++) {
            int before = credits(game);
            game.findViewById(R.id.spin_button).performClick();
            // Read right after the click and before finishSpin, while they still hold this spin's
            // choice.
            int chosenLine = line.getInt(game), chosenIcon = icon.getInt(game);
            finishSpin(game);
            assertEquals(before - 1 + payout(game, 1), credits(game));
            if (chosenLine != -1) {
                for (int r = 0; r < 3; r++)
                    assertEquals(chosenIcon, game.itemsOnSpin[r][PAYLINES[chosenLine - 1][r]]);
                return;
            }
        }
        fail("no forced win in 60 spins");
    }

    @Test
    public void chipsAndLinesSetTheBetAndBetMaxSpins() {
        GameActivity game = openGame();
        View chips = game.findViewById(R.id.select_bet);
        View lines = game.findViewById(R.id.spin_line_button);

        chips.performClick();
        // Chips toggle between 1 and 2; the bet shows chips times lines.
        assertEquals("2 Chips", text(chips, R.id.customBetAmountText));
        assertEquals("2", text(game.getWindow().getDecorView(), R.id.betAmount));
        chips.performClick();
        assertEquals("1 Chip", text(chips, R.id.customBetAmountText));

        // Four clicks take the lines from 1 to 5, and a fifth wraps back to 1. Only the line
        // overlays up to the count stay visible.
        for (int i = 0; i < 4; i++)
            lines.performClick();
        assertEquals("5 Lines", text(lines, R.id.customBetAmountText));
        assertEquals("5", text(game.getWindow().getDecorView(), R.id.payLines));
        assertEquals(View.VISIBLE, game.findViewById(R.id.winlineView5).getVisibility());
        lines.performClick();
        assertEquals("1 Line", text(lines, R.id.customBetAmountText));
        assertEquals(View.VISIBLE, game.findViewById(R.id.winlineView2).getVisibility());
        assertEquals(View.GONE, game.findViewById(R.id.winlineView5).getVisibility());

        chips.performClick();
        lines.performClick();
        // 2 chips × 2 lines = 4.
        assertEquals("4", text(game.getWindow().getDecorView(), R.id.betAmount));

        game.findViewById(R.id.bet_max).performClick();
        // Bet max sets 2 chips × 5 lines = 10 and spins at once, taking 10 of the 1500 credits.
        assertEquals("10", text(game.getWindow().getDecorView(), R.id.betAmount));
        assertEquals(1490, credits(game));
        finishSpin(game);
        // Each paying line is multiplied by the 2 chips.
        assertEquals(1490 + 2 * payout(game, 5), credits(game));
    }

    @Test
    public void spinWithoutEnoughCreditsRefills500() {
        // A stored balance of 1 leads the spin click to show a dialog and reset the credits to
        // 500.
        setPref(R.string.totalcredits, 1);
        GameActivity game = openGame();

        game.findViewById(R.id.spin_button).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(500, credits(game));
    }

    @Test
    public void payTableAndLevelInfoPopupsOpenAndClose() {
        GameActivity game = openGame();

        game.findViewById(R.id.payTableInfoButton).performClick();
        Dialog payTable = ShadowDialog.getLatestDialog();
        assertTrue(payTable.isShowing());
        payTable.findViewById(R.id.popupButtonClose).performClick();
        assertFalse(payTable.isShowing());

        game.findViewById(R.id.levelInfo).performClick();
        Dialog levelInfo = ShadowDialog.getLatestDialog();
        assertTrue(levelInfo.isShowing());
        // At the starting level the maximum bet is 2.
        assertEquals("Maximum Bet: 2", text(levelInfo.getWindow().getDecorView(), R.id.maxBetInfo));
        levelInfo.findViewById(R.id.popupButtonClose).performClick();
        assertFalse(levelInfo.isShowing());
    }

    @Test
    public void soundSwitchIsStored() {
        GameActivity game = openGame();
        // the sounds load on their own thread, at its priority, not the main thread's
        assertEquals(Process.THREAD_PRIORITY_DEFAULT, Process.getThreadPriority(Process.myTid()));

        game.findViewById(R.id.soundOnButton).performClick();
        // sound_prefs is stored as 0 when the sound is off and 1 when it is on.
        assertEquals(0, getPref(R.string.sound_prefs));
        assertEquals(View.VISIBLE, game.findViewById(R.id.soundOffButton).getVisibility());
        game.findViewById(R.id.soundOffButton).performClick();
        assertEquals(1, getPref(R.string.sound_prefs));
        assertEquals(View.VISIBLE, game.findViewById(R.id.soundOnButton).getVisibility());
    }

    @Test
    public void hourlyBonusPaysOnceAndBackStoresTheCreditsForTheLobby() {
        GameActivity game = openGame();
        View bonus = game.findViewById(R.id.freeCoinsButton);
        assertEquals(View.VISIBLE, bonus.getVisibility());
        // The bonus is still offered after 150 seconds of looper time.
        idle(150);
        assertEquals(View.VISIBLE, bonus.getVisibility());
        bonus.performClick();
        // The bonus adds 500 to the starting 1500.
        assertEquals(2000, credits(game));
        assertEquals(View.GONE, bonus.getVisibility());

        game.findViewById(R.id.back_button).performClick();
        assertTrue(game.isFinishing());
        // Destroying the finished game lets the next openGame start from stored state only.
        controller.pause().stop().destroy();

        game = openGame();
        // The bonus taken in the previous game is not offered again.
        assertEquals(View.GONE, game.findViewById(R.id.freeCoinsButton).getVisibility());
        assertEquals(2000, credits(game));
        LobbyActivity lobby = Robolectric.buildActivity(LobbyActivity.class).setup().get();
        assertEquals("2000", text(lobby.getWindow().getDecorView(), R.id.balance));
        ImageView skin = lobby.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.skin);
        // Destroying the game must not recycle the lobby's skin bitmap, which the lobby still
        // draws.
        assertFalse(((BitmapDrawable) skin.getDrawable()).getBitmap().isRecycled());
    }

    @Test
    public void enoughSpinsRaiseTheLevel() {
        // From a stored progress of 7, one spin reaches level 2, which the star shows and a dialog
        // announces.
        setPref(R.string.currentLevelValue, 7);
        GameActivity game = openGame();

        game.findViewById(R.id.spin_button).performClick();
        assertEquals(2, getPref(R.string.progressLevel));
        assertEquals("2", text(game.findViewById(R.id.levelStar), R.id.customBetAmountText));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Lets the spin end so that its pending work does not outlive the test.
        finishSpin(game);
    }

    private static int interstitialsAsked() {
        int asked = 0;
        // Under Robolectric an interstitial never loads, so each request for the Default location
        // logs exactly one failure line.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("hal-slot"))
            if (item.msg.startsWith("DID FAIL TO LOAD INTERSTITIAL 'Default"))
                asked++;
        return asked;
    }

    @Test
    public void everyFifteenthSpinAsksForAnInterstitial() {
        GameActivity game = openGame();
        // Failures already logged while the game opened are the baseline.
        int cached = interstitialsAsked();
        for (int spin = 1; spin <= 15; spin++) {
            // No new request may be logged before any of the first 15 spins; the check after the
            // loop expects exactly one after the 15th.
            assertEquals(cached, interstitialsAsked());
            game.findViewById(R.id.spin_button).performClick();
            finishSpin(game);
        }
        assertEquals(cached + 1, interstitialsAsked());
    }
}
