/*
 * Handles a dialog button by only dismissing its dialog; the constructor takes a MainActivity but
 * discards it.
 */
package app.main;

import android.content.DialogInterface;

import com.caltalio.krishidiary.MainActivity;

public class ExitDialogCancelListener implements DialogInterface.OnClickListener {
    public ExitDialogCancelListener(MainActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
