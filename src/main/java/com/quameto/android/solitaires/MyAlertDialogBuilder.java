/*
 * An AlertDialog builder that sets the given title only when it is not null, leaving the dialog
 * untitled otherwise.
 */
package com.quameto.android.solitaires;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public class MyAlertDialogBuilder extends AlertDialog.Builder {
    public MyAlertDialogBuilder(Context context, CharSequence title) {
        super(context);
        if (title != null) {
            setTitle(title);
        }
    }
}
