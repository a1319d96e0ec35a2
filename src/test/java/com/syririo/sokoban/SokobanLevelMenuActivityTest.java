/*
 * Robolectric tests of the level menu: progress labels, the level chooser, the sign-in flow, the
 * achievements and leaderboards buttons, and the outbox of queued accomplishments. Whether the
 * games client connects depends only on Games.Players.signedIn, so a test signs in by setting it
 * before the menu starts. That field, the unlocked achievements and the best scores are static, so
 * they persist across tests until signOut clears them. Progress is written straight into the
 * "game_prefs" preferences through prefs().
 */
package com.syririo.sokoban;

import static com.syririo.sokoban.SokobanLevelMenuActivity.getMaxLevelPrefName;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SokobanLevelMenuActivityTest {

    @After
    public void signOut() {
        // These Games fields are static and outlive each test, so clearing them keeps one test's
        // sign-in, unlocks or scores out of the next.
        Games.Players.signedIn = null;
        Games.Achievements.unlocked.clear();
        Games.Leaderboards.bestScores.clear();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("game_prefs", Context.MODE_PRIVATE);
    }

    static String label(Activity activity, int buttonId) {
        return ((Button) activity.findViewById(buttonId)).getText().toString();
    }

    /** Starts the menu and drops the sign-in request that a signed-out start makes. */
    private static SokobanLevelMenuActivity launch() {
        SokobanLevelMenuActivity menu = Robolectric.buildActivity(SokobanLevelMenuActivity.class).setup().get();
        // A signed-out start fails to connect and starts the sign-in screen for a result; clearing
        // it lets later checks see only what a click starts.
        shadowOf(menu).clearNextStartedActivities();
        return menu;
    }

    private static boolean signedIn(SokobanLevelMenuActivity menu) {
        // The leaderboards request starts a screen only while connected, so whether a started
        // activity appears shows the menu's connection state.
        menu.onShowLeaderboardsRequested();
        return shadowOf(menu).getNextStartedActivityForResult() != null;
    }

    @Test
    public void menuLabelsShowProgressOnEveryResume() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.syririo.sokoban");
        // The app's launcher entry must be the menu.
        assertEquals(SokobanLevelMenuActivity.class.getName(), launcher.getComponent().getClassName());
        ActivityController<SokobanLevelMenuActivity> controller =
                Robolectric.buildActivity(SokobanLevelMenuActivity.class, launcher).setup();
        Activity menu = controller.get();
        // With nothing stored, each label shows level 1 unlocked out of its set's level count.
        assertEquals("Original - 1/3", label(menu, R.id.levelsOriginalButton));
        assertEquals("Microban (easy) - 1/2", label(menu, R.id.levelsMicrobanEasyButton));
        assertEquals("Achievements", label(menu, R.id.game_achievementbutton));
        assertEquals("Leaderboards", label(menu, R.id.game_leaderboardbutton));

        // Sets 3 and 5 are Microban (easy) and Levels 2 in SokobanLevels order; 99 is clamped to
        // the set's 2 levels.
        prefs().edit().putInt(getMaxLevelPrefName(3), 2).putInt(getMaxLevelPrefName(5), 99).commit();
        // Labels are rebuilt on every resume, not only on creation.
        controller.pause().resume();
        assertEquals("Microban (easy) - 2/2", label(menu, R.id.levelsMicrobanEasyButton));
        assertEquals("Levels 2 - 2/2", label(menu, R.id.levels2Button));
    }

    @Test
    public void freshSetStartsItsFirstLevelWithHelp() {
        SokobanLevelMenuActivity menu = launch();
        // Sas IV is set 4; a set with no stored progress skips the chooser and opens level 0 with
        // help.
        menu.findViewById(R.id.levelsSasIVButton).performClick();
        Intent started = shadowOf(menu).getNextStartedActivity();
        assertEquals(SokobanGameActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(0, started.getIntExtra("GAME_LEVEL", -1));
        assertEquals(4, started.getIntExtra("GAME_LEVEL_SET", -1));
        assertTrue(started.getBooleanExtra("SHOW_HELP", false));
    }

    @Test
    public void chooserListsUnlockedLevelsNewestFirstClampedToTheSet() {
        // Nine levels are stored as unlocked, but Original has only 3, so the chooser lists 3
        // items, newest first; item 1, "Level 2", starts GAME_LEVEL 1.
        prefs().edit().putInt(getMaxLevelPrefName(0), 9).commit();
        SokobanLevelMenuActivity menu = launch();
        menu.findViewById(R.id.levelsOriginalButton).performClick();
        ShadowAlertDialog chooser = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Choose level", chooser.getTitle().toString());
        assertArrayEquals(new CharSequence[] {"Level 3", "Level 2", "Level 1"}, chooser.getItems());
        chooser.clickOnItem(1);
        Intent started = shadowOf(menu).getNextStartedActivity();
        assertEquals(SokobanGameActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("GAME_LEVEL", -1));
        assertEquals(0, started.getIntExtra("GAME_LEVEL_SET", -1));
    }

    /** Signed out the button only toasts; signed in it starts the screen for result 5001. */
    private static void assertOpensOnlySignedIn(int buttonId, String action) {
        // The first launch is signed out, so the click only shows the toast.
        launch().findViewById(buttonId).performClick();
        assertEquals("Not sign in yet, please retry later...", ShadowToast.getTextOfLatestToast());
        // Signing in before the second launch lets that menu's connect succeed.
        Games.Players.signedIn = new Player("Ann");
        SokobanLevelMenuActivity menu = launch();
        menu.findViewById(buttonId).performClick();
        IntentForResult shown = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(action, shown.intent.getAction());
        assertEquals(5001, shown.requestCode);
    }

    @Test
    public void achievementsShowOnlyWhenSignedIn() {
        assertOpensOnlySignedIn(R.id.game_achievementbutton, "com.google.android.gms.games.SHOW_ACHIEVEMENTS");
    }

    @Test
    public void leaderboardsShowOnlyWhenSignedIn() {
        assertOpensOnlySignedIn(R.id.game_leaderboardbutton, "com.google.android.gms.games.SHOW_LEADERBOARDS");
    }

    @Test
    public void firstFailureStartsSignInThatConnectsOnOkOnlyAndStopDisconnects() {
        // launch() is not used here, so the sign-in request queued at start stays available to
        // read.
        ActivityController<SokobanLevelMenuActivity> controller = Robolectric.buildActivity(SokobanLevelMenuActivity.class).setup();
        SokobanLevelMenuActivity menu = controller.get();
        IntentForResult signIn = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(9001, signIn.requestCode);
        // The player is set before any result, so a reconnect could succeed; only RESULT_OK
        // reconnects, and RESULT_CANCELED leaves the menu signed out.
        Games.Players.signedIn = new Player("Ann");
        shadowOf(menu).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        assertFalse(signedIn(menu));
        shadowOf(menu).receiveResult(signIn.intent, Activity.RESULT_OK, null);
        assertTrue(signedIn(menu));
        // Stopping disconnects, and a suspended connection makes the menu connect again.
        controller.pause().stop();
        assertFalse(signedIn(menu));
        menu.onConnectionSuspended(1);
        assertTrue(signedIn(menu));
    }

    @Test
    public void failureWithoutResolutionShowsSignInFailed() {
        SokobanLevelMenuActivity menu = Robolectric.buildActivity(SokobanLevelMenuActivity.class).create().get();
        // A result with a null intent has no resolution, so the menu falls back to the
        // SignInFailed dialog.
        menu.onConnectionFailed(new ConnectionResult(null));
        assertEquals(menu.getString(R.string.SignInFailed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void resumeUnlocksAchievementsAboveEachThresholdAndSubmitsScoreOnlySignedIn() {
        // 2 levels solved in set 0 and 48 under key 42: 50 in all, not more than 50.
        prefs().edit().putInt(getMaxLevelPrefName(0), 3).putInt(getMaxLevelPrefName(42), 49).commit();
        launch();
        // A signed-out start neither unlocks achievements nor submits a score.
        assertTrue(Games.Achievements.unlocked.isEmpty() && Games.Leaderboards.bestScores.isEmpty());
        Games.Players.signedIn = new Player("Ann");
        SokobanLevelMenuActivity menu = launch();
        // At 50 solved levels, only the rookie achievement is unlocked.
        assertEquals(Collections.singleton(menu.getString(R.string.achievement_rookie)), Games.Achievements.unlocked);
        long score = Games.Leaderboards.bestScores.get(menu.getString(R.string.leaderboard_sokoban));
        // Only a range is checked for the submitted score, not one exact value.
        assertTrue(score >= 5000 && score <= 5099);
        // Key 7 adds 3001 more solved levels, enough to unlock five achievements in all.
        prefs().edit().putInt(getMaxLevelPrefName(7), 3002).commit();
        launch();
        assertEquals(5, Games.Achievements.unlocked.size());
    }

    @Test
    public void outboxKeepsQueuedFlagsSignedOutAndPushesThemOnceOnConnect() {
        SokobanLevelMenuActivity menu = launch();
        // The flag is set by hand; pushing while signed out keeps it, and a fresh launch still
        // sees it, so the outbox outlives the activity instance.
        menu.mOutbox.mNoviceAchievement = true;
        menu.pushAccomplishments();
        assertTrue(launch().mOutbox.mNoviceAchievement);

        Games.Players.signedIn = new Player("Ann");
        menu = launch();
        // A signed-in start pushes the queued novice achievement and clears its flag.
        assertEquals(Collections.singleton(menu.getString(R.string.achievement_novice)), Games.Achievements.unlocked);
        assertFalse(menu.mOutbox.mNoviceAchievement);
        Games.Achievements.unlocked.clear();
        // A second push finds nothing queued, and the cleared flag stays cleared for the next
        // launch.
        menu.pushAccomplishments();
        assertTrue(Games.Achievements.unlocked.isEmpty());
        assertFalse(launch().mOutbox.mNoviceAchievement);
    }
}
