/*
 * Holds one market price record (market, product, price, unit and record date), all as strings
 * with plain accessors.
 */
package com.caltalio.krishidiary.data.models;

public class MarketPrice {
    private String market;
    /**
     * The price is kept as text. Any arithmetic needs parsing by the caller, which must handle
     * text that is not a number.
     */
    private String price;
    private String product;
    private String recordDate;
    private String unit;

    public String getMarket() {
        return market;
    }

    public String getPrice() {
        return price;
    }

    public String getProduct() {
        return product;
    }

    public String getRecordDate() {
        return recordDate;
    }

    public String getUnit() {
        return unit;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setRecordDate(String recordDate) {
        this.recordDate = recordDate;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
