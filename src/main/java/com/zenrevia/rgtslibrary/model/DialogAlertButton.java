/*
 * Immutable once built: AbstractMaterialAlertDialog reads the title, icon and listener when it
 * binds the button.
 */
package com.zenrevia.rgtslibrary.model;

import com.zenrevia.rgtslibrary.AbstractMaterialAlertDialog;

public class DialogAlertButton {
    private final String title;
    /**
     * A drawable resource id, or AbstractMaterialAlertDialog.NO_ICON for none.
     */
    private final int icon;
    /**
     * Called with the dialog and the button's which value on each tap.
     */
    private final AbstractMaterialAlertDialog.OnClickListener onClickListener;

    public DialogAlertButton(String title, int icon, AbstractMaterialAlertDialog.OnClickListener onClickListener) {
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

    public AbstractMaterialAlertDialog.OnClickListener getOnClickListener() {
        return onClickListener;
    }
}
