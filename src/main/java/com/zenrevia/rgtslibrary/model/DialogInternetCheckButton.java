/*
 * Immutable title, icon and click listener for one button; all three are fixed in the constructor
 * and only read back.
 */
package com.zenrevia.rgtslibrary.model;

import com.zenrevia.rgtslibrary.AbstractInternetCheckDialog;

public class DialogInternetCheckButton {
    private final String title;
    private final int icon;
    /**
     * Its type belongs to AbstractInternetCheckDialog, so it cannot take an alert dialog's
     * listener.
     */
    private final AbstractInternetCheckDialog.OnClickListener onClickListener;

    public DialogInternetCheckButton(String title, int icon, AbstractInternetCheckDialog.OnClickListener onClickListener) {
        this.title = title;
        this.icon = icon;
        this.onClickListener = onClickListener;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public AbstractInternetCheckDialog.OnClickListener getOnClickListener() {
        return onClickListener;
    }
}
