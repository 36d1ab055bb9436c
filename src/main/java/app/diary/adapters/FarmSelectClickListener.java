/*
 * Stores the tapped farm as the select adapter's chosen farm, tells the listener captured when the
 * row was bound, and then calls notifyDataSetChanged so that all rows are bound again.
 */
package app.diary.adapters;

import android.view.View;

import com.caltalio.krishidiary.data.entity.Farm;

public class FarmSelectClickListener implements View.OnClickListener {
    public final FarmSelectAdapter.FarmViewHolder holder;
    public final Farm farm;
    public final FarmSelectAdapter.OnFarmSelectedListener listener;


    public FarmSelectClickListener(FarmSelectAdapter.FarmViewHolder holder, Farm farm, FarmSelectAdapter.OnFarmSelectedListener listener) {
        this.holder = holder;
        this.farm = farm;
        this.listener = listener;
    }


    @Override
    public void onClick(View v) {
        // The farm is stored before the listener runs, so the listener already sees the new value
        // in the adapter.
        holder.adapter.selectedFarm = farm;
        if (listener != null) {
            listener.onFarmSelected(farm);
        }
        holder.adapter.notifyDataSetChanged();
    }
}
