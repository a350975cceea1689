/*
 * Builder-based entry point for a two-button alert dialog. The Builder gathers a title, message,
 * cancel flag, up to two buttons and their colour codes. Its build method passes all of them to
 * the protected constructor, which forwards them in the same order to AbstractMaterialAlertDialog.
 * Buttons that are never set reach the superclass as null.
 */
package com.zenrevia.rgtslibrary;

import android.content.Context;

import com.zenrevia.rgtslibrary.model.DialogAlertButton;

public class MaterialAlertDialog extends AbstractMaterialAlertDialog {


    /**
     * Takes a Context rather than an Activity, unlike the edit-text and internet-check dialogs.
     */
    protected MaterialAlertDialog(Context mContext, String title, String message,
                                  boolean isCancelable, DialogAlertButton positiveButton,
                                  DialogAlertButton negativeButton, int positiveButtonColor, int negativeButtonColor) {

        super(mContext, title, message, isCancelable, positiveButton, negativeButton,positiveButtonColor,negativeButtonColor);

    }

    public static class Builder {

        private String title, message;
        /**
         * Dialogs from this builder cannot be cancelled unless setCancelable(true) is called.
         */
        private boolean isCancelable = false;
        // 0 = blue, 1 = red
        private int positiveButtonColor = 0;
        private int negativeButtonColor = 1;
        private DialogAlertButton positiveButton;
        private DialogAlertButton negativeButton;
        private Context context;


        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean isCancelable) {
            this.isCancelable = isCancelable;
            return this;
        }

        /**
         * Delegates with NO_ICON, so both overloads build the same DialogAlertButton type and
         * differ only in the icon.
         */
        public Builder setPositiveButton(String title, OnClickListener listener) {
            return setPositiveButton(title, NO_ICON, listener);
        }

        public Builder setPositiveButton(String title, int icon, OnClickListener listener) {
            this.positiveButton = new DialogAlertButton(title, icon, listener);
            return this;
        }

        /**
         * A later call replaces the earlier negative button; only the last one set is kept.
         */
        public Builder setNegativeButton(String title, OnClickListener listener) {
            return setNegativeButton(title, NO_ICON, listener);
        }

        public Builder setNegativeButton(String title, int icon, OnClickListener listener) {
            this.negativeButton = new DialogAlertButton(title, icon, listener);
            return this;
        }

        /**
         * The value is passed through without any check against the colour codes.
         */
        public Builder setPositiveButtonColor(int color){
            positiveButtonColor = color;
            return this;
        }

        public Builder setNegativeButtonColor(int color){
            negativeButtonColor = color;
            return this;
        }

        /**
         * Each call builds a new dialog from the builder's current fields; positiveButtonColor and
         * negativeButtonColor follow the superclass constructor's parameter order.
         */
        public MaterialAlertDialog build() {
            return new MaterialAlertDialog(context, title, message, isCancelable, positiveButton, negativeButton,positiveButtonColor,negativeButtonColor);
        }
    }

}
