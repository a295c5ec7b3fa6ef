/*
 * Singleton dialog click listener that passes the dialog and the pressed button index to
 * QAMenuCallingActivity.crashOnPurpose.
 */
package com.zalvino.nobelapp.activities.settings;

import android.content.DialogInterface;

public final class QAMenuDialogListener implements DialogInterface.OnClickListener {

    public static final QAMenuDialogListener INSTANCE = new QAMenuDialogListener();

    private QAMenuDialogListener() { }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        QAMenuCallingActivity.crashOnPurpose(dialog, which);
        // If that call returns, `throw null` raises a NullPointerException.
        throw null;
    }
}
