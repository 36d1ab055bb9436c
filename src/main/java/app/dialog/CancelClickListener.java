/*
 * Closes the delete confirmation without changing the expense.
 */
package app.dialog;

import android.content.DialogInterface;

public class CancelClickListener implements DialogInterface.OnClickListener {

    public CancelClickListener(AddExpenseDialogFragment dialog) {

    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Only the confirmation dialog closes; the expense dialog stays open.
        dialogInterface.dismiss();
    }
}
