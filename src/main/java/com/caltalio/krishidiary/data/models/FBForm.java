/*
 * Carries a click URL, an icon URL and two flags. It has a no-argument constructor with setters, a
 * constructor that sets all fields, and a toString that prints every field.
 */
package com.caltalio.krishidiary.data.models;

public class FBForm {
    private String click_url;
    private String icon_url;
    /**
     * The flags are boxed Boolean, so they stay null until set. Using one directly in a condition
     * while it is null throws NullPointerException.
     */
    private Boolean icon;
    private Boolean force;


    public FBForm() {
    }

    public FBForm(String click_url, String icon_url, Boolean icon, Boolean force) {
        this.click_url = click_url;
        this.icon_url = icon_url;
        this.icon = icon;
        this.force = force;

    }


    public String getClick_url() {
        return click_url;
    }

    public Boolean getForce() {
        return force;
    }

    public Boolean getIcon() {
        return icon;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setClick_url(String click_url) {
        this.click_url = click_url;
    }

    public void setForce(Boolean force) {
        this.force = force;
    }

    public void setIcon(Boolean icon) {
        this.icon = icon;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    /**
     * Prints all four fields; an unset field appears as the text null.
     */
    @Override
    public String toString() {
        return "FBForm{" +
                "click_url='" + click_url + '\'' +
                ", icon_url='" + icon_url + '\'' +
                ", icon=" + icon +
                ", force=" + force +
                '}';
    }
}
