/*
 * Adds no behaviour to AbstractLoadingDialog; it only gives Builder a way to create one with the
 * chosen values.
 */
package com.zenrevia.rgtslibrary;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.zenrevia.rgtslibrary.model.DialogProgressImage;

public class LoadingDialog extends AbstractLoadingDialog {

    /**
     * Protected, so code outside the package and its subclasses has to go through Builder.
     */
    protected LoadingDialog(Context context, String title, String message, boolean cancelable, DialogProgressImage progressImage) {
        super(context, title, message, cancelable, progressImage);
    }

    /**
     * By default the dialog has no title or message, is not cancelable and shows the ring image.
     */
    public static class Builder {

        private String title, message;
        private boolean isCancelable = false;
        /**
         * Stays null unless setImageDrawable is called, and is then passed on as null.
         */
        private DialogProgressImage progressImage;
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
         * Wraps the drawable in a new DialogProgressImage, replacing any earlier one.
         */
        public Builder setImageDrawable(Drawable drawable) {
            this.progressImage = new DialogProgressImage(drawable);
            return this;
        }

        public LoadingDialog build() {
            // Each call creates a new dialog from the current values, so one builder can make
            // several dialogs.
            return new LoadingDialog(context, title, message, isCancelable, progressImage);
        }
    }
}
