/*
 * Robolectric tests that drive the game activity with real taps on its board view. They check the
 * player's square, board rows, finishing, the toast and saved progress, and one test starts the
 * game from the menu's own intent. Progress is read through SokobanLevelMenuActivityTest.prefs,
 * and the tests assume set 0's key is "max_level".
 */
package com.syririo.sokoban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SokobanGameActivityTest {

    /** Taps the board far off in one direction, so that axis has the larger distance. */
    private static void tap(SokobanGameActivity game, int dRow, int dCol) {
        // The first child of the content frame is the board view passed to setContentView.
        View board = ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        // tileSize divides the view's size, so taps map to tiles only once the view has been laid
        // out, which setup() does.
        assertTrue(board.getWidth() > 0 && board.getHeight() > 0);
        // For example, (0, 1) taps at x = 10000, y = 0, so |dx| far exceeds |dy| and the player
        // steps right; (0, -1) uses x = -10000 and steps left.
        board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, dCol * 10000f, dRow * 10000f, 0));
    }

    /** Starts a level as the menu's level chooser does. */
    private static SokobanGameActivity play(int levelSet, int level) {
        Intent intent = new Intent().putExtra("GAME_LEVEL_SET", levelSet).putExtra("GAME_LEVEL", level);
        return Robolectric.buildActivity(SokobanGameActivity.class, intent).setup().get();
    }

    @Test
    public void solvingALevelByTapsUnlocksTheNextAndReturnsToTheMenu() {
        ActivityController<SokobanLevelMenuActivity> menuController =
                Robolectric.buildActivity(SokobanLevelMenuActivity.class).setup();
        SokobanLevelMenuActivity menu = menuController.get();
        // Drops the sign-in request that a signed-out menu start queues, so the next started
        // activity is the game.
        shadowOf(menu).clearNextStartedActivities();
        menu.findViewById(R.id.levelsOriginalButton).performClick();
        SokobanGameActivity game = Robolectric.buildActivity(SokobanGameActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        // With no progress, the Original button starts level 1 with SHOW_HELP, and the game shows
        // the help text in a dialog.
        assertEquals(game.getString(R.string.help),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Level "#@ $.#": the first tap moves the player to column 2, and the second pushes the
        // box onto the goal, leaving no '$'.
        tap(game, 0, 1);
        assertFalse(game.isFinishing());
        tap(game, 0, 1);
        assertTrue(game.isFinishing());
        assertEquals("Level solved", ShadowToast.getTextOfLatestToast());
        // Resuming makes the menu re-read its preferences, and "2/3" shows that level 2 of 3 is
        // now unlocked.
        menuController.pause().resume();
        assertEquals("Original - 2/3", SokobanLevelMenuActivityTest.label(menu, R.id.levelsOriginalButton));
    }

    @Test
    public void wallsAndABoxAgainstABoxStopThePlayer() {
        // Row 2 is "#@$$.#": tapping right meets a box with another box behind it, and tapping
        // left meets the wall, so the player stays at (2, 1).
        SokobanGameActivity game = play(0, 1);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        tap(game, 0, 1);
        tap(game, 0, -1);
        assertEquals(2, game.playerRow);
        assertEquals(1, game.playerCol);
        assertEquals("# $$.#", new String(game.board[2]));
        // Up, right, right, then down pushes the box at (2, 3) onto the floor at (3, 3).
        tap(game, -1, 0);
        tap(game, 0, 1);
        tap(game, 0, 1);
        tap(game, 1, 0);
        assertEquals("#  $.#", new String(game.board[3]));
    }

    @Test
    public void solvingAnEarlierLevelKeepsHigherProgress() {
        // Solving level index 0 would store 2, but 3 is already higher, so the stored value stays
        // 3.
        SokobanLevelMenuActivityTest.prefs().edit().putInt("max_level", 3).commit();
        SokobanGameActivity game = play(0, 0);
        tap(game, 0, 1);
        tap(game, 0, 1);
        assertTrue(game.isFinishing());
        assertEquals(3, SokobanLevelMenuActivityTest.prefs().getInt("max_level", 1));
    }
}
