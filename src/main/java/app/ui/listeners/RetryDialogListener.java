/*
 * Handles a dialog button by dismissing the dialog and then calling pullFarmData on the verify
 * activity.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.caltalio.krishidiary.activities.VerifyActivity;

public class RetryDialogListener implements DialogInterface.OnClickListener {
    public final VerifyActivity activity;


    public RetryDialogListener(VerifyActivity activity) {this.activity = activity;}

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
        activity.pullFarmData();
    }
}
