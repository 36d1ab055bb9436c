/*
 * Handles a dialog button by dismissing the dialog and then passing the activity to
 * VerifyActivity.restartToSplash.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.caltalio.krishidiary.activities.VerifyActivity;

public class ExitDialogListener implements DialogInterface.OnClickListener {
    public final VerifyActivity activity;


    public ExitDialogListener(VerifyActivity activity) {this.activity = activity;}


    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
        VerifyActivity.restartToSplash(activity);
    }
}
