// Stand-in for Google Play services' client (com.google.android.gms.common.api.GoogleApiClient): keeps the
// context it was built with and whether it is connected, which fused location requires. Only the members
// the app calls.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {
    private final Context context;
    private boolean connected;

    private GoogleApiClient(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return this.context;
    }

    public boolean isConnected() {
        return this.connected;
    }

    /**
     * Connects at once; in Play services, connecting is asynchronous.
     */
    public void connect() {
        this.connected = true;
    }

    public void disconnect() {
        this.connected = false;
    }

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this.context);
        }
    }
}
