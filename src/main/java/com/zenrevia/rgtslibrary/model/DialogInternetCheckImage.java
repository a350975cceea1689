/*
 * Holds one drawable, fixed at construction and returned unchanged; whatever is passed, null
 * included, is what the getter gives back.
 */
package com.zenrevia.rgtslibrary.model;

import android.graphics.drawable.Drawable;

public class DialogInternetCheckImage {
    private final Drawable internetCheckIcon;

    public DialogInternetCheckImage(Drawable internetCheckIcon) {
        this.internetCheckIcon = internetCheckIcon;
    }

    public Drawable getInternetCheckIcon() {
        return internetCheckIcon;
    }
}
