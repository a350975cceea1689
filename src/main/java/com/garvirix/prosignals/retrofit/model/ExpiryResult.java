/*
 * No setters: the fields are set only by reflection, and absent booleans read false while
 * app_version reads 0.
 */
package com.garvirix.prosignals.retrofit.model;

/**
 * The user's plan as the server sees it, with the app-version settings. Read both as
 * is_expired() and as the property is_expired.
 */
public class ExpiryResult {
    private boolean is_expired;
    private String plan_name;
    private String plan_expiry;
    private String admin_whatsapp;
    /**
     * An int, unlike the string fields, so a missing value reads as 0.
     */
    private int app_version;
    private boolean app_version_update_necessary;

    public boolean is_expired() {
        return is_expired;
    }

    public String getPlan_name() {
        return plan_name;
    }

    public String getPlan_expiry() {
        return plan_expiry;
    }

    public String getAdmin_whatsapp() {
        return admin_whatsapp;
    }

    public int getApp_version() {
        return app_version;
    }

    /**
     * Named with get rather than is, so Kotlin sees the property as app_version_update_necessary.
     */
    public boolean getApp_version_update_necessary() {
        return app_version_update_necessary;
    }
}
