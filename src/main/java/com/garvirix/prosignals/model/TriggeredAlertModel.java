/*
 * Mutable bean for one alert row. Every field is read and written through a plain getter and
 * setter that do no checks or conversion, so values go in and come out exactly as stored. A new
 * instance has id 0, adminAlert false and every string null.
 */
package com.garvirix.prosignals.model;

/**
 * One triggered alert or admin message as stored in the table_triggered_alerts table.
 */
public class TriggeredAlertModel {
    /**
     * A primitive int, so an unset id reads as 0, not null.
     */
    private int id;
    private String message;
    private String title;
    private String segment;
    private String symbol;
    /**
     * The levels are kept as strings, as given; nothing here parses or compares them.
     */
    private String buyAbove;
    private String sellBelow;
    private String stopLoss;
    private String target1;
    private String target2;
    private String target3;
    private String timeFrame;
    private String time;
    /**
     * time and date are separate strings, and no date type joins them.
     */
    private String date;
    /**
     * Public, so it can be set directly as well as through setAdminAlert; both ways change the
     * same value.
     */
    public boolean adminAlert;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSegment() {
        return segment;
    }

    public void setSegment(String segment) {
        this.segment = segment;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getBuyAbove() {
        return buyAbove;
    }

    public void setBuyAbove(String buyAbove) {
        this.buyAbove = buyAbove;
    }

    public String getSellBelow() {
        return sellBelow;
    }

    public void setSellBelow(String sellBelow) {
        this.sellBelow = sellBelow;
    }

    public String getStopLoss() {
        return stopLoss;
    }

    public void setStopLoss(String stopLoss) {
        this.stopLoss = stopLoss;
    }

    public String getTarget1() {
        return target1;
    }

    public void setTarget1(String target1) {
        this.target1 = target1;
    }

    public String getTarget2() {
        return target2;
    }

    public void setTarget2(String target2) {
        this.target2 = target2;
    }

    public String getTarget3() {
        return target3;
    }

    public void setTarget3(String target3) {
        this.target3 = target3;
    }

    public String getTimeFrame() {
        return timeFrame;
    }

    public void setTimeFrame(String timeFrame) {
        this.timeFrame = timeFrame;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * The is prefix makes this a JavaBeans boolean getter, so Kotlin reads it as the property
     * isAdminAlert.
     */
    public boolean isAdminAlert() {
        return adminAlert;
    }

    public void setAdminAlert(boolean adminAlert) {
        this.adminAlert = adminAlert;
    }
}
