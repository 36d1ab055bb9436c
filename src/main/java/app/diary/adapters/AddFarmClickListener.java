/*
 * Handles a click on the farm list's last row by asking the adapter's listener to add a new farm,
 * and does nothing if no listener is set.
 */
package app.diary.adapters;

import android.view.View;

public class AddFarmClickListener implements View.OnClickListener {
    public final FarmListAdapter adapter;


    public AddFarmClickListener(FarmListAdapter adapter) {this.adapter = adapter;}

    @Override
    public void onClick(View v) {
        if (adapter.listener != null) {
            adapter.listener.addNewFarm();
        }
    }
}
