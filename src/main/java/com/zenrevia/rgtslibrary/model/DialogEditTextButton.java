/*
 * Holds a title, an icon and exactly one of two listener types; the constructor chosen decides
 * which one is set.
 */
package com.zenrevia.rgtslibrary.model;

import com.zenrevia.rgtslibrary.AbstractMaterialEditTextDialog;

/**
 * A button of the edit-text dialog: the positive one hands back the typed text, the negative one
 * does not.
 */
public class DialogEditTextButton {
    private final String title;
    /**
     * Fixed at construction, like title; only the listeners are non-final.
     */
    private final int icon;
    /**
     * Only one of these two is ever set, so the getter for the other returns null.
     */
    private AbstractMaterialEditTextDialog.OnClickListenerPositive onClickListenerPositive;
    private AbstractMaterialEditTextDialog.OnClickListenerNegative onClickListenerNegative;

    /**
     * A bare null listener matches both constructors and will not compile without a cast to the
     * wanted listener type.
     */
    public DialogEditTextButton(String title, int icon, AbstractMaterialEditTextDialog.OnClickListenerPositive listener) {
        this.title = title;
        this.icon = icon;
        this.onClickListenerPositive = listener;
    }

    public DialogEditTextButton(String title, int icon, AbstractMaterialEditTextDialog.OnClickListenerNegative listener) {
        this.title = title;
        this.icon = icon;
        this.onClickListenerNegative = listener;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public AbstractMaterialEditTextDialog.OnClickListenerPositive getOnClickListenerPositive() {
        return onClickListenerPositive;
    }

    public AbstractMaterialEditTextDialog.OnClickListenerNegative getOnClickListenerNegative() {
        return onClickListenerNegative;
    }
}
