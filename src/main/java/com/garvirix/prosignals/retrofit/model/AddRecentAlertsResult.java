/*
 * Public fields, all strings including id, filled by JSON key; is_name() returns the is_name field
 * unchanged.
 */
package com.garvirix.prosignals.retrofit.model;

/**
 * One alert subscription of the user. is_name is read both as a field and as is_name().
 */
public class AddRecentAlertsResult {
    public String id;
    public String segment;
    public String symbol;
    public String name;
    public String time;
    public String type;
    public String is_name;

    public String is_name() {
        return is_name;
    }
}
