/*
 * Abstract dialog button-click handler that adds no members of its own.
 */
package com.example.hotaru.tashtrans;

import android.content.DialogInterface;

abstract class DialogClickListener implements DialogInterface.OnClickListener{
}
