/*
 * Shows a dialog that adds a farm expense, edits it, or marks it deleted. `newInstance` packs a
 * farm, a calendar and an optional expense into the arguments, and `onViewCreated` reads them
 * back: a null expense means add mode, a non-null one means edit mode. Clicking a category icon
 * records its tag as the type and reveals the amount and description fields. OK then inserts or
 * updates through the expense DAO, notifies the host listener captured in `onAttach`, and
 * dismisses. When more than one farm exists, a horizontal farm list can replace the date and
 * expense rows until a farm is picked.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.dao.FarmDao;
import app.data.dao.FarmDaoImpl;
import app.data.dao.FarmExpenseDao;
import app.data.dao.FarmExpenseDaoImpl;
import app.diary.adapters.FarmSelectAdapter;
import app.sync.AnalyticsLogger;

import callbacks.OnExpenseSavedListener;

import common.util.AppUtils;

import com.caltalio.krishidiary.R;
import com.caltalio.krishidiary.data.DiaryDatabase;
import com.caltalio.krishidiary.data.entity.Farm;
import com.caltalio.krishidiary.data.entity.FarmExpense;

import java.util.Calendar;
import java.util.Locale;

/**
 * Dialog for adding, editing or deleting an expense of a farm.
 */
public class AddExpenseDialogFragment extends DialogFragment {

    public EditText descriptionEdit;
    public EditText amountEdit;
    public TextView deleteText;

    public LinearLayout dateLayout;
    public LinearLayout amountLayout;
    public LinearLayout buttonsLayout;
    public LinearLayout expenseTopLayout;
    public LinearLayout expenseBottomLayout;

    public ImageButton closeButton;
    public ImageButton cancelButton;
    public ImageButton okButton;
    /**
     * Stays null until a category icon is clicked; the OK handler refuses to save while it is
     * null.
     */
    public ImageButton selectedCategoryButton = null;

    public ImageButton sprayingButton;
    public ImageButton fertilizingButton;
    public ImageButton seedingButton;
    public ImageButton harvestingButton;
    public ImageButton wateringButton;
    public ImageButton labourButton;
    public ImageButton tractorWorkButton;
    public ImageButton machineWorkButton;
    public ImageButton electricityButton;
    public ImageButton othersButton;
    public ImageButton saleButton;

    public RecyclerView farmSelectorList;
    public LinearLayout farmSelectorLayout;
    public FarmSelectAdapter farmSelectorAdapter;
    public TextView farmDetailsText;
    public TextView dateText;

    /**
     * Holds the tag of the clicked category button and is stored as the expense type; comparing it
     * to the `key_sale` string decides the sign of the effective amount.
     */
    public String selectedType = "";
    /**
     * Filled from the arguments and read without null checks by the handlers and setup code, so a
     * farm and a calendar must always be passed; only the expense may be null.
     */
    public Farm farm;
    public Calendar calendar;
    public FarmExpense expense;

    /**
     * Set in `onAttach` when the host context implements the interface, and cleared again in
     * `onDetach`.
     */
    public OnExpenseSavedListener expenseSavedListener = null;

    public FarmDao farmDao;
    public FarmExpenseDao expenseDao;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // The DAOs are fetched here because the click handlers set up in onViewCreated use them.
        expenseDao = DiaryDatabase.getInstance(getContext()).farmExpenseDao();
        farmDao = DiaryDatabase.getInstance(getContext()).farmDao();
        // `requestFeature` only takes effect before content is set on the window, which is why it
        // runs here, before the inflated view is returned. Touch-outside and cancel are both
        // disabled, so only the buttons and the back key close the dialog.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().setCanceledOnTouchOutside(false);
            setCancelable(false);
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        }
        return inflater.inflate(R.layout.dialog_add_expense, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Once the dialog is showing, the width is set to the display width in pixels, replacing
        // the `MATCH_PARENT` width applied in `onCreateView`.
        Window window = getDialog().getWindow();
        if (window != null) {
            Point size = new Point();
            window.getWindowManager().getDefaultDisplay().getSize(size);
            double width = size.x * 1.00;
            // the dialog takes the full screen width
            window.setLayout((int) (width * 1.00), ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        closeButton = view.findViewById(R.id.ib_close);
        cancelButton = view.findViewById(R.id.btn_cancel);
        okButton = view.findViewById(R.id.btn_ok);

        descriptionEdit = view.findViewById(R.id.et_description);
        amountEdit = view.findViewById(R.id.et_amount);
        EditText advancePaid = view.findViewById(R.id.et_advance_paid);
        deleteText = view.findViewById(R.id.tv_delete);

        farmSelectorList = view.findViewById(R.id.rv_farm_selector);
        farmSelectorLayout = view.findViewById(R.id.ll_farm_selector);
        dateLayout = view.findViewById(R.id.ll_date);
        view.findViewById(R.id.ul_date);
        farmDetailsText = view.findViewById(R.id.tv_farm_details);
        dateText = view.findViewById(R.id.tv_date);
        descriptionLabel = view.findViewById(R.id.tv_description);
        amountLayout = view.findViewById(R.id.ll_amount);
        buttonsLayout = view.findViewById(R.id.ll_buttons);
        expenseTopLayout = view.findViewById(R.id.ll_expense_top);
        expenseBottomLayout = view.findViewById(R.id.ll_expense_bottom);

        sprayingButton = view.findViewById(R.id.ib_spraying);
        fertilizingButton = view.findViewById(R.id.ib_fertilizing);
        seedingButton = view.findViewById(R.id.ib_seeding);
        harvestingButton = view.findViewById(R.id.ib_harvesting);
        wateringButton = view.findViewById(R.id.ib_watering);
        labourButton = view.findViewById(R.id.ib_labour);
        tractorWorkButton = view.findViewById(R.id.ib_tractor_work);
        machineWorkButton = view.findViewById(R.id.ib_machine_work);
        electricityButton = view.findViewById(R.id.ib_electricity);
        othersButton = view.findViewById(R.id.ib_others);
        saleButton = view.findViewById(R.id.ib_sale);

        // The keys match those written by `newInstance`.
        Bundle args = getArguments();
        if (args != null) {
            farm = (Farm) args.getSerializable("farm");
            calendar = (Calendar) args.getSerializable("calendar");
            expense = (FarmExpense) args.getSerializable("expense");
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logEvent("add_expense_close");
                dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logEvent("expense_category_close");
                dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AnalyticsLogger.logEvent("expense_category_amount");
                AnalyticsLogger.logEvent("expense_category_description");
                AnalyticsLogger.logEvent("expense_category_done");

                // Only a chosen category is required. An empty amount is replaced with the
                // `default_zero` text so that the `parseInt` calls below have digits to read.
                boolean isValid = true;

                if (selectedCategoryButton == null) {
                    isValid = false;
                    Toast.makeText(getContext(), getString(R.string.toast_select_expense), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(amountEdit.getText().toString())) {
                    amountEdit.setText(getString(R.string.default_zero));
                }

                if (isValid) {
                    if (expense == null) {
                        expense = new FarmExpense();
                        // The id adds the current time in milliseconds to the farm id; for
                        // example, a clock reading of 1000 with farm id 7 gives 1007.
                        expense.setId(System.currentTimeMillis() + farm.getId());
                        expense.setFarmid(farm.getId());
                        expense.setCreateTime(System.currentTimeMillis());
                        expense.setDescription(descriptionEdit.getText().toString());
                        // The date is written as `yyyyMMdd` text, and only on insert; an edit
                        // keeps the expense's original date and create time.
                        expense.setDate(AppUtils.formatDate(calendar.getTimeInMillis(), "yyyyMMdd"));
                        expense.setType(selectedType);
                        expense.setAmount(Integer.parseInt(amountEdit.getText().toString()));

                        // A sale is stored with a negated effective amount, so an amount of 500
                        // becomes -500, while every other type keeps 500. This lets sales offset
                        // costs in totals built on the effective amount.
                        if (selectedType.equals(getString(R.string.key_sale))) {
                            expense.setEffectiveAmount(expense.getAmount() * -1);
                        } else {
                            expense.setEffectiveAmount(expense.getAmount());
                        }

                        expense.setEditTime(System.currentTimeMillis());
                        ((FarmExpenseDaoImpl) expenseDao).insert(expense);

                        Toast.makeText(getContext(), getString(R.string.toast_expense_added), Toast.LENGTH_SHORT).show();
                    } else {
                        //update
                        expense.setDescription(descriptionEdit.getText().toString());
                        // The update keeps the id, date and create time. The farm id is rewritten
                        // from the current farm, so choosing another farm in the selector moves
                        // the expense to that farm.
                        expense.setType(selectedType);
                        expense.setAmount(Integer.parseInt(amountEdit.getText().toString()));
                        expense.setFarmid(farm.getId());
                        if (selectedType.equals(getString(R.string.key_sale))) {
                            expense.setEffectiveAmount(expense.getAmount() * -1);
                        } else {
                            expense.setEffectiveAmount(expense.getAmount());
                        }
                        expense.setEditTime(System.currentTimeMillis());
                        ((FarmExpenseDaoImpl) expenseDao).update(expense);
                        Toast.makeText(getContext(), getString(R.string.toast_expense_updated), Toast.LENGTH_SHORT).show();
                    }
                    // The host receives the current farm after either write, and only then is the
                    // dialog dismissed.
                    if (expenseSavedListener != null) {
                        expenseSavedListener.onExpenseSaved(farm);
                    }
                    dismiss();
                }
            }
        });

        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete only acts in edit mode. The confirm button soft-deletes through
                // `DeleteConfirmListener`; cancel just closes the confirmation.
                if (expense != null) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage(getString(R.string.confirm_delete));
                    builder.setPositiveButton(getString(R.string.delete), new DeleteConfirmListener(AddExpenseDialogFragment.this));
                    builder.setNegativeButton(getString(R.string.cancel), new CancelClickListener(AddExpenseDialogFragment.this));
                    builder.show();
                }
            }
        });


        // One handler is shared by all eleven category buttons. The clicked view's tag becomes the
        // expense type, so every button must carry a tag.
        View.OnClickListener expenseIconClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.logEvent("add_expense_select_crop_expense");
                setExpenseFieldsVisibility(View.VISIBLE);

                selectedCategoryButton = (ImageButton) view;
                selectedType = selectedCategoryButton.getTag().toString();

                // All eleven buttons are reset before the clicked one is highlighted, so only one
                // appears selected at a time.
                resetButtonBackground(sprayingButton);
                resetButtonBackground(fertilizingButton);
                resetButtonBackground(seedingButton);
                resetButtonBackground(harvestingButton);
                resetButtonBackground(wateringButton);
                resetButtonBackground(labourButton);
                resetButtonBackground(tractorWorkButton);
                resetButtonBackground(machineWorkButton);
                resetButtonBackground(electricityButton);
                resetButtonBackground(othersButton);
                resetButtonBackground(saleButton);

                // The sale button gets a translucent outline, matching the translucent background
                // that `resetButtonBackground` gives it.
                view.setBackground(getResources().getDrawable(
                        view.getTag().toString().equals(getString(R.string.key_sale)) ?
                                R.drawable.circle_back_outline_primary_trans_64dp :
                                R.drawable.circle_back_outline_primary_64dp
                ));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view.setElevation(AppUtils.dpToPx(8.0F, view.getContext()));
                }
            }
        };

        sprayingButton.setOnClickListener(expenseIconClick);
        fertilizingButton.setOnClickListener(expenseIconClick);
        seedingButton.setOnClickListener(expenseIconClick);
        harvestingButton.setOnClickListener(expenseIconClick);
        wateringButton.setOnClickListener(expenseIconClick);
        labourButton.setOnClickListener(expenseIconClick);
        tractorWorkButton.setOnClickListener(expenseIconClick);
        machineWorkButton.setOnClickListener(expenseIconClick);
        electricityButton.setOnClickListener(expenseIconClick);
        othersButton.setOnClickListener(expenseIconClick);
        saleButton.setOnClickListener(expenseIconClick);

        // Picking a farm closes the list and updates the details text. In edit mode the stored
        // category is clicked again, because opening the list hid the expense fields and
        // `setFarmSelectorVisible(GONE)` does not bring them back.
        FarmSelectAdapter.OnFarmSelectedListener onFarmSelectedListener = new FarmSelectAdapter.OnFarmSelectedListener() {
            @Override
            public void onFarmSelected(Farm selectedFarm) {
                AnalyticsLogger.logEvent("add_expense_select_crop");
                farm = selectedFarm;

                farmDetailsText.setText(getString(
                        R.string.default_farm_description, farm.getName(), farm.getLocaleSpecificCrop(getContext())));
                setFarmSelectorVisible(View.GONE);
                if (expense != null) {
                    view.findViewWithTag(expense.getType()).performClick();
                }
            }
        };
        // The adapter is given every farm from the DAO.
        farmSelectorAdapter = new FarmSelectAdapter(getActivity(), ((FarmDaoImpl) farmDao).getAll(), null, onFarmSelectedListener);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        farmSelectorList.setLayoutManager(linearLayoutManager);
        farmSelectorList.setAdapter(farmSelectorAdapter);

        farmSelectorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFarmSelectorVisible(View.VISIBLE);
            }
        });

        // With zero or one farm the selector row cannot be tapped, and the details come from the
        // farm passed in the arguments.
        if (((FarmDaoImpl) farmDao).count() <= 1) {
            farmSelectorLayout.setClickable(false);
            setFarmSelectorVisible(View.GONE);
            farmDetailsText.setText(getString(R.string.default_farm_description,
                    farm.getName(), farm.getLocaleSpecificCrop(getContext())));
        } else {
            farmSelectorLayout.setClickable(true);
        }

        // The date label reads "today" for the current day; otherwise it shows a day and short
        // month from the calendar, such as "05 Mar".
        if (DateUtils.isToday(calendar.getTimeInMillis())) {
            dateText.setText(getString(R.string.today));
        } else {
            dateText.setText(AppUtils.formatDate(calendar.getTimeInMillis(), "dd MMM"));
        }

        // In edit mode, hiding the selector first and then clicking the button whose tag equals
        // the stored type selects that category and reveals the fields, including delete text,
        // before they are filled.
        if (expense != null) {
            setFarmSelectorVisible(View.GONE);
            view.findViewWithTag(expense.getType()).performClick();
            farmDetailsText.setText(getString(R.string.default_farm_description,
                    farm.getName(), farm.getLocaleSpecificCrop(getContext())));
            // `Locale.ENGLISH` keeps the digits ASCII, so `Integer.parseInt` can read the amount
            // back on save.
            amountEdit.setText(String.format(Locale.ENGLISH, "%d", expense.getAmount()));
            descriptionEdit.setText(expense.getDescription());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Overriding `onBackPressed` to call `dismiss` lets the back key close the dialog even
        // though `setCancelable(false)` was applied.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                dismiss();
            }
        };
    }

    /**
     * Passing a null expense opens the dialog in add mode; a non-null one opens it for editing
     * that expense.
     */
    public static AddExpenseDialogFragment newInstance(Farm farm, Calendar calendar, FarmExpense expense) {
        AddExpenseDialogFragment fragment = new AddExpenseDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("farm", farm);
        args.putSerializable("calendar", calendar);
        args.putSerializable("expense", expense);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts that do not implement `OnExpenseSavedListener` leave the listener null, and saves
        // then skip the notification.
        try {
            expenseSavedListener = (OnExpenseSavedListener) context;
        } catch (ClassCastException e) {
            // The hosting activity does not implement the listener interface
            expenseSavedListener = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        expenseSavedListener = null;
    }

    /**
     * Restores a category button's unselected look: the sale button gets a translucent primary
     * circle, the others a white one, and elevation drops to 0. The view must have a tag.
     */
    public final void resetButtonBackground(View view) {
        view.setBackground(getResources().getDrawable(view.getTag().toString().equals(getString(R.string.key_sale)) ?
                R.drawable.circle_back_primary_trans : R.drawable.circle_back_white));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setElevation(0);
        }
    }

    /**
     * Shows or hides the amount, description and OK/cancel rows together. The delete text is only
     * toggled in edit mode, so it stays hidden while adding.
     */
    public final void setExpenseFieldsVisibility(int visibility) {
        amountLayout.setVisibility(visibility);
        descriptionLabel.setVisibility(visibility);
        descriptionEdit.setVisibility(visibility);
        buttonsLayout.setVisibility(visibility);
        if (expense != null) {
            deleteText.setVisibility(visibility);
        }
    }

    /**
     * `VISIBLE` swaps the farm list in and hides the date, expense and input rows. `GONE` restores
     * the date and expense rows but not the input fields. Any other value changes nothing.
     */
    public final void setFarmSelectorVisible(int visibility) {
        if (visibility == View.VISIBLE) {
            farmSelectorList.setVisibility(View.VISIBLE);
            farmSelectorLayout.setVisibility(View.GONE);
            dateLayout.setVisibility(View.GONE);
            expenseTopLayout.setVisibility(View.GONE);
            expenseBottomLayout.setVisibility(View.GONE);
            setExpenseFieldsVisibility(View.GONE);
        } else if (visibility == View.GONE) {
            farmSelectorList.setVisibility(View.GONE);
            farmSelectorLayout.setVisibility(View.VISIBLE);
            dateLayout.setVisibility(View.VISIBLE);
            expenseTopLayout.setVisibility(View.VISIBLE);
            expenseBottomLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Assigned in `onViewCreated` and toggled together with the description field.
     */
    public TextView descriptionLabel;
}
