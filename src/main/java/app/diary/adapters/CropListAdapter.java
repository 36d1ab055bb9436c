/*
 * Builds a searchable, selectable list of crops for a RecyclerView from string-array resources.
 * The constructor reads the crop names in the current locale and in English, Marathi, Hindi and
 * Punjabi, then makes one descriptor per index with a combined search key. filter narrows
 * filteredCrops, and rows are drawn from that list. The selection lives in selectedNames, which
 * the holders share; CropItemClickListener changes it and calls notifyDataSetChanged so bindItem
 * re-highlights the rows.
 */
package app.diary.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caltalio.krishidiary.R;
import com.caltalio.krishidiary.data.models.CropDescriptor;

import app.main.UserPrefs;
import common.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class CropListAdapter extends RecyclerView.Adapter {
    /**
     * Replaced by the parent's context whenever a row view is created, and the holders load
     * resources through it.
     */
    public Context context;
    /**
     * allCrops holds every crop in resource order. filteredCrops is the visible subset, and filter
     * clears and refills it in place.
     */
    public ArrayList<CropDescriptor> allCrops, filteredCrops;
    /**
     * Holds display names in the current locale, not English names. While multiSelect is false it
     * holds at most one entry.
     */
    public ArrayList<String> selectedNames;


    public CropSelectionListener selectionListener = null;
    /**
     * When true, a tap toggles a crop in the selection; when false, a tap replaces the selection.
     */
    public boolean multiSelect = false;


    /**
     * A null or empty selectedName starts the list with nothing selected.
     */
    public CropListAdapter(Context context, String selectedName, boolean multiSelect, CropSelectionListener selectionListener) {
        this.context = context;
        this.multiSelect = multiSelect;

        this.selectionListener = selectionListener;

        // The five name arrays and the key array are read by the same index, so each must list the
        // crops in the same order and have at least as many entries as cropNames.
        String[] cropNames = context.getResources().getStringArray(R.array.crops_list);
        // createConfigurationContext gives a context whose resources resolve in the given locale,
        // without changing the locale of the context passed in.
        String[] cropsEn = context.createConfigurationContext(AppUtils.getEnglishConfiguration(context)).getResources()
                .getStringArray(R.array.crops_list);
        String[] cropsMr = context.createConfigurationContext(AppUtils.getLocaleConfiguration(context, "mr")).getResources()
                .getStringArray(R.array.crops_list);
        String[] cropsHi = context.createConfigurationContext(AppUtils.getLocaleConfiguration(context, "hi")).getResources()
                .getStringArray(R.array.crops_list);
        String[] cropsPa = context.createConfigurationContext(AppUtils.getLocaleConfiguration(context, "pa")).getResources()
                .getStringArray(R.array.crops_list);
        String[] keys = context.getResources().getStringArray(R.array.crop_search_keys);
        allCrops = new ArrayList<>();
        // The search key joins the crop's names in all supported languages
        for (int i = 0; i < cropNames.length; i++) {
            String key = keys[i] + " " + cropsEn[i] + " " + cropsMr[i] + " " + cropsHi[i] + " "
                    + cropsPa[i];
            // The descriptor keeps the current-locale name for display and selection, the English
            // name for the icon lookup, and the joined key for search.
            allCrops.add(new CropDescriptor(cropNames[i], cropsEn[i], key));
        }
        filteredCrops = new ArrayList<>();
        filteredCrops.addAll(allCrops);

        this.selectedNames = new ArrayList<>();
        if (selectedName != null && !selectedName.equals("")) {
            this.selectedNames.add(selectedName);
        }
    }


    /**
     * Matches with a case-insensitive substring test on the joined key, so typing a crop's name in
     * any listed language, or its key, finds it. An empty query restores the full list, and the
     * query must not be null. For example, "WH" becomes "wh" and keeps every crop whose key
     * contains "wh".
     */
    @SuppressLint("NotifyDataSetChanged")
    public void filter(String s) {
        filteredCrops.clear();
        if (s.isEmpty()) {
            filteredCrops.addAll(allCrops);
        } else {
            s = s.toLowerCase();
            for (CropDescriptor descriptor : allCrops) {
                if (descriptor.getSearchKey().toLowerCase().contains(s)) {
                    filteredCrops.add(descriptor);
                }
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Returns 0 if filteredCrops has been set to null.
        return filteredCrops != null ? filteredCrops.size() : 0;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Refreshes the shared context from the parent so that bindItem loads drawables with the
        // RecyclerView's context.
        context = parent.getContext();

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_select_crop, parent, false);
        return new CropViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // All rows use the same holder type, so the cast holds for every holder this adapter
        // creates.
        CropViewHolder cropViewHolder = (CropViewHolder) holder;
        CropDescriptor descriptor = filteredCrops.get(position);
        CropSelectionListener listener = selectionListener;

        cropViewHolder.bindItem(descriptor, listener);
    }



    /**
     * An inner class, so it can reach the adapter's context, selectedNames and selection state.
     */
    public class CropViewHolder extends RecyclerView.ViewHolder {
        public static final int ITEM_TYPE = 0;

        public LinearLayout container;
        public ImageButton cropIcon;
        public TextView cropName;

        public CropViewHolder(@NonNull View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.item_container);
            cropIcon = itemView.findViewById(R.id.item_ib_crop);
            cropName = itemView.findViewById(R.id.item_tv_crop);
        }


        /**
         * Picks the icon by English name, so the lookup in UserPrefs.cropIcons works in any
         * display language, and falls back to the default wheat drawable for unmapped crops. The
         * highlight and the click listener are set again on every bind because holders are
         * recycled.
         */
        void bindItem(CropDescriptor crop, CropSelectionListener listener) {
            Integer resourceId = UserPrefs.cropIcons.get(crop.getEnglishName());
            if (resourceId != null) {
                cropIcon.setImageDrawable(context.getResources().getDrawable(resourceId));
            } else {
                cropIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_crop_wheat_default));
            }
            cropName.setText(crop.getName());

            if (selectedNames.contains(crop.getName())) {
                container.setBackground(context.getResources().getDrawable(R.drawable.rounded_back_rect_primary_trans));
            } else {
                // Clearing the background stops a recycled holder from keeping a previous row's
                // highlight.
                container.setBackground(null);
            }

            itemView.setOnClickListener(new CropItemClickListener(this, crop, listener));
        }

        /**
         * Lets CropItemClickListener reach the enclosing adapter's selection state.
         */
        CropListAdapter adapter() {
            return CropListAdapter.this;
        }
    }


    /**
     * onSelectChanged receives the live selection list owned by the adapter, not a copy; then
     * onCropSelected gets the tapped crop's name.
     */
    public interface CropSelectionListener {
        void onCropSelected(String crop);

        void onSelectChanged(List<String> selectedNames);
    }
}
