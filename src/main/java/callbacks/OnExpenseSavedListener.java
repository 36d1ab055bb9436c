package callbacks;

import com.caltalio.krishidiary.data.entity.Farm;

/**
 * Implemented by a screen hosting AddExpenseDialogFragment; told after an expense of the farm was
 * added or updated.
 */
public interface OnExpenseSavedListener {
    /**
     * The farm the saved expense belongs to. MainActivity ignores null.
     */
    void onExpenseSaved(Farm farm);
}
