/*
 * Lists farms in a RecyclerView, followed by one extra row with an add-farm button.
 * onBindViewHolder passes the last position to bindItem with a null farm and every other position
 * with its farm. bindItem switches the shared layout between the two looks and attaches either
 * FarmClickListener or AddFarmClickListener. Both report through the adapter's FarmListener, and
 * the add button forwards its tap to the row view, so it reaches the same listener.
 */
package app.diary.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caltalio.krishidiary.R;
import com.caltalio.krishidiary.data.entity.Farm;

import app.main.UserPrefs;

import java.util.List;

public class FarmListAdapter extends RecyclerView.Adapter {
    /**
     * Replaced by the parent's context whenever a row view is inflated, and bindItem loads
     * resources through it.
     */
    public Context context;
    /**
     * Held by reference, so changes to the list show only after a notify call. When null, only the
     * add row appears.
     */
    public List<Farm> farms;


    public FarmListAdapter(Context context, List<Farm> farms, FarmListener listener) {
        this.context = context;
        this.farms = farms;
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        // Adds one row for the add-farm row. For example, 2 farms give 3 rows with row 2 as the
        // add row, and null gives 1 row.
        return farms != null ? farms.size() + 1 : 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_diary_farm,
                parent, false);
        return new FarmViewHolder(itemView, null);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FarmViewHolder farmViewHolder = (FarmViewHolder) holder;
        // The last row is the "add farm" row
        if (position == getItemCount() - 1) {
            farmViewHolder.bindItem(null, position);
        } else {
            farmViewHolder.bindItem(farms.get(position), position);
        }
    }


    /**
     * A single holder type serves both farm rows and the add row, so bindItem sets the visibility
     * of each view again for each role because holders are recycled.
     */
    public class FarmViewHolder extends RecyclerView.ViewHolder {
        /**
         * Hides the inherited itemView field of RecyclerView.ViewHolder and holds the same view,
         * assigned in the constructor.
         */
        public View itemView;

        public ImageView cropIcon;
        public TextView descriptionView, extraView;
        public Button addButton;

        public View separator;

        public FarmViewHolder(@NonNull View itemView, AddFarmClickListener addFarmClickListener) {
            super(itemView);

            this.itemView = itemView;

            cropIcon = itemView.findViewById(R.id.item_iv_farm_crop);
            descriptionView = itemView.findViewById(R.id.item_tv_farm_description);
            extraView = itemView.findViewById(R.id.item_tv_farm_extra);
            addButton = itemView.findViewById(R.id.item_btn_add_farm);
            separator = itemView.findViewById(R.id.item_top_seperator);

        }


        /**
         * Tests for the add row against the current item count rather than a null farm, so farm
         * must be non-null at every other position.
         */
        void bindItem(Farm farm, int position) {
            View.OnClickListener listener;
            if (position == getItemCount() - 1) {
                // Both branches hide the separator on row 0. With no farms, the add row is row 0
                // and has no separator.
                if (position == 0) {
                    separator.setVisibility(View.GONE);
                } else {
                    separator.setVisibility(View.VISIBLE);
                }
                cropIcon.setVisibility(View.INVISIBLE);
                cropIcon.setColorFilter(context.getResources().getColor(R.color.transparent));
                descriptionView.setVisibility(View.GONE);
                extraView.setVisibility(View.GONE);
                addButton.setVisibility(View.VISIBLE);
                // The button passes its tap to the row view, whose listener is set below, so a
                // button tap acts like a row tap.
                addButton.setOnClickListener(new AddFarmButtonClickListener(FarmViewHolder.this));

                listener = new AddFarmClickListener(FarmListAdapter.this);
            } else {
                if (position == 0) {
                    separator.setVisibility(View.GONE);
                } else {
                    separator.setVisibility(View.VISIBLE);
                }
                // Icons are looked up by the farm's stored crop value, with the wheat drawable as
                // a fallback.
                Integer resourceId = UserPrefs.cropIcons.get(farm.getCrop());
                if (resourceId != null) {
                    cropIcon.setImageDrawable(context.getResources().getDrawable(resourceId));
                } else {
                    cropIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_crop_wheat_default));
                }
                cropIcon.setVisibility(View.VISIBLE);
                cropIcon.setColorFilter(context.getResources().getColor(R.color.transparent));
                // The Farm model converts the crop, and below the area unit, into the current
                // language for display.
                String localeSpecificCrop = farm.getLocaleSpecificCrop(context);
                descriptionView.setVisibility(View.VISIBLE);
                // default_farm_description takes the farm name first and then the localized crop.
                descriptionView.setText(context.getString(R.string.default_farm_description, farm.getName(), localeSpecificCrop));
                descriptionView.setTextSize(14f);
                descriptionView.setTypeface(Typeface.DEFAULT);
                descriptionView.setSelected(false);
                extraView.setVisibility(View.VISIBLE);
                // Float.toString prints the area, so 2.5f gives "2.5" and 3f gives "3.0", followed
                // by the localized unit.
                extraView.setText(context.getString(R.string.default_farm_extra, Float.toString(farm.getArea()), farm.getLocaleSpecificAreaUnit(context)));
                extraView.setTextSize(14f);
                extraView.setTypeface(Typeface.DEFAULT);
                extraView.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                // Hidden so that a holder recycled from the add row does not show the button on a
                // farm row.
                addButton.setVisibility(View.GONE);

                listener = new FarmClickListener(FarmListAdapter.this, farm);
            }
            itemView.setOnClickListener(listener);
        }
    }


    /**
     * addNewFarm comes from the last row or its button, and farmSelected comes from any other row.
     */
    public interface FarmListener {
        void addNewFarm();

        void farmSelected(Farm farm);
    }

    /**
     * May stay null, in which case the click listeners do nothing.
     */
    public FarmListener listener = null;
}
