package com.syririo.sokoban;

/**
 * Contains shared preferences constants.
 */
public class SokobanPrefs {
    /**
     * Keep this equal to SokobanLevelMenuActivity.SHARED_PREFS_NAME so both refer to the same
     * file.
     */
    public final static String SHARED_PREFS_NAME = "game_prefs";
}
// vim: expandtab ts=4 sw=4
