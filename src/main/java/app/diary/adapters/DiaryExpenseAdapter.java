/*
 * Draws a date timeline of farm expenses: one row per entry of dates, each showing a small round
 * button per expense on that date, the day and month, and the net amount. groupExpensesByDate
 * builds the date-to-expenses map that onBindViewHolder reads, so the constructor and setData both
 * rebuild it before any binding. expandedPosition is shared by every row: tapping a row toggles it
 * and redraws the whole list. Collapsed rows stack their buttons with overlapping margins, and an
 * expanded row spaces them out. Tapping a button reports its expense through the listener when the
 * row holds one expense or is already expanded, and otherwise expands the row.
 */
package app.diary.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.main.UserPrefs;
import app.ui.listeners.TimelineExpenseListener;

import com.caltalio.krishidiary.R;
import com.caltalio.krishidiary.data.entity.FarmExpense;

import common.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class DiaryExpenseAdapter extends RecyclerView.Adapter<DiaryExpenseAdapter.ExpenseViewHolder> {

    public ExpenseListener listener = null;
    public Context context;
    public List<FarmExpense> expenses;
    public List<String> dates;

    /**
     * Position of the expanded row; Integer.MAX_VALUE means none, since no adapter position
     * reaches that value.
     */
    public int expandedPosition = Integer.MAX_VALUE;

    /**
     * Built by groupExpensesByDate; keys are expense date strings, and each list keeps its
     * expenses in the order they have in expenses.
     */
    public HashMap<String, List<FarmExpense>> expensesByDate;

    public DiaryExpenseAdapter(Context context, List<FarmExpense> expenses, List<String> dates, ExpenseListener listener) {
        this.context = context;
        this.expenses = expenses;
        this.dates = dates;
        this.listener = listener;
        groupExpensesByDate();
    }

    @NonNull
    @Override
    public ExpenseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent's context replaces the one given to the constructor and is used afterwards
        // for strings, colors and the dp conversion.
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_diary_timeline, parent,false);
        return new ExpenseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ExpenseViewHolder holder, final int position) {
        ExpenseViewHolder expenseViewHolder = holder;
        // Each entry of dates must be a key of expensesByDate, because l is used without a null
        // check and l.get(0) supplies the row's date label.
        List<FarmExpense> l = this.expensesByDate.get(this.dates.get(position));

        // The last row hides its trailing line so the timeline stops at the final date.
        if (position == (getItemCount()-1)) {
            expenseViewHolder.trailLine.setVisibility(View.INVISIBLE);
        } else {
            expenseViewHolder.trailLine.setVisibility(View.VISIBLE);
        }
        // Cleanup any stale views
        expenseViewHolder.extrasLayout.removeAllViews();
        int income = 0;
        for (int k=0; k < l.size(); k++) {
            FarmExpense e_k = l.get(k);
            income += e_k.getEffectiveAmount();

            ImageButton im_k = new ImageButton(expenseViewHolder.itemView.getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int lr_margin = 0;
            // Collapsed rows pull each button after the first 30dp to the left so they overlap; an
            // expanded row keeps every margin at 0.
            if (expandedPosition != position) {
                if (k == 0) {
                    lr_margin = 0;
                } else {
                    lr_margin = -30;
                }
            }
            // The dp value is converted to pixels for the current display, e.g. -30dp becomes
            // -60px at a density of 2.
            params.setMarginStart((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, lr_margin, context.getResources().getDisplayMetrics()));
            im_k.setLayoutParams(params);
            // Sale entries get a primary-color outline and every other type an accent one; the
            // type is compared with the localized key_sale string.
            if (e_k.getType().equals(this.context.getString(R.string.key_sale))) {
                im_k.setBackground(expenseViewHolder.itemView.getContext().getResources().getDrawable(R.drawable.circle_back_outline_primary_thin));
            } else {
                im_k.setBackground(expenseViewHolder.itemView.getContext().getResources().getDrawable(R.drawable.circle_back_outline_accent_thin));
            }

            im_k.setScaleX(0.8f);
            im_k.setScaleY(0.8f);

            // A type without an entry in UserPrefs.expenseIcons leaves the button showing only its
            // outline.
            Integer icon_res = UserPrefs.expenseIcons.get(e_k.getType());
            if (icon_res != null) {
                im_k.setImageResource(icon_res);
            }
            im_k.setOnClickListener(expenseViewHolder.clickListener);
            // The tags carry what the holder's shared clickListener needs: the expense, how many
            // expenses the row has, and the row's position.
            im_k.setTag(R.id.adp_farm_expense, e_k);
            im_k.setTag(R.id.adp_row_count, l.size());
            im_k.setTag(R.id.adp_row, position);
            expenseViewHolder.extrasLayout.addView(im_k);
        }
        // The label comes from the first expense of the group, parsed as yyyyMMdd and shown as day
        // over abbreviated month.
        long time = AppUtils.parseDate(l.get(0).getDate(), "yyyyMMdd", false);
        String date_k = AppUtils.formatDate(time, "dd\nMMM");
        expenseViewHolder.dateText.setText(date_k);

        expenseViewHolder.amountText.setVisibility(View.VISIBLE);
        // The total is shown without its sign, and the color tells the sign: amounts 500 and -800
        // give -300, shown as 300 in the primary color; only a total above zero uses the accent
        // color.
        expenseViewHolder.amountText.setText(String.format(Locale.ENGLISH, this.context.getString(R.string.rupees_placeholder_int), Math.abs(income)));
        if (income > 0) {
            expenseViewHolder.amountText.setTextColor(this.context.getResources().getColor(R.color.colorAccent));
        } else {
            expenseViewHolder.amountText.setTextColor(this.context.getResources().getColor(R.color.colorPrimary));
        }

        // Tapping the row expands it, or collapses it if it was already expanded;
        // notifyDataSetChanged rebinds every row, so the previously expanded one collapses too.
        expenseViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expandedPosition == position) {
                    expandedPosition = Integer.MAX_VALUE;
                } else {
                    expandedPosition = position;
                }
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        if (this.dates != null) {
            return this.dates.size();
        } else {
            return 0;
        }
    }

    /** Replaces the expenses and their dates, groups them again and redraws the list. */
    public void setData(List<FarmExpense> expenses, List<String> dates) {
        this.expenses = expenses;
        this.dates = dates;
        groupExpensesByDate();
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the map from scratch so earlier groups never carry over into new data; expenses
     * must not be null, and expenses sharing a date string end up in one list.
     */
    public final void groupExpensesByDate() {
        this.expensesByDate = new HashMap<String, List<FarmExpense>>();
        for (FarmExpense e_i : this.expenses) {
            if (this.expensesByDate.containsKey(e_i.getDate())) {
                List<FarmExpense> date_group = this.expensesByDate.get(e_i.getDate());
                date_group.add(e_i);
            } else {
                List<FarmExpense> exp = new ArrayList<>();
                exp.add(e_i);
                this.expensesByDate.put(e_i.getDate(), exp);
            }
        }
    }


    public class ExpenseViewHolder extends RecyclerView.ViewHolder {

        public TextView dateText;
        public TextView amountText;
        public LinearLayout extrasLayout;
        public View trailLine;
        public ExpenseViewHolder(@NonNull View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.item_date);
            amountText = itemView.findViewById(R.id.item_extra_text);
            extrasLayout = itemView.findViewById(R.id.item_extra_layout);
            View leadLine = itemView.findViewById(R.id.item_line_lead);
            trailLine = itemView.findViewById(R.id.item_line_trail);
        }

        /**
         * Shared by all buttons of a row. With several expenses, a tap on a collapsed row only
         * expands it, and a tap in the expanded row reports the expense. With a single expense,
         * the tap reports it and also toggles the row through performClick.
         */
        public View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int row_count = (int)view.getTag(R.id.adp_row_count);
                int row = (int)view.getTag(R.id.adp_row);
                if ((row_count > 1) && (row == expandedPosition)) {
                    ((TimelineExpenseListener)listener).onExpenseSelected((FarmExpense) view.getTag(R.id.adp_farm_expense));
                } else {
                    if (row_count <= 1) {
                        ((TimelineExpenseListener)listener).onExpenseSelected((FarmExpense) view.getTag(R.id.adp_farm_expense));
                    }
                    itemView.performClick();
                }
            }
        };
    }

    /**
     * Marker type with no methods; the click handler casts it to TimelineExpenseListener to report
     * a selection.
     */
    public interface ExpenseListener {}
}
