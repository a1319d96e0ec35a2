/*
 * Shows the level-set menu, labels each set's button with the player's progress from shared
 * preferences, and starts the game activity at a chosen level. onResume relabels all eight buttons
 * through setButtonText, which also totals completed levels across preference keys and, when
 * signed in to Play Games, unlocks threshold achievements and submits a leaderboard score. onStart
 * connects the Google API client and onStop disconnects it. onConnected flushes the pending
 * achievements held in the AccomplishmentsOutbox, which onCreate loads from preferences and which
 * is saved back whenever the client is not connected. onConnectionFailed starts sign-in resolution
 * once, and onActivityResult reconnects after a successful sign-in.
 */
package com.syririo.sokoban;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.example.games.basegameutils.BaseGameUtils;

import java.util.ArrayList;
import java.util.List;

public class SokobanLevelMenuActivity extends Activity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * The same preferences file holds the per-set progress keys and the outbox flags, so both
     * readers and writers must use this name.
     */
    public final static String SHARED_PREFS_NAME = "game_prefs";
    private final static String MAX_LEVEL_NAME = "max_level";

    /**
     * Set 0 keeps the bare key "max_level" while others get a suffix, e.g. index 3 gives
     * "max_level_3". Each key stores the highest unlocked level as a 1-based number, read with a
     * default of 1.
     */
    public static String getMaxLevelPrefName(int index) {
        return MAX_LEVEL_NAME + (index == 0 ? "" : "_" + index);
    }

    /**
     * Maps each level-set button to the set index 0 to 7, in the same order onResume passes to
     * setButtonText, so a button opens the set its label describes.
     */
    public void onButtonClicked(View view) {
        final int levelSetIndex;
        switch (view.getId()) {
            case R.id.levelsOriginalButton:
                levelSetIndex = 0;
                break;
            case R.id.levelsMasSasquatchButton:
                levelSetIndex = 1;
                break;
            case R.id.levelsSasIIIButton:
                levelSetIndex = 2;
                break;
            case R.id.levelsMicrobanEasyButton:
                levelSetIndex = 3;
                break;
            case R.id.levelsSasIVButton:
                levelSetIndex = 4;
                break;
            case R.id.levels2Button:
                levelSetIndex = 5;
                break;
            case R.id.levels3Button:
                levelSetIndex = 6;
                break;
            case R.id.levels4Button:
                levelSetIndex = 7;
                break;
            default:
                levelSetIndex = -1;
        }
        // setButtonText reads the same file, so labels and the chooser agree.
        SharedPreferences settings = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
        final String maxLevelNamePref = getMaxLevelPrefName(levelSetIndex);
        // Caps the stored value at the number of maps in the set, so a stored 12 with only 10 maps
        // still gives 10 choices.
        final int maxLevel = Math.min(settings.getInt(maxLevelNamePref, 1), SokobanLevels.levelMaps.get(levelSetIndex).length);

        // With only the first level unlocked the chooser is skipped and level 0 (levels are
        // 0-based in the intent) starts with help shown.
        if (maxLevel == 1) {
            Intent i = new Intent();
            i.putExtra("GAME_LEVEL", 0);
            i.putExtra("GAME_LEVEL_SET", levelSetIndex);
            i.putExtra("SHOW_HELP", true);
            i.setClass(this, SokobanGameActivity.class);
            startActivity(i);
            return;
        }
        List<String> list = new ArrayList<String>(maxLevel);

        // Builds entries in descending order so the newest unlocked level is first; with maxLevel
        // 3 the items read level 3, level 2, level 1.
        for (int i = maxLevel; i > 0; i--) {
            list.add(getResources().getString(R.string.level) + String.valueOf(i));
        }

        final CharSequence[] items = list.toArray(new String[maxLevel]);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.chooseLevel);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                Intent i = new Intent();
                // Turns the list position back into a 0-based level: with maxLevel 3, item 0 gives
                // level 2 and item 2 gives level 0.
                int levelClicked = maxLevel - item - 1;
                i.putExtra("GAME_LEVEL_SET", levelSetIndex);
                i.putExtra("GAME_LEVEL", levelClicked);
                i.setClass(SokobanLevelMenuActivity.this, SokobanGameActivity.class);
                startActivity(i);
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /* Request code used to invoke sign in user interactions. */
    private static final int RC_SIGN_IN = 9001;
    private static final String TAG = "SokobanLevelMenuActivit";

    /** Client used to interact with Google APIs. */
    private GoogleApiClient mGoogleApiClient;

    /*
 * API INTEGRATION SECTION. This section contains the code that integrates
 * the game with the Google Play game services API.
 */

    /** Are we currently resolving a connection failure? */
    private boolean mResolvingConnectionFailure = false;
    /**
     * Cleared on the first connection failure, so onConnectionFailed starts the sign-in resolution
     * at most once per activity instance.
     */
    private boolean mAutoStartSignInFlow = true;

    private static final int RC_RESOLVE = 5000;
    /**
     * Request code for the achievements and leaderboard screens; onActivityResult acts only on
     * RC_SIGN_IN, so these results are ignored.
     */
    private static final int RC_UNUSED = 5001;

    /**
     * Builds the client here but leaves connecting to onStart; the outbox is restored last so
     * pending flags exist before any onConnected push.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.levelsets);
        View achievementButton = findViewById(R.id.game_achievementbutton);
        achievementButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // When the client is not connected a toast is shown instead of opening the
                // achievements screen.
                if (isSignedIn()) {
                    startActivityForResult(Games.Achievements
                            .getAchievementsIntent(mGoogleApiClient), RC_UNUSED);
                } else {
                    Toast.makeText(getApplicationContext(), "Not sign in yet, please retry later...",
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        // Check for Leaderboard
        View leaderboardButton = findViewById(R.id.game_leaderboardbutton);
        leaderboardButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isSignedIn()) {
                    startActivityForResult(Games.Leaderboards.
                            getAllLeaderboardsIntent(mGoogleApiClient), RC_UNUSED);
                } else {
                    Toast.makeText(getApplicationContext(), "Not sign in yet, please retry later...",
                            Toast.LENGTH_LONG).show();
                }
            }
        });
        // Create the Google Api Client with access to the Play Game services
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API)
                .addScope(Games.SCOPE_GAMES)
                .build();
        mOutbox.loadLocal(this);
    }

    /**
     * Start activity to show achievements.
     */
    public void onShowAchievementsRequested() {
        if (isSignedIn()) {
            startActivityForResult(
                    Games.Achievements.getAchievementsIntent(mGoogleApiClient)
                    , RC_UNUSED);
        }
    }

    /**
     * Accomplishments manager.
     */
    class AccomplishmentsOutbox {
        boolean mRookieAchievement = false;
        boolean mNoviceAchievement = false;
        boolean mSuperiorAchievement = false;
        boolean mMasterAchievement = false;
        boolean mLegendaryAchievement = false;

        int mBoredSteps = 0;
        int mEasyModeScore = -1;
        int mHardModeScore = -1;

        /**
         * Counts as empty when no flag is set, the step count is zero and both scores are
         * negative, since -1 marks a score not yet recorded.
         */
        boolean isEmpty() {
            return !mRookieAchievement && !mNoviceAchievement && !mSuperiorAchievement && !mMasterAchievement && !mLegendaryAchievement &&
                    mBoredSteps == 0 &&
                    mEasyModeScore < 0 && mHardModeScore < 0;
        }
        /**
         * Writes each flag under an "outbox_" key with commit, which writes synchronously before
         * returning.
         */
        public void saveLocal(Context ctx) {
            ctx.getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE).edit()
                    .putBoolean("outbox_rookie", mRookieAchievement)
                    .putBoolean("outbox_novice", mNoviceAchievement)
                    .putBoolean("outbox_superior", mSuperiorAchievement)
                    .putBoolean("outbox_master", mMasterAchievement)
                    .putBoolean("outbox_legendary", mLegendaryAchievement)
                    .commit();
        }
        /**
         * Missing keys read as false, so a fresh install starts with nothing pending.
         */
        public void loadLocal(Context ctx) {
            SharedPreferences settings = ctx.getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
            mRookieAchievement = settings.getBoolean("outbox_rookie", false);
            mNoviceAchievement = settings.getBoolean("outbox_novice", false);
            mSuperiorAchievement = settings.getBoolean("outbox_superior", false);
            mMasterAchievement = settings.getBoolean("outbox_master", false);
            mLegendaryAchievement = settings.getBoolean("outbox_legendary", false);
        }
    }
    /**
     * Resolves the string resource into the achievement id and does nothing while not signed in.
     */
    void unlockAchievement(int achievementId, String fallbackString) {
        if (isSignedIn()) {
            Games.Achievements.unlock(mGoogleApiClient, getString(achievementId));
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);

        // Only the sign-in result is handled; resetting the flag lets later failures be resolved
        // again, and a non-OK result leaves the client unconnected until the next onStart.
        if (requestCode == RC_SIGN_IN) {
            mResolvingConnectionFailure = false;
            if (responseCode == RESULT_OK) {
                mGoogleApiClient.connect();
            }
        }
    }
    AccomplishmentsOutbox mOutbox = new AccomplishmentsOutbox();

    /**
     * Offline, the outbox is persisted unchanged; online, each pending achievement is unlocked and
     * its flag cleared.
     */
    void pushAccomplishments() {
        if (!isSignedIn()) {
            // can't push to the cloud, so save locally
            mOutbox.saveLocal(this);
            return;
        }
        if (mOutbox.mRookieAchievement) {
            Games.Achievements.unlock(mGoogleApiClient, getString(R.string.achievement_rookie));
            mOutbox.mRookieAchievement = false;
        }
        if (mOutbox.mNoviceAchievement) {
            Games.Achievements.unlock(mGoogleApiClient, getString(R.string.achievement_novice));
            mOutbox.mNoviceAchievement = false;
        }
        if (mOutbox.mSuperiorAchievement) {
            Games.Achievements.unlock(mGoogleApiClient, getString(R.string.achievement_superior));
            mOutbox.mSuperiorAchievement = false;
        }
        if (mOutbox.mMasterAchievement) {
            Games.Achievements.unlock(mGoogleApiClient, getString(R.string.achievement_master));
            mOutbox.mMasterAchievement = false;
        }
        if (mOutbox.mLegendaryAchievement) {
            Games.Achievements.unlock(mGoogleApiClient, getString(R.string.achievement_legendary));
            mOutbox.mLegendaryAchievement = false;
        }

        // Saving after clearing keeps already-sent unlocks from being pushed again when loadLocal
        // runs in a later onCreate.
        mOutbox.saveLocal(this);
    }

    /**
     * Start activity to show leaderboard
     */
    public void onShowLeaderboardsRequested() {
        if (isSignedIn()) {
            startActivityForResult(
                    Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient)
                    , RC_UNUSED);
        }
    }

    /**
     * The null check covers calls made before onCreate has built the client.
     */
    private boolean isSignedIn() {
        return (mGoogleApiClient != null && mGoogleApiClient.isConnected());
    }

    /**
     * Runs each time the menu returns to the foreground, such as after the game activity finishes,
     * so labels pick up newly unlocked levels.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setButtonText(R.id.levelsOriginalButton, 0);
        setButtonText(R.id.levelsMasSasquatchButton, 1);
        setButtonText(R.id.levelsSasIIIButton, 2);
        setButtonText(R.id.levelsMicrobanEasyButton, 3);
        setButtonText(R.id.levelsSasIVButton, 4);
        setButtonText(R.id.levels2Button, 5);
        setButtonText(R.id.levels3Button, 6);
        setButtonText(R.id.levels4Button, 7);
    }

    private void setButtonText(int buttonId, int levelSetIndex) {
        Button button = findViewById(buttonId);
        String buttonText = button.getText().toString();
        // Strips the " - x/y" suffix added by an earlier call so repeated onResume calls do not
        // stack suffixes; "Original - 3/10" becomes "Original". Any label text is cut at its first
        // hyphen.
        if (buttonText.contains("-")) buttonText = buttonText.split("-")[0].trim();

        SharedPreferences settings = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
        final String maxLevelNamePref = getMaxLevelPrefName(levelSetIndex);
        final int maxLevel = Math.min(settings.getInt(maxLevelNamePref, 1), SokobanLevels.levelMaps.get(levelSetIndex).length);
        int totalResolved = 0;
        // Sums completed levels over keys for indexes 0 to 99; a missing key reads 1 and adds 0.
        // Sets stored at 4 and 2 give 3 + 1 = 4.
        for(int k = 0; k < 100; k++) {
            String currentLevelNamePref = getMaxLevelPrefName(k);
            int currentLevel = settings.getInt(currentLevelNamePref, 1);
            totalResolved += (currentLevel - 1); // this gives count of all levels completed
        }
        // Each threshold is tested on its own, so a higher total also unlocks every lower
        // achievement; 60 unlocks novice and rookie. This runs once per button, eight times per
        // onResume.
        if (isSignedIn()) {
            if (totalResolved > 3000) { Games.Achievements.unlock(mGoogleApiClient, getString(R.string.achievement_legendary)); }
            if (totalResolved > 1000) { Games.Achievements.unlock(mGoogleApiClient, getString(R.string.achievement_master)); }
            if (totalResolved > 200) { Games.Achievements.unlock(mGoogleApiClient, getString(R.string.achievement_superior)); }
            if (totalResolved > 50) { Games.Achievements.unlock(mGoogleApiClient, getString(R.string.achievement_novice)); }
            if (totalResolved > 5) { Games.Achievements.unlock(mGoogleApiClient, getString(R.string.achievement_rookie)); }
            // Score is the total times 100 plus a random 0 to 99 from the truncated cast, so a
            // total of 60 submits between 6000 and 6099.
            Games.Leaderboards.submitScore(mGoogleApiClient, getString(R.string.leaderboard_sokoban), (totalResolved * 100) + ((int) (Math.random() * 100)));

        }

        // correct "Max Level" display to properly reflect the relative proportion of the levels achieved
        int availableLevels = SokobanLevels.levelMaps.get(levelSetIndex).length;
        int adjustedAvailableLevels;
        // The shown denominator is the next bucket above the reached level, capped by the set's
        // size: maxLevel 7 in a 90-map set shows 7/10, 30 shows 30/50, and a 8-map set at level 3
        // shows 3/8.
        if (maxLevel < 10) {
            adjustedAvailableLevels = Math.min(availableLevels, 10);
        } else if (maxLevel < 50) {
            adjustedAvailableLevels = Math.min(availableLevels, 50);
        } else if (maxLevel < 100) {
            adjustedAvailableLevels = Math.min(availableLevels, 100);
        } else if (maxLevel < 200) {
            adjustedAvailableLevels = Math.min(availableLevels, 200);
        } else if (maxLevel < 500) {
            adjustedAvailableLevels = Math.min(availableLevels, 500);
        } else {
            adjustedAvailableLevels = availableLevels;
        }
        button.setText(buttonText + " - " + maxLevel + "/" + adjustedAvailableLevels);
    }

    @Override
    public void onConnected(@Nullable Bundle connectionHint) {
        Log.d(TAG, "onConnected(): connected to Google APIs");

        // The current player can be null, which is only logged.
        Player p = Games.Players.getCurrentPlayer(mGoogleApiClient);
        if (p == null) {
            Log.w(TAG, "mGamesClient.getCurrentPlayer() is NULL!");
        } else {
            p.getDisplayName();
        }
        // Every connection, including reconnects after suspension, flushes the outbox.
        pushAccomplishments();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "onConnectionSuspended(): attempting to connect");
        // Reconnects at once on suspension; a failure then goes through onConnectionFailed.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart(): connecting");
        // Paired with the disconnect in onStop, so the connection lasts only while the activity is
        // visible.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop(): disconnecting");
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed(): attempting to resolve");
        // A resolution already in progress reports back through onActivityResult with RC_SIGN_IN,
        // so further failures until then are ignored.
        if (mResolvingConnectionFailure) {
            Log.d(TAG, "onConnectionFailed(): already resolving");
            return;
        }

        if (mAutoStartSignInFlow) {
            mAutoStartSignInFlow = false;
            mResolvingConnectionFailure = true;
            // resolveConnectionFailure returns false when no resolution could be started, and the
            // flag is cleared so a later failure is not blocked; after this first attempt,
            // failures are only logged.
            if (!BaseGameUtils.resolveConnectionFailure(this, mGoogleApiClient,
                    connectionResult, RC_SIGN_IN, getString(R.string.SignInFailed))) {
                mResolvingConnectionFailure = false;
            }
        }
    }

}
// vim: expandtab ts=4 sw=4
