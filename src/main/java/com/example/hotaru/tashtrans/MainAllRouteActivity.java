/*
 * Entry screen that branches on AppPrefs.isSecurityOk. When the check is false, it switches to the
 * title layout and shows a CodeEntryFragment. When it is true, it starts the activity from
 * NextActivity.createIntent with NEW_TASK and CLEAR_TOP flags and finishes itself.
 */
package com.example.hotaru.tashtrans;

import app.api.AppPrefs;
import app.busstop.CodeEntryFragment;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class MainAllRouteActivity extends AppCompatActivity {


    protected Fragment createFragment() {
        return CodeEntryFragment.newInstance();
    }

    private void noop() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The second setContentView replaces the activity_main layout set just above, so
        // title_fragment_container exists before the transaction runs.
        if (!AppPrefs.isSecurityOk(this)) {
            setContentView(R.layout.activity_fragment_title);
            FragmentManager fm = getSupportFragmentManager();
            Fragment fragment = fm.findFragmentById(R.id.title_fragment_container);
            fragment = createFragment();
            fm.beginTransaction().replace(R.id.title_fragment_container, fragment).commit();
        }
        else {
            Intent intent = NextActivity.createIntent(this);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // finish removes this screen, so pressing back on the next screen does not return
            // here.
            finish();
        }

        noop();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {

    }

}
