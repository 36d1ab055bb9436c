/*
 * Lists a farm's works with one extra row at the end. Work rows show the type's icon and
 * description. The last row shows a random quote and a dimmed work icon, swapped every two seconds
 * by its holder's quoteRotator on the adapter's single Handler, and opens AddWorkDialog for the
 * activity's selected farm and calendar when tapped. Every holder shares that Handler, so binding
 * the quote row first clears all pending callbacks, and a work row removes its own rotator. This
 * keeps the rotation tied to whichever holder shows the last row.
 */
package app.diary.adapters;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.main.UserPrefs;
import app.dialog.AddWorkDialog;

import com.caltalio.krishidiary.MainActivity;
import com.caltalio.krishidiary.MainActivity.MainActivityClickListener;
import com.caltalio.krishidiary.R;
import com.caltalio.krishidiary.data.entity.Farm;
import com.caltalio.krishidiary.data.entity.FarmWork;

import common.util.AppUtils;

import java.util.Calendar;
import java.util.List;
import java.util.Objects;

public class WorkAdapter extends RecyclerView.Adapter<WorkAdapter.WorkViewHolder> {

    public WorkListener listener = null;
    public Context context;
    public List<FarmWork> works;
    public Handler handler;

    public WorkAdapter(Context context, List<FarmWork> works, WorkListener listener) {
        this.context = context;
        this.works = null;
        this.listener = listener;
        // Handler() binds to the looper of the thread running the constructor, so the adapter must
        // be created on the UI thread for the rotator to touch views.
        this.handler = new Handler();
    }

    @NonNull
    @Override
    public WorkViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_diary_work, parent,false);
        return new WorkViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull WorkViewHolder holder, final int position) {
        WorkAdapter.WorkViewHolder workViewHolder = holder;
        // With 3 works, positions 0 to 2 are works and position 3 is the quote row; with a null
        // list, position 0 is the quote row.
        if (position == (getItemCount() - 1)) {
            final String[] quotes = this.context.getResources().getStringArray(R.array.quotes);
            int quoteNumber = AppUtils.randomInt(quotes.length);
            final String quote = quotes[quoteNumber];

            if (position == 0) {
                workViewHolder.separator.setVisibility(View.GONE);
            } else {
                workViewHolder.separator.setVisibility(View.VISIBLE);
            }

            workViewHolder.imageView.setVisibility(View.VISIBLE);
            // The icon is taken from UserPrefs.workIcons by an index from AppUtils.randomInt over
            // the map's size.
            workViewHolder.imageView.setImageResource((Integer)(UserPrefs.workIcons.values().toArray())[AppUtils.randomInt(UserPrefs.workIcons.size())]);
            // The 60 percent transparent filter dims the icon so this row looks different from
            // work entries.
            workViewHolder.imageView.setColorFilter(context.getResources().getColor(R.color.transparent_60));
            workViewHolder.textView.setText(quote);
            // Selecting the text view is what lets marquee text scroll.
            workViewHolder.textView.setSelected(true);
            // Clearing every pending callback first means only one rotator runs, even if a
            // different holder showed the quote row before.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(workViewHolder.quoteRotator, 2000);

            workViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (listener != null) {
                        // The listener must be a MainActivityClickListener, since it is cast
                        // without a check to reach the activity's selected farm and calendar.
                        MainActivityClickListener clickListener = (MainActivityClickListener) listener;
                        MainActivity activity = clickListener.activity;
                        Farm farm = activity.selectedFarm;
                        Calendar calendar = activity.selectedCalendar;
                        AddWorkDialog addWorkDialog = new AddWorkDialog();
                        Bundle bundle = new Bundle();
                        // Farm and calendar travel as Serializable arguments under the keys farm
                        // and calendar; the dialog is kept in activity.dialog and shown with its
                        // class name as tag.
                        bundle.putSerializable("farm", farm);
                        bundle.putSerializable("calendar", calendar);
                        addWorkDialog.setArguments(bundle);
                        activity.dialog = addWorkDialog;
                        activity.dialog.show(activity.getSupportFragmentManager(), activity.dialog.getClass().getSimpleName());
                    }
                }
            });
        } else {
            // Reached only when works is non-null, because a null list makes the quote row the
            // sole position.
            final FarmWork work = this.works.get(position);
            // A holder that showed the quote row stops its rotation.
            handler.removeCallbacks(workViewHolder.quoteRotator);

            if (position == 0) {
                workViewHolder.separator.setVisibility(View.GONE);
            } else {
                workViewHolder.separator.setVisibility(View.VISIBLE);
            }

            workViewHolder.imageView.setVisibility(View.VISIBLE);
            // The transparent filter undoes the dimming a recycled holder may carry from the quote
            // row.
            workViewHolder.imageView.setColorFilter(context.getResources().getColor(R.color.transparent));
            // Only a type found in UserPrefs.workIcons sets a new image; otherwise the view keeps
            // its current one.
            Integer icon_res = UserPrefs.workIcons.get(work.getType());
            if (icon_res!=null) {
                workViewHolder.imageView.setImageResource(icon_res);
            }
            workViewHolder.textView.setText(work.getDescription());
            // Stop marquee on all but last view
            workViewHolder.textView.setSelected(false);

            workViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Clicking a work entry only checks the listener's type
                    if (listener != null) {
                        Objects.requireNonNull((MainActivityClickListener) listener);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        if (this.works != null) {
            // The extra 1 is the quote row, so the list is never empty.
            return this.works.size() + 1;
        } else {
            return 1;
        }
    }

    public class WorkViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView textView;
        public View separator;
        public WorkViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.item_iv_work);
            textView = itemView.findViewById(R.id.item_tv_work);
            separator = itemView.findViewById(R.id.item_top_seperator);

        }

        /**
         * Each run picks another dimmed icon and reposts itself 2000 ms later, so it repeats until
         * removed from the handler.
         */
        public Runnable quoteRotator = new Runnable() {
            @Override
            public void run() {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource((Integer)(UserPrefs.workIcons.values().toArray())[AppUtils.randomInt(UserPrefs.workIcons.size())]);
                imageView.setColorFilter(context.getResources().getColor(R.color.transparent_60));
                handler.postDelayed(this, 2000);
            }
        };
    }

    /**
     * Marker type with no methods; the click handlers cast it to MainActivityClickListener.
     */
    public interface WorkListener {}
}
