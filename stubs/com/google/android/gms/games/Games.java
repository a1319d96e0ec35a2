/*
 * Stand-in for Play Games services' Games (not served here): the signed-in player, unlocked
 * achievements and best leaderboard scores, in memory. Nobody is signed in until a test sets one.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Games {
    public static final Object API = "Games.API";
    public static final Object SCOPE_GAMES = "games";

    public static final class Achievements {
        public static final Set<String> unlocked = new HashSet<>();

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
        }

        /**
         * The client argument is ignored here, so unlocks are recorded even when it is not
         * connected, unlike Play Games services, which need a connected client.
         */
        public static void unlock(GoogleApiClient client, String id) {
            unlocked.add(id);
        }
    }

    public static final class Leaderboards {
        public static final Map<String, Long> bestScores = new HashMap<>();

        public static Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
        }

        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            bestScores.put(leaderboardId, Math.max(score, bestScores.getOrDefault(leaderboardId, score)));
        }
    }

    public static final class Players {
        public static Player signedIn;

        public static Player getCurrentPlayer(GoogleApiClient client) {
            return client.isConnected() ? signedIn : null;
        }
    }
}
