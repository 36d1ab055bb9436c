/*
 * Handles a dialog button by starting AddUserActivity, with the held MainActivity as the intent's
 * context and launcher; the dialog and the button pressed are not used.
 */
package app.main;

import android.content.DialogInterface;
import android.content.Intent;

import com.caltalio.krishidiary.MainActivity;
import com.caltalio.krishidiary.activities.AddUserActivity;

public class AddUserClickListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public AddUserClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(activity, AddUserActivity.class);
        activity.startActivity(intent);
    }
}
