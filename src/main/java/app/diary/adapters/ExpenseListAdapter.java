/*
 * Shows a diary's expenses in a RecyclerView with two extra rows: a total row at position 0 and a
 * quote row at the end, with the expenses in between. onBindViewHolder maps each position to a row
 * role, and bindItem styles the shared layout for that role and attaches a matching click listener
 * that reports through the adapter's ExpenseListener. The quote row also starts a repeating task
 * on the adapter's Handler that shows a random expense icon every two seconds. Every bind first
 * cancels the holder's pending task.
 */
package app.diary.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caltalio.krishidiary.R;
import com.caltalio.krishidiary.data.entity.FarmExpense;

import app.main.UserPrefs;
import common.util.AppUtils;

import java.util.List;
import java.util.Locale;
import java.util.Random;

public class ExpenseListAdapter extends RecyclerView.Adapter {
    /**
     * Overwritten with the parent's context when rows are created, and bindItem reads its
     * resources through it.
     */
    public Context context;
    /**
     * Rows 1 to size map to expenses.get(position - 1). When this is null, only the total row and
     * the quote row appear.
     */
    public List<FarmExpense> expenses;
    /**
     * Created with no Looper argument, so it runs the icon rotation on the thread that constructs
     * the adapter. That thread must have a Looper, which is normally the main thread.
     */
    public Handler handler;

    /**
     * Shown as an absolute value on the total row and passed to showTotalExpenses. Its sign only
     * picks the color: positive uses the accent color, and zero or negative uses the primary
     * color.
     */
    public int total;


    public ExpenseListAdapter(@NonNull Context context, List<FarmExpense> expenses, ExpenseListener listener) {
        this.context = context;
        // The passed list is not kept here
        this.expenses = null;
        // May be null, because every click listener checks it before calling.
        this.listener = listener;

        handler = new Handler();
    }


    @Override
    public int getItemCount() {
        // Adds two rows for the total and the quote. For example, 3 expenses give 5 rows, with the
        // expenses at positions 1 to 3, and a null list gives 2 rows.
        return expenses != null ? expenses.size() + 2 : 2;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_diary_expense,
                parent, false);
        // All rows share one layout and one holder type, and bindItem decides the role from the
        // position.
        return new ExpenseViewHolder(itemView, null);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ExpenseViewHolder holder1 = (ExpenseViewHolder) holder;

        // The last row shows a random quote, the first row the total
        if (position == getItemCount() - 1) {
            // A new quote is picked each time the last row is bound, so the text can change when
            // the row scrolls back into view.
            String[] quotes = context.getResources().getStringArray(R.array.quotes);
            Random random = new Random();
            String randomQuote = quotes[AppUtils.randomInt(quotes.length)];
            holder1.bindItem(randomQuote, null, 0, EXTRA_TYPE, position);
        } else if (position == 0) {
            // Reads the adapter's current total, so a new total shows only after row 0 is bound
            // again.
            holder1.bindItem(context.getString(R.string.total), null, total, TOTAL_TYPE, position);
        } else {
            // Subtracts one because position 0 is the total row.
            holder1.bindItem(null, expenses.get(position - 1), 0, EXPENSE_TYPE, position);
        }
    }


    /**
     * One holder type serves all three row roles, so bindItem sets every view property it uses
     * again for each role.
     */
    public class ExpenseViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView titleView, amountView;
        public View separator;

        // Shows a different random expense icon every two seconds
        public Runnable blinkRunnable = new Runnable() {
            @Override
            public void run() {
                iconView.setVisibility(View.VISIBLE);
                // Picks a random value from the icon map, so UserPrefs.expenseIcons must not be
                // empty.
                iconView.setImageResource((Integer) UserPrefs.expenseIcons.values().toArray()[AppUtils.randomInt(UserPrefs.expenseIcons.size())]);
                iconView.setColorFilter(adapter().context.getResources().getColor(R.color.transparent_60));
                // Posting itself again keeps the rotation going until a later bindItem removes it.
                adapter().handler.postDelayed(blinkRunnable, 2000);
            }
        };

        public ExpenseViewHolder(@NonNull View itemView, AddExpenseClickListener addExpenseClickListener) {
            super(itemView);

            iconView = itemView.findViewById(R.id.item_iv_expense);
            titleView = itemView.findViewById(R.id.item_tv_expense);
            amountView = itemView.findViewById(R.id.item_tv_amount);
            separator = itemView.findViewById(R.id.item_top_seperator);
        }


        /**
         * title is used only by the quote row, expense only by expense rows, and total only by the
         * total row. position only controls the top separator, which is hidden on row 0.
         */
        void bindItem(String title, FarmExpense expense, int total, int type, int position) {
            View.OnClickListener listener;
            if (position == 0) {
                separator.setVisibility(View.GONE);
            } else {
                separator.setVisibility(View.VISIBLE);
            }

            // A holder that showed the quote row stops its rotation; the quote row starts it again.
            adapter().handler.removeCallbacks(blinkRunnable);
            switch (type) {
                case TOTAL_TYPE: {
                    // INVISIBLE hides the icon but keeps its space in the layout.
                    iconView.setVisibility(View.INVISIBLE);
                    iconView.setColorFilter(adapter().context.getResources().getColor(R.color.transparent));
                    titleView.setText(adapter().context.getString(R.string.total));
                    titleView.setTextSize(16f);
                    titleView.setTypeface(Typeface.DEFAULT_BOLD);
                    titleView.setSelected(false);
                    amountView.setVisibility(View.VISIBLE);
                    // Formatting with Locale.ENGLISH keeps ASCII digits whatever the app language,
                    // and default_amount_only must accept the integer passed here.
                    amountView.setText(String.format(Locale.ENGLISH,
                            adapter().context.getString(R.string.default_amount_only), Math.abs(total)));
                    amountView.setTextSize(16f);
                    amountView.setTypeface(Typeface.DEFAULT_BOLD);
                    // For example, a total of 500 shows "500" in the accent color, and a total of
                    // -500 shows "500" in the primary color.
                    amountView.setTextColor(total > 0 ? adapter().context.getResources().getColor(R.color.colorAccent)
                            : adapter().context.getResources().getColor(R.color.colorPrimary));

                    // TotalClickListener reads the total when the row is clicked, not when it is
                    // bound.
                    listener = new TotalClickListener(ExpenseListAdapter.this);
                    break;
                }
                case EXPENSE_TYPE: {
                    Integer resourceId = UserPrefs.expenseIcons.get(expense.getType());
                    if (resourceId != null) {
                        iconView.setImageResource(resourceId);
                    }
                    iconView.setVisibility(View.VISIBLE);
                    iconView.setColorFilter(adapter().context.getResources().getColor(R.color.transparent));
                    // An empty description falls back to a string resource whose name equals the
                    // expense type, looked up by name at runtime. getDescription must not return
                    // null.
                    titleView.setText(expense.getDescription().equals("") ? adapter().context.getString(adapter().context.getResources().getIdentifier(expense.getType(), "string", adapter().context.getPackageName())) : expense.getDescription());
                    titleView.setTextSize(14f);
                    titleView.setTypeface(Typeface.DEFAULT);
                    titleView.setSelected(false);
                    amountView.setVisibility(View.VISIBLE);
                    amountView.setText(String.format(Locale.ENGLISH,
                            adapter().context.getString(R.string.default_amount_only), expense.getAmount()));
                    amountView.setTextSize(14f);
                    amountView.setTypeface(Typeface.DEFAULT);
                    // Sales, whose type equals the key_sale string, use the primary color; every
                    // other type uses the accent color.
                    amountView.setTextColor(expense.getType().equals(adapter().context.getString(R.string.key_sale))
                            ? adapter().context.getResources().getColor(R.color.colorPrimary)
                            : adapter().context.getResources().getColor(R.color.colorAccent));

                    listener = new ExpenseClickListener(ExpenseListAdapter.this, expense);
                    break;
                }

                case EXTRA_TYPE: {
                    iconView.setVisibility(View.VISIBLE);
                    iconView.setImageResource((Integer) UserPrefs.expenseIcons.values().toArray()[AppUtils.randomInt(UserPrefs.expenseIcons.size())]);
                    iconView.setColorFilter(adapter().context.getResources().getColor(R.color.transparent_60));
                    titleView.setText(title);
                    titleView.setTextSize(14f);
                    titleView.setTypeface(Typeface.DEFAULT);
                    titleView.setSelected(true);
                    amountView.setVisibility(View.GONE);

                    // Clears everything pending on the shared handler, including another holder's
                    // rotation, before scheduling this holder's own task.
                    adapter().handler.removeCallbacksAndMessages(null);
                    adapter().handler.postDelayed(blinkRunnable, 2000);

                    // Tapping the quote row asks the listener to add an expense.
                    listener = new AddExpenseClickListener(ExpenseListAdapter.this);
                    break;
                }
                // onBindViewHolder passes only the three known roles. This case leaves the row
                // with no click listener.
                default: {
                    listener = null;
                    break;
                }
            }
            // Setting the listener on every bind, null included, replaces whatever listener a
            // recycled view had.
            itemView.setOnClickListener(listener);
        }

        public ExpenseListAdapter adapter() {
            return ExpenseListAdapter.this;
        }
    }

    /**
     * These row roles are passed to bindItem and are not returned from getItemViewType, so every
     * row reports view type 0.
     */
    private static final int TOTAL_TYPE = 2;
    private static final int EXPENSE_TYPE = 3;
    private static final int EXTRA_TYPE = 4;


    /**
     * Row clicks call these callbacks: addExpense comes from the quote row, showExpenseDetails
     * from an expense row, and showTotalExpenses from the total row.
     */
    public interface ExpenseListener {
        void addExpense();

        void showExpenseDetails(FarmExpense expense);

        void showTotalExpenses(int total);
    }

    public ExpenseListener listener = null;
}
