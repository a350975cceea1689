/*
 * Wraps the drawable that LoadingDialog.Builder.setImageDrawable receives; it never changes
 * afterwards.
 */
package com.zenrevia.rgtslibrary.model;

import android.graphics.drawable.Drawable;

public class DialogProgressImage {
    private final Drawable icon;

    public DialogProgressImage(Drawable icon) {
        this.icon = icon;
    }

    public Drawable getIcon() {
        return icon;
    }
}
