/*
 * Pairs a crop's displayed name with its English name and an optional search key. The English name
 * is the form that Farm stores.
 */
package com.caltalio.krishidiary.data.models;

public class CropDescriptor {
    private String name;
    private String englishName;
    private String searchKey;

    /**
     * Leaves every field null until the setters fill it in.
     */
    public CropDescriptor(){}
    public CropDescriptor(String name, String englishName, String searchKey){
        this.name = name;
        this.englishName = englishName;
        this.searchKey = searchKey;
    }
    /**
     * Leaves searchKey null, so code reading getSearchKey from objects built this way must allow
     * for null.
     */
    public CropDescriptor(String name, String englishName){
        this.name = name;
        this.englishName = englishName;
    }

    public String getEnglishName() {
        return englishName;
    }

    public String getName() {
        return name;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public void setEnglishName(String englishName) {
        this.englishName = englishName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }
}
