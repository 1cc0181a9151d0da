/*
 * Reads the signed-in Google account from a private SharedPreferences file through one shared
 * instance. getDefaultAccount first reads a stored id under a fixed key. It then reads the JSON
 * stored under that id's composite key and parses it into an account. It returns null when the id
 * is empty, the JSON is absent or parsing fails. A static lock guards lazy creation of the
 * instance, and a per-instance lock guards each preference read.
 */
package app.auth;

import androidx.core.util.Preconditions;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

public class GoogleSignInStore {
    private static GoogleSignInStore instance;
    private static final Lock instanceLock = new ReentrantLock();
    private final SharedPreferences prefs;
    private final Lock lock = new ReentrantLock();

    public static GoogleSignInStore getInstance(Context context) {
        // A null context throws here, before the lock is taken.
        Preconditions.checkNotNull(context);
        instanceLock.lock();
        try {
            if (instance == null) {
                    // Keeps the application context rather than the caller's, so the long-lived
                    // instance does not hold on to an Activity.
                    instance = new GoogleSignInStore(context.getApplicationContext());
            }
            GoogleSignInStore store = instance;
            return store;
        } finally {
            instanceLock.unlock();
        }
    }

    private GoogleSignInStore(Context context) {
        this.prefs = context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }

    private static String makeKey(String prefix, String suffix) {
    	int l1=String.valueOf(prefix).length();
    	int l2=String.valueOf(suffix).length();
        // Capacity is the exact result length: prefix "googleSignInAccount" (19) plus ":" plus
        // suffix "abc" (3) gives 23, and a null part counts as "null", matching what append
        // writes.
        StringBuilder restrict = new StringBuilder(((l1+1)+l2));
        restrict.append(prefix).append(":").append(suffix);
        return restrict.toString();
    }

    private final GoogleSignInAccount readAccount(String guid) {
        if (TextUtils.isEmpty(guid)) {
            return null;
        }
        String jsonString = readString(makeKey("googleSignInAccount", guid));
        if (jsonString == null) {
            return null;
        }
        try {
            return GoogleSignInAccount.zab(jsonString);
        } catch (JSONException e) {
            return null;
        }
    }

    private final String readString(String key) {
        this.lock.lock();
        try {
            String string = this.prefs.getString(key, null);
            return string;
        } finally {
            this.lock.unlock();
        }
    }

    public GoogleSignInAccount getDefaultAccount() {
        return readAccount(readString("defaultGoogleSignInAccount"));
    }
}
