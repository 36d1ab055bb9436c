/*
 * Extends an expense entry with the farm's name, crop, area, unit, start date and initial expense.
 * One object can then carry an expense together with its farm details, and it inherits
 * Serializability from FarmExpense.
 */
package com.caltalio.krishidiary.data.entity;

public class FarmExpenseExt extends FarmExpense{
    private String name;
    private String crop;
    private float area;
    /**
     * Same "Acre" default as Farm. This class has no locale translation methods, so crop and unit
     * are returned exactly as stored.
     */
    private String areaUnit = "Acre";
    private long startDate;
    private long initialExpense;

    public float getArea() {
        return area;
    }

    public String getAreaUnit() {
        return areaUnit;
    }

    public String getCrop() {
        return crop;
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

    public void setArea(float area) {
        this.area = area;
    }

    public void setAreaUnit(String areaUnit) {
        this.areaUnit = areaUnit;
    }

    public void setCrop(String crop) {
        this.crop = crop;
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
}
