// Stand-in for Google Play services' availability check (com.google.android.gms.common.GooglePlayServicesUtil):
// the stand-in services are always there, so the check reports ConnectionResult.SUCCESS (0). Only the members
// the app calls.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        // Always 0 (SUCCESS) here; Play services checks the device.
        return 0;
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode,
                                        DialogInterface.OnCancelListener cancelListener) {
        if (errorCode == 0) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services: " + errorCode)
                .setOnCancelListener(cancelListener)
                .create();
    }
}
