// Stand-in for Google Play services' sign-in (com.google.android.gms.auth.api.signin.GoogleSignInAccount): the
// signed-in Google account, read back from the JSON that Play services stores. Only the members the app calls.
package com.google.android.gms.auth.api.signin;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSignInAccount {
    private final String id;
    private final String email;

    private GoogleSignInAccount(String id, String email) {
        this.id = id;
        this.email = email;
    }

    // The real class's reader of its stored JSON form (an obfuscated member name in Play services).
    public static GoogleSignInAccount zab(String json) throws JSONException {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        JSONObject object = new JSONObject(json);
        return new GoogleSignInAccount(object.optString("id"), object.has("email") ? object.optString("email") : null);
    }

    public String getId() {
        return this.id;
    }

    public String getEmail() {
        return this.email;
    }
}
