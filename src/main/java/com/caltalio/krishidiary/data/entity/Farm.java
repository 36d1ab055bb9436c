/*
 * Holds one farm record (name, crop, start date, area with unit, timestamps and an initial
 * expense) and is Serializable so it can be passed whole. Crop and area unit are stored as entries
 * of the English resource arrays. The four locale methods translate between the English copy and
 * the current-locale copy of the same array by position, so both arrays must list matching entries
 * in the same order. A value found in neither array is passed through unchanged in both
 * directions.
 */
package com.caltalio.krishidiary.data.entity;

import android.content.Context;
import android.content.res.Configuration;

import com.caltalio.krishidiary.R;

import common.util.AppUtils;

import java.io.Serializable;
import java.util.Arrays;

public class Farm implements Serializable{
    private String id;
    private String name;
    private String crop;
    private long startDate;
    private float area;
    /**
     * Defaults to "Acre". getLocaleSpecificAreaUnit translates it only if that text is an entry of
     * the English area_unit_options; otherwise it is shown as is.
     */
    private String areaUnit = "Acre";
    private long createTime;
    private long editTime;
    private long syncTime;
    private long initialExpense;


    // Stored values are English; map them to the entry of the current locale
    public String getLocaleSpecificAreaUnit(Context context) {
        // The stored English value is matched by position. For example, if it equals the English
        // entry at index 2, the current-locale entry at index 2 is returned. A null or custom
        // value gives indexOf -1, so it is returned untouched.
        String selectedAreaUnit = this.getAreaUnit();
        // Resources are read through a context forced to English, so the lookup array is English
        // whatever the device locale is.
        Configuration englishConfig = AppUtils.getEnglishConfiguration(context);
        String[] englishAreaUnitOptions = context.createConfigurationContext(englishConfig).getResources().getStringArray(R.array.area_unit_options);
        int indexOfString = Arrays.asList(englishAreaUnitOptions).indexOf(selectedAreaUnit);
        if (indexOfString != -1){
            // Relies on the localized array being at least as long as the English one at this
            // index; otherwise the array access throws.
            selectedAreaUnit = context.getResources().getStringArray(R.array.area_unit_options)[indexOfString];
        }
        return selectedAreaUnit;
    }
    /**
     * Same position-based translation as the area unit, but over crops_list.
     */
    public String getLocaleSpecificCrop(Context context) {
        String selectedCrop = this.getCrop();
        Configuration englishConfig = AppUtils.getEnglishConfiguration(context);
        String[] cropOptions = context.createConfigurationContext(englishConfig).getResources().getStringArray(R.array.crops_list);
        int indexOfString = Arrays.asList(cropOptions).indexOf(selectedCrop);
        if (indexOfString != -1){
            selectedCrop = context.getResources().getStringArray(R.array.crops_list)[indexOfString];
        }
        return selectedCrop;
    }
    // Maps a value of the current locale back to its English entry before storing it
    public void setEnglishAreaUnit(Context context,String locale_specific_area_unit){
        // Searches the current-locale array first, because the argument is what the user saw on
        // screen.
        String[] areaUnitOptions = context.getResources().getStringArray(R.array.area_unit_options);
        int indexOfString = Arrays.asList(areaUnitOptions).indexOf(locale_specific_area_unit);
        // If the text is not an entry, such as free text or null, it is stored exactly as given
        // rather than translated.
        if (indexOfString != -1){
            Configuration englishConfig = AppUtils.getEnglishConfiguration(context);
            String[] englishAreaUnitOptions = context.createConfigurationContext(englishConfig).getResources().getStringArray(R.array.area_unit_options);
            locale_specific_area_unit = englishAreaUnitOptions[indexOfString];
        }
        // Stores through the plain setter, so the field ends up holding English text whenever a
        // match was found.
        this.setAreaUnit(locale_specific_area_unit);

    }
    /**
     * Mirror of setEnglishAreaUnit for crops_list. Index i in the localized array is replaced by
     * index i of the English array.
     */
    public void setEnglishCrop(Context context,String locale_specific_crop){
        String[] cropOptions = context.getResources().getStringArray(R.array.crops_list);
        int indexOfString = Arrays.asList(cropOptions).indexOf(locale_specific_crop);
        if (indexOfString != -1){
            Configuration englishConfig = AppUtils.getEnglishConfiguration(context);
            String[] englishCropOptions = context.createConfigurationContext(englishConfig).getResources().getStringArray(R.array.crops_list);
            locale_specific_crop = englishCropOptions[indexOfString];
        }
        this.setCrop(locale_specific_crop);

    }


    public float getArea() {
        return area;
    }

    public String getAreaUnit() {
        return areaUnit;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getCrop() {
        return crop;
    }

    public long getEditTime() {
        return editTime;
    }

    public String getId() {
        return id;
    }

    public long getInitialExpense() {
        return initialExpense;
    }

    public String getName() {
        return name;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getSyncTime() {
        return syncTime;
    }

    public void setArea(float area) {
        this.area = area;
    }

    /**
     * Stores the value with no conversion. Values coming from the localized UI go through
     * setEnglishAreaUnit instead.
     */
    public void setAreaUnit(String areaUnit) {
        this.areaUnit = areaUnit;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setCrop(String crop) {
        this.crop = crop;
    }

    public void setEditTime(long editTime) {
        this.editTime = editTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInitialExpense(long initialExpense) {
        this.initialExpense = initialExpense;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }
}
