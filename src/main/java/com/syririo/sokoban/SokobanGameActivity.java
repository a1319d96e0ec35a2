/*
 * Plays one Sokoban level picked by the GAME_LEVEL_SET and GAME_LEVEL extras. onCreate parses that
 * level's text from SokobanLevels into the board grid, keeps the player apart in playerRow and
 * playerCol, and installs a custom view that draws both. Taps on the view become one-square moves
 * through move, which changes those shared fields and asks the view to redraw. When a move leaves
 * no loose box, move raises the set's unlocked-level count in shared preferences, shows a toast
 * and finishes the activity.
 */
package com.syririo.sokoban;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

public class SokobanGameActivity extends Activity {

    /** Floor, then wall, goal, box and box on goal. */
    private static final int[] TILE_COLORS = {Color.LTGRAY, Color.DKGRAY, Color.RED, 0xFF8B5A2B, Color.GREEN};

    private int levelSetIndex;
    private int levelIndex;
    /** The level's tiles without the player, who stands at playerRow, playerCol. */
    char[][] board;
    int playerRow;
    int playerCol;
    private View boardView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras default to 0, which opens the first level of the first set.
        levelSetIndex = getIntent().getIntExtra("GAME_LEVEL_SET", 0);
        levelIndex = getIntent().getIntExtra("GAME_LEVEL", 0);
        String[] rows = SokobanLevels.levelMaps.get(levelSetIndex)[levelIndex].split("\n");
        board = new char[rows.length][];
        for (int r = 0; r < rows.length; r++) {
            // The player's square keeps its tile, so for example the row "#@ $.#" is stored as "#
            // $.#" with the player at column 1.
            board[r] = rows[r].replace('@', ' ').replace('+', '.').toCharArray();
            // When a row holds only one of '@' and '+', the other indexOf gives -1, so max picks
            // the column that was found.
            int c = Math.max(rows[r].indexOf('@'), rows[r].indexOf('+'));
            // If no row holds a player mark, playerRow and playerCol keep their default of 0.
            if (c >= 0) {
                playerRow = r;
                playerCol = c;
            }
        }
        boardView = new View(this) {
            private final Paint paint = new Paint();

            // Tiles stay square and the whole board fits: the widest row and the row count each
            // limit the size, and the smaller limit wins, e.g. 6 columns by 3 rows on a 600x400
            // view gives min(100, 133.3) = 100.
            private float tileSize() {
                int columns = 0;
                for (char[] row : board) columns = Math.max(columns, row.length);
                return Math.min((float) getWidth() / columns, (float) getHeight() / board.length);
            }

            @Override
            protected void onDraw(Canvas canvas) {
                float size = tileSize();
                for (int r = 0; r < board.length; r++) {
                    for (int c = 0; c < board[r].length; c++) {
                        // Floor ' ' and any character missing from "#.$*" give indexOf -1, so
                        // index 0 picks the floor colour; '#' picks index 1, and so on.
                        paint.setColor(TILE_COLORS["#.$*".indexOf(board[r][c]) + 1]);
                        canvas.drawRect(c * size, r * size, (c + 1) * size, (r + 1) * size, paint);
                    }
                }
                paint.setColor(Color.BLUE);
                canvas.drawCircle((playerCol + 0.5f) * size, (playerRow + 0.5f) * size, size * 0.4f, paint);
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // Only the press moves the player; returning true for every event keeps the rest
                // of the gesture coming to this view.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // One square toward the tap, along the axis with the larger distance.
                    float size = tileSize();
                    // dx and dy run from the centre of the player's tile to the tap; a tie goes
                    // vertical, and a tap exactly on the centre gives move(0, 0), which leaves the
                    // player in place.
                    float dx = event.getX() - (playerCol + 0.5f) * size;
                    float dy = event.getY() - (playerRow + 0.5f) * size;
                    if (Math.abs(dx) > Math.abs(dy)) {
                        move(0, (int) Math.signum(dx));
                    } else {
                        move((int) Math.signum(dy), 0);
                    }
                }
                return true;
            }
        };
        setContentView(boardView);
        if (getIntent().getBooleanExtra("SHOW_HELP", false)) {
            new AlertDialog.Builder(this).setMessage(R.string.help)
                    .setPositiveButton(android.R.string.ok, null).show();
        }
    }

    /**
     * Indices are not range-checked; the walls that ring every level in SokobanLevels stop the
     * player before an edge.
     */
    private void move(int dRow, int dCol) {
        int r = playerRow + dRow, c = playerCol + dCol;
        char next = board[r][c];
        // A box moves only onto floor or goal, landing as '*' on a goal and '$' elsewhere, and the
        // square it leaves goes back to goal or floor.
        if (next == '$' || next == '*') {
            char behind = board[r + dRow][c + dCol];
            if (behind != ' ' && behind != '.') return;
            board[r + dRow][c + dCol] = behind == '.' ? '*' : '$';
            board[r][c] = next == '*' ? '.' : ' ';
        } else if (next == '#') {
            return;
        }
        playerRow = r;
        playerCol = c;
        boardView.invalidate();
        // The level is solved once no '$' is left anywhere, that is, once every box stands on a
        // goal.
        for (char[] row : board) {
            if (new String(row).indexOf('$') >= 0) return;
        }
        // The stored value is the highest unlocked level counted from 1; it is never lowered.
        SharedPreferences settings = getSharedPreferences(SokobanPrefs.SHARED_PREFS_NAME, MODE_PRIVATE);
        String maxLevelNamePref = SokobanLevelMenuActivity.getMaxLevelPrefName(levelSetIndex);
        // levelIndex is zero-based, so solving index 0 stores 2 and unlocks the second level,
        // unless 2 or more is already stored.
        if (settings.getInt(maxLevelNamePref, 1) < levelIndex + 2) {
            settings.edit().putInt(maxLevelNamePref, levelIndex + 2).commit();
        }
        Toast.makeText(this, R.string.levelSolved, Toast.LENGTH_SHORT).show();
        finish();
    }
}
// vim: expandtab ts=4 sw=4
