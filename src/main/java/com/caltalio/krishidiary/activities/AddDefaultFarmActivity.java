package com.caltalio.krishidiary.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.data.dao.FarmDao;
import app.dialog.CropSelectDialog;
import app.main.UserPrefs;
import app.ui.listeners.LocaleBaseActivity;

import com.caltalio.krishidiary.MainActivity;
import com.caltalio.krishidiary.R;
import com.caltalio.krishidiary.data.DiaryDatabase;
import com.caltalio.krishidiary.data.entity.Farm;

import java.util.List;

/**
 * Adds a farm: its crop (picked in the crop dialog), name, area and area unit. The saved farm
 * becomes the selected one and the main screen opens with it.
 */
public class AddDefaultFarmActivity extends LocaleBaseActivity implements CropSelectDialog.CropSelectionListener {

    public FarmDao farmDao;

    public TextView cropText;
    public EditText nameEdit, areaEdit;
    public Spinner unitSpinner;
    public Button saveButton;

    /** The crop's name in the current language, as the crop dialog shows it; "" until picked. */
    public String selectedCrop = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_default_farm);
        // The crop dialog looks its icons up in these maps.
        UserPrefs.initIconMaps(this);
        // The farm is inserted through this DAO in saveFarm.
        farmDao = DiaryDatabase.getInstance(getApplicationContext()).farmDao();

        cropText = findViewById(R.id.tv_add_farm_crop);
        nameEdit = findViewById(R.id.et_add_farm_name);
        areaEdit = findViewById(R.id.et_add_farm_area);
        unitSpinner = findViewById(R.id.spinner_add_farm_unit);
        saveButton = findViewById(R.id.btn_add_farm_save);

        // The crop is a plain TextView, which does not restore its own text, so it is put back
        // from the saved state.
        if (savedInstanceState != null) {
            selectedCrop = savedInstanceState.getString("selectedCrop", "");
            cropText.setText(selectedCrop);
        }
        cropText.setOnClickListener(v -> showCropDialog());
        saveButton.setOnClickListener(v -> saveFarm());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("selectedCrop", selectedCrop);
    }

    public void showCropDialog() {
        CropSelectDialog.newInstance(selectedCrop, true, false, false)
                .show(getSupportFragmentManager(), CropSelectDialog.class.getSimpleName());
    }

    /** Single select reports the pick through onCropsConfirmed. */
    @Override
    public void onCropsChanged(List<String> crops) {
    }

    @Override
    public void onCropsConfirmed(List<String> crops) {
        // A null or empty result keeps the previous pick.
        if (crops != null && !crops.isEmpty()) {
            selectedCrop = crops.get(0);
            cropText.setText(selectedCrop);
        }
    }

    /** Refuses a farm without crop or name; an empty or unreadable area is stored as 0. */
    public void saveFarm() {
        String name = nameEdit.getText().toString().trim();
        // The crop is checked before the name, so a farm missing both first asks for the crop.
        if (TextUtils.isEmpty(selectedCrop)) {
            Toast.makeText(this, getString(R.string.toast_select_crop), Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(name)) {
            nameEdit.setError(getString(R.string.add_farm_error_name));
            nameEdit.requestFocus();
            return;
        }
        // For example, "2.5" gives 2.5, while "" or "abc" give 0.
        float area = 0;
        try {
            area = Float.parseFloat(areaEdit.getText().toString().trim());
        } catch (NumberFormatException e) {
            // stays 0
        }

        // The id is the creation time in milliseconds as text. The start, create and edit times
        // share that same instant.
        long now = System.currentTimeMillis();
        Farm farm = new Farm();
        farm.setId(Long.toString(now));
        farm.setName(name);
        // Crop and unit are stored in English whatever the screen's language.
        farm.setEnglishCrop(this, selectedCrop);
        farm.setArea(area);
        farm.setEnglishAreaUnit(this, unitSpinner.getSelectedItem().toString());
        farm.setStartDate(now);
        farm.setCreateTime(now);
        farm.setEditTime(now);
        farmDao.insert(farm);
        // Stored so that MainActivity selects the new farm even when it starts without the extra.
        UserPrefs.setSelectedFarmId(this, farm.getId());
        Toast.makeText(this, getString(R.string.add_farm_saved), Toast.LENGTH_SHORT).show();

        // An open main screen is replaced, so it shows the new farm.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("farm", farm);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Finishing keeps Back from returning to this form.
        finish();
    }
}
