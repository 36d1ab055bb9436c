/*
 * Updates the crop adapter's shared selection list when a crop row is tapped, reports the change
 * to the listener captured at bind time, and then redraws the whole list.
 */
package app.diary.adapters;

import android.view.View;

import app.diary.adapters.CropListAdapter.CropSelectionListener;

import com.caltalio.krishidiary.data.models.CropDescriptor;

public class CropItemClickListener implements View.OnClickListener {
    public final CropListAdapter.CropViewHolder holder;
    public final CropDescriptor crop;
    public final CropSelectionListener listener;


    public CropItemClickListener(CropListAdapter.CropViewHolder holder, CropDescriptor crop, CropSelectionListener listener) {
        this.holder = holder;
        this.crop = crop;
        this.listener = listener;
    }


    @Override
    public void onClick(View v) {
        // In multi-select mode a tap toggles the name. For example, with [Rice] selected, tapping
        // Rice leaves [] and tapping Wheat gives [Rice, Wheat].
        if (holder.adapter().multiSelect) {
            if (holder.adapter().selectedNames.contains(crop.getName())) {
                holder.adapter().selectedNames.remove(crop.getName());
            } else {
                holder.adapter().selectedNames.add(crop.getName());
            }
        } else {
            // In single-select mode, tapping the crop that is already selected keeps it selected,
            // and any other tap replaces the selection with this name alone.
            if (!holder.adapter().selectedNames.contains(crop.getName())) {
                holder.adapter().selectedNames.clear();
                holder.adapter().selectedNames.add(crop.getName());
            }
        }
        if (listener != null) {
            listener.onSelectChanged(holder.adapter().selectedNames);
            listener.onCropSelected(crop.getName());
        }
        // Rebinds every row so that each holder's bindItem recomputes its highlight from the
        // changed selection.
        holder.adapter().notifyDataSetChanged();
    }
}
