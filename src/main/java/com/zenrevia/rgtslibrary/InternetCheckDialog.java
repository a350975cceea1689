/*
 * Builder-based entry point for the internet-check dialog. The Builder collects a title, message,
 * cancel flag, optional image and optional positive button. Its build method passes these
 * unchanged to the protected constructor, which hands them straight to
 * AbstractInternetCheckDialog.
 */
package com.zenrevia.rgtslibrary;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.zenrevia.rgtslibrary.model.DialogInternetCheckButton;
import com.zenrevia.rgtslibrary.model.DialogInternetCheckImage;

public class InternetCheckDialog extends AbstractInternetCheckDialog {

    protected InternetCheckDialog(Activity context, String title, String message, boolean isCancelable,
                                  DialogInternetCheckImage internetCheckImage, DialogInternetCheckButton positiveButton) {

        super(context, title, message, isCancelable, internetCheckImage, positiveButton);

    }

    public static class Builder {

        /**
         * These defaults apply when setTitle or setMessage is never called; passing null
         * explicitly replaces them with null.
         */
        private String title = "No Internet Available",
                message = "Please turn on Mobile data or WiFi for Internet connection";
        /**
         * Unlike the other builders in this package, this one defaults to cancelable.
         */
        private boolean isCancelable = true;
        private DialogInternetCheckButton positiveButton;
        private DialogInternetCheckImage internetCheckImage;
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

        public Builder setCancelable(boolean isCancelable) {
            this.isCancelable = isCancelable;
            return this;
        }

        /**
         * Each call wraps the drawable in a new DialogInternetCheckImage; if the method is never
         * called, null is passed on.
         */
        public Builder setInternetCheckImage(Drawable drawable) {
            this.internetCheckImage = new DialogInternetCheckImage(drawable);
            return this;
        }

        public Builder setPositiveButton(String title, OnClickListener listener) {
            // Uses NO_ICON so the button carries the no-icon sentinel.
            return setPositiveButton(title, NO_ICON, listener);
        }

        public Builder setPositiveButton(String title, int icon, OnClickListener listener) {
            this.positiveButton = new DialogInternetCheckButton(title, icon, listener);
            return this;
        }

        /**
         * Every call creates a new dialog from the builder's current fields, so one builder can
         * produce several dialogs.
         */
        public InternetCheckDialog build() {
            return new InternetCheckDialog(activity, title, message, isCancelable, internetCheckImage, positiveButton);
        }
    }
}
