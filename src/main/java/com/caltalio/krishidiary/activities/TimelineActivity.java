/*
 * Shows one farm's expenses as a vertical timeline, optionally limited to one expense head, with a
 * horizontal farm picker above it. onCreate reads the farm, the filter flag and the head from the
 * launching Intent, builds both adapters from DAO queries, then calls observeExpenses so later
 * database changes refresh the timeline. The same filtered and head values choose the queries both
 * for the first load and inside the observer, so the two stay consistent. The options menu offers
 * a summary screen only when unfiltered, and opening it finishes this screen.
 */
package com.caltalio.krishidiary.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.dao.FarmDao;
import app.data.dao.FarmExpenseDao;
import app.diary.adapters.DiaryExpenseAdapter;
import app.diary.adapters.FarmSelectAdapter;
import app.ui.listeners.LocaleBaseActivity;
import app.ui.listeners.TimelineExpenseListener;
import app.ui.listeners.TimelineFarmListener;

import com.caltalio.krishidiary.R;
import com.caltalio.krishidiary.data.DiaryDatabase;
import com.caltalio.krishidiary.data.entity.Farm;
import com.caltalio.krishidiary.data.entity.FarmExpense;

import java.util.List;

import timber.log.Timber;

public class TimelineActivity extends LocaleBaseActivity {
    public RecyclerView cropSelectorView;
    public FarmSelectAdapter cropSelectorAdapter;

    public RecyclerView timelineView;
    public DiaryExpenseAdapter timelineAdapter;

    public LiveData<List<FarmExpense>> expenses;

    public FarmExpenseDao expenseDao;
    public FarmDao farmDao;

    // Current farm
    public Farm farm;

    /**
     * When true, every expense and date query below is narrowed to head; it is set only from the
     * Intent in onCreate.
     */
    public boolean filtered = false;
    public String head = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeline);

        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        cropSelectorView = findViewById(R.id.rv_crop_selector);
        timelineView = findViewById(R.id.rv_timeline);

        // The Intent must carry a farm, because its id is read for every query below.
        farm = (Farm) getIntent().getSerializableExtra("farm");

        filtered = getIntent().getBooleanExtra("filtered",false);
        if(filtered) {
            // Unfiltered screens keep head as its empty default, and it is then never passed to a
            // query.
            head = getIntent().getStringExtra("head");
        }

        Timber.d("Filtered: %s, Head: %s",filtered,head);

        farmDao = DiaryDatabase
                .getInstance(getApplicationContext())
                .farmDao();

        expenseDao = DiaryDatabase
                .getInstance(getApplicationContext())
                .farmExpenseDao();

        // With zero or one farm there is no other farm to pick, so the picker is hidden; a count
        // of 2 shows it.
        if (farmDao.count() <= 1) {
            cropSelectorView.setVisibility(View.GONE);
        }
        else {
            cropSelectorView.setVisibility(View.VISIBLE);
        }

        // The picker gets all farms plus the current one, and selection events go to a
        // TimelineFarmListener that holds this activity.
        cropSelectorAdapter = new FarmSelectAdapter(this,farmDao.getAll(),farm,new TimelineFarmListener(this));
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        cropSelectorView.setLayoutManager(horizontalLayoutManager);
        cropSelectorView.setAdapter(cropSelectorAdapter);

        // The adapter is seeded synchronously with an expense list and a date list; filtered
        // screens use the head-restricted query for both lists, unfiltered ones the farm-wide
        // queries.
        timelineAdapter = new DiaryExpenseAdapter(this, filtered ? expenseDao.getExpensesForFarmForType(farm.getId(),head) : expenseDao.getExpensesForFarm(farm.getId()), filtered ? expenseDao.getDatesByFarmAndType(farm.getId(),head) : expenseDao.getDatesByFarm(farm.getId()), new TimelineExpenseListener(this));
        LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        timelineView.setLayoutManager(verticalLayoutManager);
        timelineView.setAdapter(timelineAdapter);

        observeExpenses();

    }

    /**
     * Replaces any earlier LiveData observation with a new one for the current farm and filter;
     * removing the old observers first means calling this again leaves a single observer attached.
     */
    public final void observeExpenses() {
        // Removing observers
        if(expenses != null && expenses.hasObservers()) {
            expenses.removeObservers(this);
        }

        // Registering for any changes
        expenses = filtered ? expenseDao.getExpensesLiveForFarmForType(farm.getId(),head) : expenseDao.getExpensesLiveForFarm(farm.getId());

        // Observing with this activity as owner ties updates to its lifecycle; each emission
        // replaces the adapter data, and the date list is queried again synchronously here rather
        // than observed, so it is recomputed on every change.
        expenses.observe(this, new Observer<List<FarmExpense>>() {
            @Override
            public void onChanged(@Nullable final List<FarmExpense> updatedExpenses) {
                // Update any dependent views if needed.
                timelineAdapter.setData(updatedExpenses,(filtered ? expenseDao.getDatesByFarmAndType(farm.getId(),head) : expenseDao.getDatesByFarm(farm.getId())));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The summary item exists only on the unfiltered timeline; true is returned in both cases.
        if(!filtered)
            getMenuInflater().inflate(R.menu.menu_timeline, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up behaves like Back; there is no return here, so the event still passes the summary
        // check and reaches the superclass.
        if ((item.getItemId() == android.R.id.home))
        {
            onBackPressed();
        }
        if (item.getItemId() == R.id.action_summary) {
            Intent intent = new Intent(this, SummaryActivity.class);
            intent.putExtra("farm",farm);
            startActivity(intent);
            // Finishing means the summary replaces this screen instead of being stacked on top of
            // it.
            TimelineActivity.this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
