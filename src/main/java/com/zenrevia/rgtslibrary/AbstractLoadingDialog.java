package com.zenrevia.rgtslibrary;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrevia.rgtslibrary.interfaces.DialogInterface;
import com.zenrevia.rgtslibrary.interfaces.OnCancelListener;
import com.zenrevia.rgtslibrary.interfaces.OnDismissListener;
import com.zenrevia.rgtslibrary.interfaces.OnShowListener;
import com.zenrevia.rgtslibrary.model.DialogProgressImage;

/**
 * Loading dialog with an optional title and message and an image that always shows. The default
 * ring drawable is used when no icon is given.
 */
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
     * mDialog must be created before createView, which also reads the fields assigned above.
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

    /**
     * Does nothing here; error text passed to this method is not shown.
     */
    @Override // com.zenrevia.rgtslibrary.interfaces.DialogInterface
    public void showErrorMessage(String errorMessage) {
    }

    /**
     * The int argument is the button constant, BUTTON_POSITIVE (1) or BUTTON_NEGATIVE (-1).
     */
    public interface OnClickListener {
        void onClick(DialogInterface dialogInterface, int i);
    }

    /**
     * Inflates the content view again on every call, so earlier view references are replaced.
     * Listeners registered on mDialog are kept.
     */
    protected void createView() {
        // getWindow() is dereferenced without a check, so a Dialog with no window throws
        // NullPointerException here.
        this.mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // One flag controls both back-button cancel and cancel on an outside touch.
        this.mDialog.setCancelable(this.mCancelable);
        this.mDialog.setCanceledOnTouchOutside(this.mCancelable);
        this.mDialog.setContentView(R.layout.lib_layout_progress_dialog);
        TextView titleView = (TextView) this.mDialog.findViewById(R.id.textView_title);
        TextView messageView = (TextView) this.mDialog.findViewById(R.id.textView_message);
        ImageView progressImageView = (ImageView) this.mDialog.findViewById(R.id.progress_image);
        String titleText = this.title;
        if (titleText != null) {
            // 0 is View.VISIBLE and 8 is View.GONE. A null title hides the view, while an empty
            // string still shows it.
            titleView.setVisibility(0);
            titleView.setText(titleText);
        } else {
            titleView.setVisibility(8);
        }
        String messageText = this.message;
        if (messageText != null) {
            messageView.setVisibility(0);
            messageView.setText(messageText);
        } else {
            messageView.setVisibility(8);
        }
        DialogProgressImage dialogProgressImage = this.progressImage;
        // Unlike the image view, this one is never hidden. A missing image object or icon falls
        // back to the default ring drawable.
        if (dialogProgressImage != null) {
            if (dialogProgressImage.getIcon() != null) {
                Glide.with(this.context).load(this.progressImage.getIcon()).into(progressImageView);
            } else {
                Glide.with(this.context).load(Integer.valueOf(R.drawable.ic_loading_ring)).into(progressImageView);
            }
        } else {
            Glide.with(this.context).load(Integer.valueOf(R.drawable.ic_loading_ring)).into(progressImageView);
        }
    }

    public void show() {
        Dialog dialog = this.mDialog;
        // mDialog is set in the constructor, so this branch is reached only if it is later set to
        // null.
        if (dialog != null) {
            dialog.show();
        } else {
            throwNullDialog();
        }
    }

    @Override // com.zenrevia.rgtslibrary.interfaces.DialogInterface
    public void cancel() {
        Dialog dialog = this.mDialog;
        if (dialog != null) {
            dialog.cancel();
        } else {
            throwNullDialog();
        }
    }

    @Override // com.zenrevia.rgtslibrary.interfaces.DialogInterface
    public void dismiss() {
        Dialog dialog = this.mDialog;
        if (dialog != null) {
            dialog.dismiss();
        } else {
            throwNullDialog();
        }
    }

    @Override // com.zenrevia.rgtslibrary.interfaces.DialogInterface
    public void dismissIfShowing() {
        Dialog dialog = this.mDialog;
        if (dialog != null) {
            // Calling this when the dialog is not showing does nothing and does not throw.
            if (dialog.isShowing()) {
                this.mDialog.dismiss();
            }
        } else {
            throwNullDialog();
        }
    }

    /**
     * Rebuilds the whole view to apply the new text.
     */
    public void setMessage(String message) {
        this.message = message;
        createView();
    }

    public void setTitle(String title) {
        this.title = title;
        createView();
    }

    public void setOnShowListener(OnShowListener showListener) {
        this.mOnShowListener = showListener;
        // Forwards to the stored listener so callbacks receive this wrapper. Passing null is
        // allowed, because showCallback checks for it.
        this.mDialog.setOnShowListener(new android.content.DialogInterface.OnShowListener() {
            @Override // android.content.DialogInterface.OnShowListener
            public void onShow(android.content.DialogInterface dialogInterface) {
                AbstractLoadingDialog.this.showCallback();
            }
        });
    }

    public void setOnCancelListener(OnCancelListener cancelListener) {
        this.mOnCancelListener = cancelListener;
        this.mDialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
            @Override // android.content.DialogInterface.OnCancelListener
            public void onCancel(android.content.DialogInterface dialogInterface) {
                AbstractLoadingDialog.this.cancelCallback();
            }
        });
    }

    public void setOnDismissListener(OnDismissListener dismissListener) {
        this.mOnDismissListener = dismissListener;
        this.mDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
            @Override // android.content.DialogInterface.OnDismissListener
            public void onDismiss(android.content.DialogInterface dialogInterface) {
                AbstractLoadingDialog.this.dismissCallback();
            }
        });
    }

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
