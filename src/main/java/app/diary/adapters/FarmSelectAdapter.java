/*
 * Lists farms for choosing one, each row showing a crop icon, the localized crop name and the farm
 * name. The farm whose id matches selectedFarm is drawn highlighted. Every row's tap is handed to
 * a FarmSelectClickListener built with the row's holder, its farm and the adapter's listener.
 */
package app.diary.adapters;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.main.UserPrefs;

import com.caltalio.krishidiary.R;
import com.caltalio.krishidiary.data.entity.Farm;

import common.util.AppUtils;

import java.util.List;

public class FarmSelectAdapter extends RecyclerView.Adapter<FarmSelectAdapter.FarmViewHolder> {

    public OnFarmSelectedListener listener = null;

    public Context context;
    public List<Farm> farms;
    /**
     * Highlighted farm, matched by id rather than by reference; null highlights no row.
     */
    public Farm selectedFarm;



    // Provide a suitable constructor (depends on the kind of dataset)
    public FarmSelectAdapter(Context context,
                      List<Farm> farm_list,
                      Farm selected_farm,
                      OnFarmSelectedListener listener) {
        this.context = context;
        this.farms = farm_list;
        this.selectedFarm = selected_farm;
        this.listener = listener;
    }

    // Create new views (invoked by the layout manager)
    @NonNull
    @Override
    public FarmViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent's context replaces the constructor's one for all later resource lookups.
        context = parent.getContext();
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_select_farm, parent, false);
        return new FarmViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull FarmViewHolder holder, int position) {
        FarmSelectAdapter.FarmViewHolder farmViewHolder = holder;
        final Farm farm = this.farms.get(position);
        final OnFarmSelectedListener listener = this.listener;

        farmViewHolder.cropName.setText(farm.getLocaleSpecificCrop(this.context));
        farmViewHolder.farmName.setText(farm.getName());
        // Crops without an entry in UserPrefs.cropIcons fall back to the default crop drawable, so
        // the button never keeps an icon from a recycled row.
        Integer icon_res = UserPrefs.cropIcons.get(farm.getCrop());
        if (icon_res!=null) {
            farmViewHolder.cropIcon.setImageDrawable(context.getResources().getDrawable(icon_res));
        } else {
            farmViewHolder.cropIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_crop_wheat_default));
        }


        //Select Farm: Change item background colour when that farm is selected
        if (this.selectedFarm != null && farm.getId().equals(this.selectedFarm.getId())) {
            // Selected row: primary outline, 8dp of elevation and primary text. Both branches set
            // the same four properties, so a recycled row never keeps another farm's styling;
            // farm.getId() must not be null for the comparison.
            farmViewHolder.cropIcon.setBackground(context.getResources().getDrawable(R.drawable.circle_back_outline_primary_64dp));
            // setElevation exists only from API 21, so older devices get no shadow.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                farmViewHolder.cropIcon.setElevation(AppUtils.dpToPx(8,farmViewHolder.cropIcon.getContext()));
            }

            farmViewHolder.cropName.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            farmViewHolder.farmName.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        } else {
            // Unselected row: transparent background, elevation reset to 0 and secondary text
            // color.
            farmViewHolder.cropIcon.setBackground(context.getResources().getDrawable(R.drawable.circle_back_transparent_64dp));
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                farmViewHolder.cropIcon.setElevation(0);
            }

            farmViewHolder.cropName.setTextColor(context.getResources().getColor(R.color.colorTextSecondary));
            farmViewHolder.farmName.setTextColor(context.getResources().getColor(R.color.colorTextSecondary));
        }

        // A new click handler per bind ties the tap to this position's farm rather than to
        // whatever farm the holder showed earlier.
        farmViewHolder.itemView.setOnClickListener(new FarmSelectClickListener(farmViewHolder, farm, listener));

    }

    // Return the size of the dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (this.farms != null) {
            return this.farms.size();
        } else {
            return 0;
        }

    }


    public class FarmViewHolder extends RecyclerView.ViewHolder {
        /**
         * Reference to the enclosing adapter that created this holder.
         */
        public final FarmSelectAdapter adapter = FarmSelectAdapter.this;
        public ImageButton cropIcon;
        public TextView cropName;
        public TextView farmName;

        public FarmViewHolder(@NonNull View itemView) {
            super(itemView);
            cropIcon = itemView.findViewById(R.id.item_ib_crop);
            cropName = itemView.findViewById(R.id.item_tv_farm_crop);
            farmName = itemView.findViewById(R.id.item_tv_farm_name);
        }
    }

    /**
     * Callback type passed to each row's click handler; it receives a Farm.
     */
    public interface OnFarmSelectedListener {
        void onFarmSelected(Farm f);
    }
}
