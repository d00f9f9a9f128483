/*
 * Robolectric tests of the lobby: the balance display, the pager arrows, starting a skin, buying
 * skin 2, recreation and coming back from the game. Credits are seeded and read through the
 * totalcredits key of the default shared preferences. Started activities are read from the
 * shadow's next started intent. Rewarded videos are checked through the log, and by calling the
 * Chartboost delegate read by reflection.
 */
package com.elsavel.game;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.elsavel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LobbyActivityTest {

    private static void setCredits(int credits) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt(RuntimeEnvironment.getApplication().getString(R.string.totalcredits), credits).commit();
    }

    private static int storedCredits() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getInt(RuntimeEnvironment.getApplication().getString(R.string.totalcredits), -1);
    }

    private static String balance(LobbyActivity lobby) {
        return ((TextView) lobby.findViewById(R.id.balance)).getText().toString();
    }

    private static View skin(LobbyActivity lobby, int skin) {
        List<Fragment> pages = lobby.getSupportFragmentManager().getFragments();
        // Pages are taken in fragment-manager order, and skin 1 is the first page.
        return pages.get(skin - 1).getView();
    }

    private static int startedSkin(LobbyActivity lobby) {
        // getNextStartedActivity consumes the intent; null means nothing was started.
        Intent started = shadowOf(lobby).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
        // 0 when the extra is missing; skins are numbered from 1.
        return started.getIntExtra("skin", 0);
    }

    @Test
    public void showsTheBalanceTurnsThePagerAndStartsSkinOne() {
        LobbyActivity lobby = Robolectric.setupActivity(LobbyActivity.class);
        assertEquals("1500", balance(lobby));

        ViewPager pager = lobby.findViewById(R.id.list);
        lobby.findViewById(R.id.to_right).performClick();
        assertEquals(1, pager.getCurrentItem());
        lobby.findViewById(R.id.to_left).performClick();
        assertEquals(0, pager.getCurrentItem());

        skin(lobby, 1).performClick();
        assertEquals(1, startedSkin(lobby));
    }

    @Test
    public void recreatedLobbyKeepsItsSkins() {
        ActivityController<LobbyActivity> controller = Robolectric.buildActivity(LobbyActivity.class).setup();
        // recreate goes through the no-argument LobbyItem constructor, so clicks must reach the
        // lobby as the activity listener.
        controller.recreate();
        LobbyActivity lobby = controller.get();

        assertEquals(View.GONE, skin(lobby, 1).findViewById(R.id.lock).getVisibility());
        assertEquals(View.VISIBLE, skin(lobby, 2).findViewById(R.id.lock).getVisibility());
        skin(lobby, 1).performClick();
        assertEquals(1, startedSkin(lobby));
    }

    @Test
    public void skinTwoStaysLockedWithoutEnoughCredits() {
        // 3999 is one short of the 4000 that skin 2 costs, as the next test shows with 5000 -
        // 1000.
        setCredits(3999);
        LobbyActivity lobby = Robolectric.setupActivity(LobbyActivity.class);
        View lock = skin(lobby, 2).findViewById(R.id.lock);
        assertEquals(View.VISIBLE, lock.getVisibility());
        assertEquals(View.GONE, skin(lobby, 1).findViewById(R.id.lock).getVisibility());

        skin(lobby, 2).performClick();
        assertNull(shadowOf(lobby).getNextStartedActivity());
        // A locked click plays the wobble on the lock instead of starting a game, and charges
        // nothing.
        assertNotNull(lock.getAnimation());
        assertEquals(3999, storedCredits());
    }

    @Test
    public void skinTwoIsBoughtOnceThenStarts() {
        setCredits(5000);
        LobbyActivity lobby = Robolectric.setupActivity(LobbyActivity.class);

        skin(lobby, 2).performClick();
        assertEquals(2, startedSkin(lobby));
        // Buying takes 4000 from 5000 and unlocks skin 2; the second click starts it without
        // charging again.
        assertEquals(1000, storedCredits());
        assertEquals("1000", balance(lobby));
        assertEquals(View.GONE, skin(lobby, 2).findViewById(R.id.lock).getVisibility());

        skin(lobby, 2).performClick();
        assertEquals(2, startedSkin(lobby));
        assertEquals(1000, storedCredits());
    }

    @Test
    public void comingBackFromTheGameShowsTheCreditsItStored() {
        // With 1 credit the game's spin refills to 500 and stores that value.
        setCredits(1);
        ActivityController<LobbyActivity> lobby = Robolectric.buildActivity(LobbyActivity.class).setup();
        skin(lobby.get(), 1).performClick();
        lobby.pause();
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class, shadowOf(lobby.get()).getNextStartedActivity()).setup();
        lobby.stop();

        game.get().findViewById(R.id.spin_button).performClick();
        game.get().findViewById(R.id.back_button).performClick();
        // Android's order: the game pauses, the lobby comes back, and only then the game stops
        game.pause();
        lobby.restart().resume();
        game.stop().destroy();
        // Both the stored value and the lobby's text must show the refill, even though the lobby
        // resumed before the game stopped.
        assertEquals(500, storedCredits());
        assertEquals("500", balance(lobby.get()));
    }

    @Test
    public void freeCoinsAskForAVideoAndOnlyAReportedRewardPays() throws Exception {
        LobbyActivity lobby = Robolectric.setupActivity(LobbyActivity.class);

        // Under Robolectric the rewarded video fails to load and logs that under hal-slot, so the
        // balance stays at 1500.
        lobby.findViewById(R.id.free_coins).performClick();
        boolean asked = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("hal-slot"))
            asked |= item.msg.startsWith("DID FAIL TO LOAD REWARDED VIDEO: 'Default'");
        assertTrue(asked);
        assertEquals("1500", balance(lobby));

        // The SDK's static delegate is called as if a video had completed; its reward of 250 is
        // added to 1500, shown and stored.
        Field registered = Chartboost.class.getDeclaredField("delegate");
        registered.setAccessible(true);
        ((ChartboostDelegate) registered.get(null)).didCompleteRewardedVideo("Default", 250);
        assertEquals("1750", balance(lobby));
        assertEquals(1750, storedCredits());
    }
}
