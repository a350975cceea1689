/*
 * Getters only: the private fields can be set only by reflection and otherwise stay null.
 */
package com.garvirix.prosignals.retrofit.model;

public class AdminMessagesResult {
    private String message;
    private String date;
    private String time;

    public String getMessage() {
        return message;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }
}
