/*
 * Builds and runs a modal internet-check dialog on top of an Android Dialog, with an optional
 * title, message, image and one positive button. The constructor stores the content fields,
 * creates the Dialog and calls createView, which inflates the layout and fills it from those
 * fields. setTitle and setMessage change a field and call createView again. show, cancel, dismiss
 * and dismissIfShowing forward to the Dialog, and the listener setters route Android's show,
 * cancel and dismiss events to listeners that receive this object.
 */
package com.zenrevia.rgtslibrary;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrevia.rgtslibrary.interfaces.DialogInterface;
import com.zenrevia.rgtslibrary.interfaces.OnCancelListener;
import com.zenrevia.rgtslibrary.interfaces.OnDismissListener;
import com.zenrevia.rgtslibrary.interfaces.OnShowListener;
import com.zenrevia.rgtslibrary.model.DialogInternetCheckButton;
import com.zenrevia.rgtslibrary.model.DialogInternetCheckImage;

import java.util.Objects;

public class AbstractInternetCheckDialog implements DialogInterface {
    public static final int BUTTON_NEGATIVE = -1;
    public static final int BUTTON_POSITIVE = 1;
    public static final int NO_ANIMATION = -111;
    public static final int NO_ICON = -111;
    protected Activity mActivity;
    protected boolean mCancelable;
    protected Dialog mDialog;
    protected OnCancelListener mOnCancelListener;
    protected OnDismissListener mOnDismissListener;
    protected OnShowListener mOnShowListener;
    protected String message;
    protected DialogInternetCheckButton positiveButton;
    protected DialogInternetCheckImage progressImage;
    protected String title;

    /**
     * The Dialog must exist before createView runs, because createView configures mDialog and
     * reads the content fields assigned just above.
     */
    protected AbstractInternetCheckDialog(Activity activity, String title, String message, boolean cancelable, DialogInternetCheckImage progressImage, DialogInternetCheckButton positiveButton) {
        this.mActivity = activity;
        this.title = title;
        this.message = message;
        this.mCancelable = cancelable;
        this.progressImage = progressImage;
        this.positiveButton = positiveButton;
        this.mDialog = new Dialog(activity);
        createView();
    }

    @Override
    public void showErrorMessage(String errorMessage) {
    }

    public interface OnClickListener {
        void onClick(DialogInterface dialogInterface, int i);
    }

    /**
     * Each call re-inflates the layout through setContentView, so views, visibilities and the
     * button click handler are rebuilt from the current fields, while listeners registered on the
     * Dialog itself stay in place. mCancelable controls both back-press cancel and cancel on an
     * outside touch.
     */
    protected void createView() {
        Objects.requireNonNull(this.mDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        this.mDialog.setCancelable(this.mCancelable);
        this.mDialog.setCanceledOnTouchOutside(this.mCancelable);
        this.mDialog.setContentView(R.layout.lib_layout_internet_check_dialog);
        TextView titleView = this.mDialog.findViewById(R.id.textView_title);
        TextView messageView = this.mDialog.findViewById(R.id.textView_message);
        ImageView progressImageView = this.mDialog.findViewById(R.id.internet_check_image);
        TextView buttonPositive = this.mDialog.findViewById(R.id.button_positive);
        LinearLayout buttonPositiveLLy = this.mDialog.findViewById(R.id.button_positive_lly);
        if (this.title != null) {
            // A null title hides the view, while an empty string still shows it.
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(this.title);
        } else {
            titleView.setVisibility(View.GONE);
        }
        if (this.message != null) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(this.message);
        } else {
            messageView.setVisibility(View.GONE);
        }
        // The image view is hidden when there is no image model or it has no icon. Otherwise Glide
        // loads the icon, tied to mActivity's lifecycle, and the view keeps the visibility set in
        // the layout.
        if (this.progressImage != null) {
            if (this.progressImage.getInternetCheckIcon() != null) {
                Glide.with(this.mActivity).load(this.progressImage.getInternetCheckIcon()).into(progressImageView);
            } else {
                progressImageView.setVisibility(View.GONE);
            }
        } else {
            progressImageView.setVisibility(View.GONE);
        }
        if (this.positiveButton != null) {
            buttonPositiveLLy.setVisibility(View.VISIBLE);
            buttonPositive.setVisibility(View.VISIBLE);
            buttonPositive.setText(this.positiveButton.getTitle());
            // The NO_ICON sentinel leaves the button without a drawable.
            if (this.positiveButton.getIcon() != NO_ICON) {
                // The icon is used as a drawable resource id on the left side of the text, with a
                // gap of 5 pixels.
                buttonPositive.setCompoundDrawablesWithIntrinsicBounds(this.positiveButton.getIcon(), 0, 0, 0);
                buttonPositive.setCompoundDrawablePadding(5);
            }
            // Clicks are taken on the surrounding row, not just the text. The listener is read
            // from positiveButton at click time and gets this dialog with BUTTON_POSITIVE (1). The
            // click does not close the dialog.
            buttonPositiveLLy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AbstractInternetCheckDialog.this.positiveButton.getOnClickListener().onClick(AbstractInternetCheckDialog.this, BUTTON_POSITIVE);
                }
            });
            // Returning skips the line below, which hides the button row when no positive button
            // was given.
            return;
        }
        buttonPositiveLLy.setVisibility(View.GONE);
    }

    public void show() {
        if (this.mDialog != null) {
            this.mDialog.show();
        } else {
            throwNullDialog();
        }
    }

    @Override
    public void cancel() {
        if (this.mDialog != null) {
            // Android's Dialog.cancel also dismisses, so a registered dismiss listener fires after
            // the cancel listener.
            this.mDialog.cancel();
        } else {
            throwNullDialog();
        }
    }

    @Override
    public void dismiss() {
        if (this.mDialog != null) {
            this.mDialog.dismiss();
        } else {
            throwNullDialog();
        }
    }

    /**
     * A dialog that was never shown or is already closed is left untouched.
     */
    @Override
    public void dismissIfShowing() {
        if (this.mDialog != null) {
            if (this.mDialog.isShowing()) {
                this.mDialog.dismiss();
            }
        } else {
            throwNullDialog();
        }
    }

    /**
     * Rebuilds the whole content, so the new text appears even while showing. Passing null hides
     * the message view.
     */
    public void setMessage(String message) {
        this.message = message;
        createView();
    }

    public void setTitle(String title) {
        this.title = title;
        createView();
    }

    /**
     * Installs a platform listener that calls showCallback. That method reads the field when the
     * event fires, so a later null argument silences the callback.
     */
    public void setOnShowListener(OnShowListener showListener) {
        this.mOnShowListener = showListener;
        this.mDialog.setOnShowListener(new android.content.DialogInterface.OnShowListener() {
            @Override
            public void onShow(android.content.DialogInterface dialogInterface) {
                AbstractInternetCheckDialog.this.showCallback();
            }
        });
    }

    public void setOnCancelListener(OnCancelListener cancelListener) {
        this.mOnCancelListener = cancelListener;
        this.mDialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(android.content.DialogInterface dialogInterface) {
                AbstractInternetCheckDialog.this.cancelCallback();
            }
        });
    }

    public void setOnDismissListener(OnDismissListener dismissListener) {
        this.mOnDismissListener = dismissListener;
        this.mDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(android.content.DialogInterface dialogInterface) {
                AbstractInternetCheckDialog.this.dismissCallback();
            }
        });
    }

    /**
     * Skips the call when no listener is set.
     */
    private void showCallback() {
        if (this.mOnShowListener != null) {
            this.mOnShowListener.onShow(this);
        }
    }

    private void dismissCallback() {
        if (this.mOnDismissListener != null) {
            this.mOnDismissListener.onDismiss(this);
        }
    }

    private void cancelCallback() {
        if (this.mOnCancelListener != null) {
            this.mOnCancelListener.onCancel(this);
        }
    }

    private void throwNullDialog() {
        throw new NullPointerException("Called method on null Dialog. Create dialog using `Builder` before calling on Dialog");
    }
}
