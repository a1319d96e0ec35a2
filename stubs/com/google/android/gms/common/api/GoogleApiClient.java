/*
 * Stand-in for Play services' GoogleApiClient (not served here): it connects while a player is
 * signed in (Games.Players.signedIn), and otherwise fails with a sign-in resolution.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final GoogleApiClient client = new GoogleApiClient();

        public Builder(Context context) { }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            client.callbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            client.failedListener = listener;
            return this;
        }

        public Builder addApi(Object api) { return this; }

        public Builder addScope(Object scope) { return this; }

        public GoogleApiClient build() { return client; }
    }

    private ConnectionCallbacks callbacks;
    private OnConnectionFailedListener failedListener;
    private boolean connected;

    /**
     * This stub calls onConnected or onConnectionFailed at once, inside connect(), whereas Play
     * services' client connects asynchronously and reports later.
     */
    public void connect() {
        connected = Games.Players.signedIn != null;
        if (connected) {
            callbacks.onConnected(null);
        } else {
            failedListener.onConnectionFailed(new ConnectionResult(new Intent("com.google.android.gms.SIGN_IN")));
        }
    }

    public void disconnect() { connected = false; }

    public boolean isConnected() { return connected; }
}
