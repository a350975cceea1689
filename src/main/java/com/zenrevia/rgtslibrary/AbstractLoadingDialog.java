/*
 * Builds and runs a modal loading dialog on top of an Android Dialog, with an optional title and
 * message and a progress image that is always shown. The constructor stores the fields, creates
 * the Dialog and calls createView to inflate and fill the layout. setTitle and setMessage update a
 * field and rebuild the content through createView. show, cancel, dismiss and dismissIfShowing
 * forward to the Dialog, and the listener setters route Android's show, cancel and dismiss events
 * to listeners that receive this object.
 */
package com.zenrevia.rgtslibrary;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrevia.rgtslibrary.interfaces.DialogInterface;
import com.zenrevia.rgtslibrary.interfaces.OnCancelListener;
import com.zenrevia.rgtslibrary.interfaces.OnDismissListener;
import com.zenrevia.rgtslibrary.interfaces.OnShowListener;
import com.zenrevia.rgtslibrary.model.DialogProgressImage;

public class AbstractLoadingDialog implements DialogInterface {
    public static final int BUTTON_NEGATIVE = -1;
    public static final int BUTTON_POSITIVE = 1;
    public static final int NO_ANIMATION = -111;
    public static final int NO_ICON = -111;
    protected Context context;
    protected boolean mCancelable;
    protected Dialog mDialog;
    protected OnCancelListener mOnCancelListener;
    protected OnDismissListener mOnDismissListener;
    protected OnShowListener mOnShowListener;
    protected String message;
    protected DialogProgressImage progressImage;
    protected String title;

    /**
     * context is kept for the Glide load that each rebuild repeats. The Dialog must exist before
     * createView, which configures it.
     */
    protected AbstractLoadingDialog(Context context, String title, String message, boolean cancelable, DialogProgressImage progressImage) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.mCancelable = cancelable;
        this.progressImage = progressImage;
        this.mDialog = new Dialog(context);
        createView();
    }

    @Override
    public void showErrorMessage(String errorMessage) {
    }

    public interface OnClickListener {
        void onClick(DialogInterface dialogInterface, int i);
    }

    /**
     * setContentView inflates a fresh layout on every call, so the text views reflect the current
     * fields, while listeners set on the Dialog survive. With mCancelable false, neither back
     * press nor an outside touch cancels the dialog.
     */
    protected void createView() {
        this.mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.mDialog.setCancelable(this.mCancelable);
        this.mDialog.setCanceledOnTouchOutside(this.mCancelable);
        this.mDialog.setContentView(R.layout.lib_layout_progress_dialog);
        TextView titleView = this.mDialog.findViewById(R.id.textView_title);
        TextView messageView = this.mDialog.findViewById(R.id.textView_message);
        ImageView progressImageView = this.mDialog.findViewById(R.id.progress_image);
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
        // The image is never hidden. A missing image model or a null icon falls back to the
        // bundled ic_loading_ring drawable, loaded through Glide like a custom icon.
        if (this.progressImage != null) {
            if (this.progressImage.getIcon() != null) {
                Glide.with(this.context).load(this.progressImage.getIcon()).into(progressImageView);
            } else {
                Glide.with(this.context).load(R.drawable.ic_loading_ring).into(progressImageView);
            }
        } else {
            Glide.with(this.context).load(R.drawable.ic_loading_ring).into(progressImageView);
        }
    }

    /**
     * throwNullDialog runs only if mDialog is null, which the constructor rules out unless a
     * subclass clears the protected field.
     */
    public void show() {
        if (this.mDialog != null) {
            this.mDialog.show();
        } else {
            throwNullDialog();
        }
    }

    @Override
    public void cancel() {
        // Android's cancel also dismisses, so the dismiss listener fires after the cancel
        // listener.
        if (this.mDialog != null) {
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
     * A dialog that is not showing is left untouched instead of being dismissed again.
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
     * The layout is rebuilt, so the text changes even while the dialog is visible. Null hides the
     * message view.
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
     * The platform listener calls showCallback, which reads the field at event time, so passing
     * null later stops the callback.
     */
    public void setOnShowListener(OnShowListener showListener) {
        this.mOnShowListener = showListener;
        this.mDialog.setOnShowListener(new android.content.DialogInterface.OnShowListener() {
            @Override
            public void onShow(android.content.DialogInterface dialogInterface) {
                AbstractLoadingDialog.this.showCallback();
            }
        });
    }

    public void setOnCancelListener(OnCancelListener cancelListener) {
        this.mOnCancelListener = cancelListener;
        this.mDialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(android.content.DialogInterface dialogInterface) {
                AbstractLoadingDialog.this.cancelCallback();
            }
        });
    }

    public void setOnDismissListener(OnDismissListener dismissListener) {
        this.mOnDismissListener = dismissListener;
        this.mDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(android.content.DialogInterface dialogInterface) {
                AbstractLoadingDialog.this.dismissCallback();
            }
        });
    }

    /**
     * Passes this object, not the platform dialog, and does nothing if no listener was set.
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
