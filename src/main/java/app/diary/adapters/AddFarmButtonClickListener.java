/*
 * Passes a tap on the add-farm button to its row by clicking the row view, so the row's own
 * listener handles both.
 */
package app.diary.adapters;

import android.view.View;

public class AddFarmButtonClickListener implements View.OnClickListener {
    public final FarmListAdapter.FarmViewHolder holder;


    public AddFarmButtonClickListener(FarmListAdapter.FarmViewHolder holder) {this.holder = holder;}

    @Override
    public void onClick(View v) {
        holder.itemView.performClick();
    }
}
