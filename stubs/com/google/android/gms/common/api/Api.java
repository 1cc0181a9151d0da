// Stand-in for Google Play services' client API token (com.google.android.gms.common.api.Api): names an API
// (LocationServices.API) that a GoogleApiClient is built with.
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }
}
