/*
 * Builder-based entry point for the text-input dialog. The Builder gathers a title, message,
 * initial text, cancel flag, up to two buttons with typed listeners, and colour codes. Its build
 * method calls the protected constructor, which forwards everything to
 * AbstractMaterialEditTextDialog, whose constructor creates and lays out the dialog at once.
 */
package com.zenrevia.rgtslibrary;

import android.app.Activity;

import com.zenrevia.rgtslibrary.model.DialogEditTextButton;

public class MaterialEditTextDialog extends AbstractMaterialEditTextDialog {

    protected MaterialEditTextDialog(Activity activity, String title, String message, String etTextValue,
                                     boolean isCancelable, DialogEditTextButton positiveButton,
                                     DialogEditTextButton negativeButton, int positiveButtonColor, int negativeButtonColor) {

        super(activity, title, message, etTextValue, isCancelable, positiveButton, negativeButton, positiveButtonColor, negativeButtonColor);

    }

    public static class Builder {

        private String title, message;
        /**
         * The empty default means the edit text starts blank, so a positive click fails the blank
         * check unless the user types something.
         */
        private String etTextValue = "";
        /**
         * Dialogs from this builder cannot be cancelled by back press or by touching outside
         * unless setCancelable(true) is called.
         */
        private boolean isCancelable = false;
        /**
         * These defaults match the colour branches in createView: positive is blue and negative is
         * red.
         */
        private int positiveButtonColor = BUTTON_COLOR_BLUE;
        private int negativeButtonColor = BUTTON_COLOR_RED;
        private DialogEditTextButton positiveButton;
        private DialogEditTextButton negativeButton;
        private Activity activity;


        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setEditTextValue(String etTextValue) {
            this.etTextValue = etTextValue;
            return this;
        }

        public Builder setCancelable(boolean isCancelable) {
            this.isCancelable = isCancelable;
            return this;
        }

        /**
         * The positive listener type receives the entered text, while the negative type below
         * receives only the dialog and id; each is wrapped in a DialogEditTextButton.
         */
        public Builder setPositiveButton(String title, OnClickListenerPositive listener) {
            // Passes NO_ICON, so no compound drawable is set on the button.
            return setPositiveButton(title, NO_ICON, listener);
        }

        public Builder setPositiveButton(String title, int icon, OnClickListenerPositive listener) {
            this.positiveButton = new DialogEditTextButton(title, icon, listener);
            return this;
        }

        public Builder setNegativeButton(String title, OnClickListenerNegative listener) {
            return setNegativeButton(title, NO_ICON, listener);
        }

        /**
         * A later call replaces the earlier negative button, so only the last one set is shown.
         */
        public Builder setNegativeButton(String title, int icon, OnClickListenerNegative listener) {
            this.negativeButton = new DialogEditTextButton(title, icon, listener);
            return this;
        }

        /**
         * Takes BUTTON_COLOR_BLUE or BUTTON_COLOR_RED. Other values keep the layout's own button
         * background.
         */
        public Builder setPositiveButtonColor(int color) {
            positiveButtonColor = color;
            return this;
        }

        public Builder setNegativeButtonColor(int color) {
            negativeButtonColor = color;
            return this;
        }

        /**
         * Each call constructs a new dialog, and its view is already built inside the superclass
         * constructor, so changes to the builder after build have no effect on that dialog.
         */
        public MaterialEditTextDialog build() {
            return new MaterialEditTextDialog(activity, title, message, etTextValue, isCancelable, positiveButton, negativeButton, positiveButtonColor, negativeButtonColor);
        }
    }
}
