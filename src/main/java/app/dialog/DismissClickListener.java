/*
 * Closes the given `NotificationDialog` when the view it is attached to is clicked.
 */
package app.dialog;

import android.view.View;

public final class DismissClickListener implements View.OnClickListener {

    public final NotificationDialog dialog;

    public DismissClickListener(NotificationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
