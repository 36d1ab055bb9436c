/*
 * Confirms a delete by marking the fragment's expense deleted, saving that through the fragment's
 * DAO, then closing both dialogs.
 */
package app.dialog;

import android.content.DialogInterface;

import app.data.dao.FarmExpenseDaoImpl;

public class DeleteConfirmListener implements DialogInterface.OnClickListener {
    public final AddExpenseDialogFragment dialog;

    public DeleteConfirmListener(AddExpenseDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The expense is flagged and updated rather than removed, and its edit time is refreshed
        // with the flag.
        if (dialog.expense != null) {
            dialog.expense.setDeleted(1);
            dialog.expense.setEditTime(System.currentTimeMillis());

            ((FarmExpenseDaoImpl) dialog.expenseDao).update(dialog.expense);
        }
        dialogInterface.dismiss();
        dialog.dismiss();
    }
}
