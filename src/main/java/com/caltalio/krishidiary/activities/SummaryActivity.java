/*
 * Shows a cost and profit summary for the farm passed in the intent, with amounts read from the
 * expense table of the Room database. onCreate binds the views, fills in the farm text and
 * computes a cost per unit. It then builds the horizontal farm picker, attaches the listener
 * classes, and fills every amount through updateExpenseAmounts. updateExpenseAmounts sets
 * totalFarmExpense and totalCost, and updateCostPerUnit divides totalCost by the expected yield,
 * so the cost per unit depends on the most recent updateExpenseAmounts run. Each listener receives
 * this activity and so can reach its public fields and methods.
 */
package com.caltalio.krishidiary.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.diary.adapters.FarmSelectAdapter;
import app.sync.AnalyticsLogger;
import app.data.dao.FarmDao;
import app.data.dao.FarmExpenseDao;
import app.data.dao.FarmExpenseDaoImpl;
import app.ui.listeners.LocaleBaseActivity;
import app.ui.listeners.SummaryExpenseClickListener;
import app.ui.listeners.SummaryFarmListener;
import app.ui.listeners.SummarySpinnerListener;
import app.ui.listeners.SummaryTextWatcher;
import app.ui.listeners.SummaryTimelineClickListener;

import com.caltalio.krishidiary.R;
import com.caltalio.krishidiary.data.DiaryDatabase;
import com.caltalio.krishidiary.data.entity.Farm;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.Locale;

public class SummaryActivity extends LocaleBaseActivity {
    public static final int DEFAULT_MODE = 0;
    // DB
    public FarmDao farmDao;
    /**
     * Must be a FarmExpenseDaoImpl at runtime, because updateExpenseAmounts casts it to reach its
     * database and its sum helpers.
     */
    public FarmExpenseDao expenseDao;
    // UI
    public Farm farm;
    public RecyclerView cropSelector;
    public FarmSelectAdapter cropAdapter;
    public ImageButton saleButton;
    public TextView saleAmount;
    public ImageButton sprayingButton;
    public TextView sprayingAmount;
    public ImageButton fertilizingButton;
    public TextView fertilizingAmount;
    public ImageButton seedingButton;
    public TextView seedingAmount;
    public ImageButton harvestingButton;
    public TextView harvestingAmount;
    public ImageButton wateringButton;
    public TextView wateringAmount;
    public ImageButton labourButton;
    public TextView labourAmount;
    public ImageButton tractorWorkButton;
    public TextView tractorWorkAmount;
    public ImageButton machineWorkButton;
    public TextView machineWorkAmount;
    public ImageButton electricityButton;
    public TextView electricityAmount;
    public ImageButton othersButton;
    public TextView othersAmount;
    public TextView initialExpenseAmount;
    public TextView profitAmount;
    public ImageView initialExpenseEditIcon;
    public TextView farmTitle;
    public TextView farmDescription;
    public TextView saleLabel;
    public EditText expectedYield;
    public Spinner weightUnitsSpinner;
    public TextView costAmount;
    public TextView costUnit;
    public TextView totalAmount;
    /**
     * Initial value only. updateCostPerUnit replaces it in onCreate, and this method is the only
     * place that reads it.
     */
    public float costPerUnit = 2000.0f;
    /**
     * Sum of the farm's expense rows, not including the initial expense. Set by
     * updateExpenseAmounts.
     */
    public long totalFarmExpense = 0;
    /**
     * totalFarmExpense plus the farm's initial expense. This is the dividend in updateCostPerUnit.
     */
    public long totalCost = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        farmTitle = findViewById(R.id.farm_title);
        farmDescription = findViewById(R.id.farm_description);
        saleLabel = findViewById(R.id.tv_sale);
        expectedYield = findViewById(R.id.et_expected_yield);
        weightUnitsSpinner = findViewById(R.id.spinner_weight_units);
        costAmount = findViewById(R.id.tv_cost_amount);
        costUnit = findViewById(R.id.tv_cost_unit);
        sprayingAmount = findViewById(R.id.tv_spraying_amount);
        fertilizingAmount = findViewById(R.id.tv_fertilizing_amount);
        seedingAmount = findViewById(R.id.tv_seeding_amount);
        harvestingAmount = findViewById(R.id.tv_harvesting_amount);
        wateringAmount = findViewById(R.id.tv_watering_amount);
        labourAmount = findViewById(R.id.tv_labour_amount);
        tractorWorkAmount = findViewById(R.id.tv_tractor_work_amount);
        machineWorkAmount = findViewById(R.id.tv_machine_work_amount);
        electricityAmount = findViewById(R.id.tv_electricity_amount);
        othersAmount = findViewById(R.id.tv_others_amount);
        saleAmount = findViewById(R.id.tv_sale_amount);
        initialExpenseAmount = findViewById(R.id.tv_initial_expense_amount);
        totalAmount = findViewById(R.id.tv_total_amount);
        profitAmount = findViewById(R.id.tv_profit_amount);
        initialExpenseEditIcon = findViewById(R.id.iv_initial_expense_edit);
        cropSelector = findViewById(R.id.rv_crop_selector);
        sprayingButton = findViewById(R.id.ib_spraying);
        fertilizingButton = findViewById(R.id.ib_fertilizing);
        seedingButton = findViewById(R.id.ib_seeding);
        harvestingButton = findViewById(R.id.ib_harvesting);
        wateringButton = findViewById(R.id.ib_watering);
        labourButton = findViewById(R.id.ib_labour);
        tractorWorkButton = findViewById(R.id.ib_tractor_work);
        machineWorkButton = findViewById(R.id.ib_machine_work);
        electricityButton = findViewById(R.id.ib_electricity);
        othersButton = findViewById(R.id.ib_others);
        saleButton = findViewById(R.id.ib_sale);

        // The launching intent must carry a Farm under the farm key, because populateFarmDetails
        // uses it straight away.
        farm = (Farm) this.getIntent().getSerializableExtra("farm");
        farmDao = DiaryDatabase.getInstance(getApplicationContext()).farmDao();
        expenseDao = DiaryDatabase.getInstance(getApplicationContext()).farmExpenseDao();

        populateFarmDetails();
        updateCostPerUnit();
        // With one farm or none there is nothing to switch to, so the horizontal picker is hidden.
        if (farmDao.count() <= 1) {
            cropSelector.setVisibility(View.GONE);
        } else {
            cropSelector.setVisibility(View.VISIBLE);
        }
        // The adapter receives the current farm. SummaryFarmListener receives this activity so it
        // can act on a pick.
        cropAdapter = new FarmSelectAdapter(this,
                farmDao.getAll(),
                farm,
                new SummaryFarmListener(this));
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,
                false);
        cropSelector.setLayoutManager(llm);
        cropSelector.setAdapter(cropAdapter);

        // These are attached after populateFarmDetails has set the default yield text, so that
        // initial setText does not reach SummaryTextWatcher.
        weightUnitsSpinner.setOnItemSelectedListener(new SummarySpinnerListener(this));
        expectedYield.addTextChangedListener(new SummaryTextWatcher(this));
        initialExpenseEditIcon.setOnClickListener(new SummaryExpenseClickListener(this));

        // A single instance is shared by all eleven category buttons.
        SummaryTimelineClickListener timelineClickListener = new SummaryTimelineClickListener(this);
        sprayingButton.setOnClickListener(timelineClickListener);
        fertilizingButton.setOnClickListener(timelineClickListener);
        seedingButton.setOnClickListener(timelineClickListener);
        harvestingButton.setOnClickListener(timelineClickListener);
        wateringButton.setOnClickListener(timelineClickListener);
        labourButton.setOnClickListener(timelineClickListener);
        tractorWorkButton.setOnClickListener(timelineClickListener);
        machineWorkButton.setOnClickListener(timelineClickListener);
        electricityButton.setOnClickListener(timelineClickListener);
        othersButton.setOnClickListener(timelineClickListener);
        saleButton.setOnClickListener(timelineClickListener);

        updateExpenseAmounts();

        // Keeps the soft keyboard from opening for the expected-yield field when the screen first
        // appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_summary,
                menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home branch does not return, so the timeline check and the super call below still
        // run for it.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        // finish removes this screen, so pressing back from the timeline does not return to the
        // summary.
        if (item.getItemId() == R.id.action_timeline) {
            AnalyticsLogger.logEvent("summarytimeline");
            Intent intent = new Intent(this,
                    TimelineActivity.class);
            intent.putExtra("farm",
                    farm);
            startActivity(intent);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Recomputes the totals and rewrites every amount label. The overall expense comes from a raw
     * query on the DAO's database. Each category label then shows sumAmount for that category's
     * key string, and the profit line comes from sumEffectiveAmount. Example: expense rows summing
     * to 1500 with an initial expense of 500 give totalFarmExpense 1500 and totalCost 2000.
     */
    public final void updateExpenseAmounts() {

        // sum of the farm's non-deleted entries with a positive effective amount
        String farmId = farm.getId();
        FarmExpenseDaoImpl expenseDaoImpl = (FarmExpenseDaoImpl) expenseDao;
        // The query takes one parameter. A null farm id is bound as SQL NULL, which matches no row
        // because farmid = NULL is never true.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT SUM(amount) FROM `FarmExpense` WHERE farmid = ? AND effectiveAmount > 0 AND deleted = 0",
                1);
        if (farmId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, farmId);
        }
        expenseDaoImpl.__db.assertNotMainThread();
        // The finally block closes the cursor and releases the pooled query even if reading fails.
        // A result with no first row counts as 0.
        Cursor cursor = DBUtil.query(expenseDaoImpl.__db, query, false, null);
        int sum;
        try {
            sum = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
            query.release();
        }
        totalFarmExpense = sum;

        totalCost = totalFarmExpense + farm.getInitialExpense();

        initialExpenseAmount.setText(String.format(Locale.ENGLISH,
                getString(R.string.rupees_placeholder_int_only),
                farm.getInitialExpense()));
        saleAmount.setText(String.format(Locale.ENGLISH,
                getString(R.string.rupees_placeholder_int_only),
                expenseDaoImpl.sumAmount(farm.getId(),
                        getString(R.string.key_sale))));
        sprayingAmount.setText(String.format(Locale.ENGLISH,
                getString(R.string.rupees_placeholder_int_only),
                expenseDaoImpl.sumAmount(farm.getId(),
                        getString(R.string.key_spraying))));
        fertilizingAmount.setText(String.format(Locale.ENGLISH,
                getString(R.string.rupees_placeholder_int_only),
                expenseDaoImpl.sumAmount(farm.getId(),
                        getString(R.string.key_fertilizing))));
        seedingAmount.setText(String.format(Locale.ENGLISH,
                getString(R.string.rupees_placeholder_int_only),
                expenseDaoImpl.sumAmount(farm.getId(),
                        getString(R.string.key_seeding))));
        harvestingAmount.setText(String.format(Locale.ENGLISH,
                getString(R.string.rupees_placeholder_int_only),
                expenseDaoImpl.sumAmount(farm.getId(),
                        getString(R.string.key_harvesting))));
        wateringAmount.setText(String.format(Locale.ENGLISH,
                getString(R.string.rupees_placeholder_int_only),
                expenseDaoImpl.sumAmount(farm.getId(),
                        getString(R.string.key_watering))));
        labourAmount.setText(String.format(Locale.ENGLISH,
                getString(R.string.rupees_placeholder_int_only),
                expenseDaoImpl.sumAmount(farm.getId(),
                        getString(R.string.key_labour))));
        tractorWorkAmount.setText(String.format(Locale.ENGLISH,
                getString(R.string.rupees_placeholder_int_only),
                expenseDaoImpl.sumAmount(farm.getId(),
                        getString(R.string.key_tractor_work))));
        machineWorkAmount.setText(String.format(Locale.ENGLISH,
                getString(R.string.rupees_placeholder_int_only),
                expenseDaoImpl.sumAmount(farm.getId(),
                        getString(R.string.key_machine_work))));
        electricityAmount.setText(String.format(Locale.ENGLISH,
                getString(R.string.rupees_placeholder_int_only),
                expenseDaoImpl.sumAmount(farm.getId(),
                        getString(R.string.key_electricity))));
        othersAmount.setText(String.format(Locale.ENGLISH,
                getString(R.string.rupees_placeholder_int_only),
                expenseDaoImpl.sumAmount(farm.getId(),
                        getString(R.string.key_others))));
        totalAmount.setText(String.format(Locale.ENGLISH,
                getString(R.string.rupees_placeholder_int_only),
                totalCost));

        // Net of the farm's effective amounts plus the initial expense. A positive net is shown
        // with the minus placeholder in the accent colour. Zero or below is negated and shown with
        // the plus placeholder in the primary colour, so the printed number is never negative.
        // Example: -2000 prints as 2000 with the plus placeholder, and 300 prints as 300 with the
        // minus placeholder.
        long profit = expenseDaoImpl.sumEffectiveAmount(farm.getId()) + farm.getInitialExpense();
        int resourceId;
        if (profit > 0) {
            profitAmount.setText(String.format(Locale.ENGLISH,
                    getString(R.string.rupees_placeholder_minus_int_only),
                    profit));
            resourceId = R.color.colorAccent;
        } else {
            profitAmount.setText(String.format(Locale.ENGLISH,
                    getString(R.string.rupees_placeholder_plus_int_only),
                    profit * -1));
            resourceId = R.color.colorPrimary;
        }
        profitAmount.setTextColor(getResources().getColor(resourceId));
    }

    /**
     * Fills the title, description and sale label from the farm, using locale-specific names for
     * the crop and the area unit. It also resets the expected yield to its default string.
     */
    public final void populateFarmDetails() {
        farmTitle.setText(farm.getName());
        farmDescription.setText(getString(R.string.farm_description_placeholder,
                farm.getLocaleSpecificCrop(this),
                Float.toString(farm.getArea()),
                farm.getLocaleSpecificAreaUnit(this)));
        saleLabel.setText(getString(R.string.label_crop_sale,
                farm.getLocaleSpecificCrop(this)));
        expectedYield.setText(getString(R.string.default_expected_yield));
    }

    /**
     * Divides totalCost by the expected yield and shows the result against the selected weight
     * unit. The yield is parsed only when the field is non-empty and all digits, so text such as
     * 12.5 counts as 0. Example: totalCost 2000 with a yield of 40 gives 50.0.
     */
    public final void updateCostPerUnit()
    {
        float expectedWeight = 0;
        if(!TextUtils.isEmpty(expectedYield.getText()) && TextUtils.isDigitsOnly(expectedYield.getText())) {
            expectedWeight = Float.parseFloat(expectedYield.getText().toString());
        }
        // A yield of 0, or one that was not parsed, falls back to totalCost itself. Because only
        // digit strings are parsed, any accepted yield of 1 or more is used as the divisor.
        if(expectedWeight > 0.1)
        {
            // totalCost is a long, and dividing it by a float makes this a float division.
            costPerUnit = (totalCost / expectedWeight);
        } else {
            costPerUnit = totalCost;
        }
        costAmount.setText(getString(R.string.rupees_placeholder,
                Float.toString(costPerUnit)));
        costUnit.setText(getString(R.string.per_unit,
                weightUnitsSpinner.getSelectedItem().toString()));
    }
}
