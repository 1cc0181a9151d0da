/*
 * Checks that GoogleSignInStore reads the default account from the sign-in preferences: null when
 * nothing is stored, then the account that the default key names.
 */
package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;


import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GoogleSignInStoreTest {

    @Test
    public void defaultAccountIsTheStoredOneAndNullWhenNoneIsStored() {
        Context context = RuntimeEnvironment.getApplication();
        GoogleSignInStore store = GoogleSignInStore.getInstance(context);
        // The Robolectric application starts each test with empty preferences, so no account is
        // stored yet.
        assertNull(store.getDefaultAccount());

        // The default key names 117, and a second account 118 sits beside it, so only a lookup
        // through that key gives the asserted id and email.
        context.getSharedPreferences("com.google.android.gms.signin", 0).edit()
                .putString("defaultGoogleSignInAccount", "117")
                .putString("googleSignInAccount:117", "{\"id\":\"117\",\"email\":\"rider@example.com\"}")
                .putString("googleSignInAccount:118", "{\"id\":\"118\",\"email\":\"other@example.com\"}")
                .commit();
        // This is the same store instance that returned null above, so it must read the
        // preferences on each call rather than keep the earlier result.
        GoogleSignInAccount account = store.getDefaultAccount();
        assertEquals("117", account.getId());
        assertEquals("rider@example.com", account.getEmail());
    }
}
