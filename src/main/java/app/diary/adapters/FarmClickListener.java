/*
 * Reports the farm bound to a farm row to the adapter's listener when that row is clicked, and
 * ignores the click if no listener is set.
 */
package app.diary.adapters;

import android.view.View;

import com.caltalio.krishidiary.data.entity.Farm;

public class FarmClickListener implements View.OnClickListener {
    public final FarmListAdapter adapter;
    public final Farm farm;


    public FarmClickListener(FarmListAdapter adapter, Farm farm) {
        this.adapter = adapter;
        this.farm = farm;
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener != null) {
            adapter.listener.farmSelected(farm);
        }
    }
}
