/*
 * Builds a text-input dialog on top of a platform Dialog and routes its events back to
 * library-level listeners. The constructor stores the title, message, initial text, buttons and
 * colours, creates the Dialog and calls createView, which inflates the layout and shows or hides
 * each part depending on whether it was supplied. A positive click trims the typed text and either
 * reveals the error line for blank input or passes the trimmed text to the positive listener. A
 * negative click passes only the button id. The show, cancel and dismiss methods forward to the
 * Dialog, while the listener setters wrap platform events so callers receive this object as the
 * library DialogInterface.
 */
package com.zenrevia.rgtslibrary;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrevia.rgtslibrary.interfaces.DialogInterface;
import com.zenrevia.rgtslibrary.interfaces.OnCancelListener;
import com.zenrevia.rgtslibrary.interfaces.OnDismissListener;
import com.zenrevia.rgtslibrary.interfaces.OnShowListener;
import com.zenrevia.rgtslibrary.model.DialogEditTextButton;

import java.util.Objects;

public class AbstractMaterialEditTextDialog implements DialogInterface {

    public static final int NO_ANIMATION = -111;
    /**
     * NO_ICON shares the -111 sentinel with NO_ANIMATION; a button whose icon equals it gets no
     * compound drawable.
     */
    public static final int NO_ICON = -111;
    /**
     * Passed as the id argument of the click listeners, so a single listener can tell which button
     * fired.
     */
    public static final int BUTTON_POSITIVE = 0;
    public static final int BUTTON_NEGATIVE = 1;
    public static int BUTTON_COLOR_BLUE = 0;
    public static int BUTTON_COLOR_RED = 1;
    protected Dialog mDialog;
    protected Activity mActivity;
    protected String title, message, etTextValue;
    protected boolean mCancelable;
    protected DialogEditTextButton mPositiveButton;
    protected DialogEditTextButton mNegativeButton;
    protected OnShowListener mOnShowListener;
    protected OnCancelListener mOnCancelListener;
    protected OnDismissListener mOnDismissListener;
    /**
     * Looked up again on every createView so it always refers to the current layout; both the
     * blank-input check and showErrorMessage write to it.
     */
    protected TextView tvDialogErrorMessage;
    private int positiveButtonColor, negativeButtonColor;

    protected AbstractMaterialEditTextDialog(Activity mActivity, String title, String message, String etTextValue,
                                             boolean isCancelable, DialogEditTextButton positiveButton,
                                             DialogEditTextButton negativeButton, int positiveButtonColor, int negativeButtonColor) {
        this.mActivity = mActivity;
        this.title = title;
        this.message = message;
        this.etTextValue = etTextValue;
        this.mCancelable = isCancelable;
        this.mPositiveButton = positiveButton;
        this.mNegativeButton = negativeButton;
        this.positiveButtonColor = positiveButtonColor;
        this.negativeButtonColor = negativeButtonColor;
        // The Dialog must exist before createView runs, and every field createView reads is
        // assigned above, so this order matters.
        mDialog = new Dialog(mActivity);
        createView();
    }

    protected void createView() {
        // requireNonNull throws NullPointerException if the Dialog has no window; otherwise the
        // window's default background is cleared so only the inflated layout draws.
        Objects.requireNonNull(mDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        // Back-press cancelling and touch-outside cancelling both follow the same flag.
        mDialog.setCancelable(mCancelable);
        mDialog.setCanceledOnTouchOutside(mCancelable);
        // setContentView replaces any earlier content, so each createView call rebinds fresh views
        // and resets the edit text to etTextValue, dropping anything the user typed.
        mDialog.setContentView(R.layout.lib_layout_edit_text_dialog);

        TextView tvTitle = mDialog.findViewById(R.id.textView_title);
        TextView tvMessage = mDialog.findViewById(R.id.textView_message);
        tvDialogErrorMessage = mDialog.findViewById(R.id.textView_error_msg);
        EditText mEditText = mDialog.findViewById(R.id.edit_text);
        TextView btnPositive = mDialog.findViewById(R.id.button_positive);
        TextView btnNegative = mDialog.findViewById(R.id.button_negative);
        LinearLayout positiveButtonLayout = mDialog.findViewById(R.id.button_positive_lly);
        LinearLayout negativeButtonLayout = mDialog.findViewById(R.id.button_negative_lly);

        // Only null hides the title; an empty string keeps the view visible with no text.
        if (title != null) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        } else {
            tvTitle.setVisibility(View.GONE);
        }

        if (message != null) {
            tvMessage.setVisibility(View.VISIBLE);
            tvMessage.setText(message);
        } else {
            tvMessage.setVisibility(View.GONE);
        }

        mEditText.setText(etTextValue);

        // Shown only when a button was configured. Colour values other than BUTTON_COLOR_BLUE and
        // BUTTON_COLOR_RED keep the layout's own background.
        if (mPositiveButton != null) {
            positiveButtonLayout.setVisibility(View.VISIBLE);
            btnPositive.setVisibility(View.VISIBLE);
            btnPositive.setText(mPositiveButton.getTitle());

            if (positiveButtonColor == BUTTON_COLOR_BLUE) {
                positiveButtonLayout.setBackgroundResource(R.drawable.lib_rounded_bg_blue);
            } else if (positiveButtonColor == BUTTON_COLOR_RED) {
                positiveButtonLayout.setBackgroundResource(R.drawable.lib_rounded_bg_red);
            }


            // The icon is treated as a drawable resource id for the left side, with 0 meaning none
            // for the other sides; the padding is given in pixels.
            if (mPositiveButton.getIcon() != NO_ICON) {
                btnPositive.setCompoundDrawablesWithIntrinsicBounds(mPositiveButton.getIcon(), 0, 0, 0);
                btnPositive.setCompoundDrawablePadding(5);
            }

            positiveButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Trace: input "  " trims to "", so the error line appears and the listener is
                    // not called; input " Bob " hides the error and the listener receives "Bob".
                    // The handler does not dismiss the dialog itself.
                    if (mEditText.getText().toString().trim().equals("")) {
                        tvDialogErrorMessage.setVisibility(View.VISIBLE);
                    } else {
                        tvDialogErrorMessage.setVisibility(View.GONE);
                        mPositiveButton.getOnClickListenerPositive().onClick(AbstractMaterialEditTextDialog.this, BUTTON_POSITIVE,
                                mEditText.getText().toString().trim());
                    }
                }
            });
        } else {
            positiveButtonLayout.setVisibility(View.GONE);
        }

        if (mNegativeButton != null) {
            negativeButtonLayout.setVisibility(View.VISIBLE);
            btnNegative.setVisibility(View.VISIBLE);
            btnNegative.setText(mNegativeButton.getTitle());

            if (negativeButtonColor == BUTTON_COLOR_BLUE) {
                negativeButtonLayout.setBackgroundResource(R.drawable.lib_rounded_bg_blue);
            } else if (negativeButtonColor == BUTTON_COLOR_RED) {
                negativeButtonLayout.setBackgroundResource(R.drawable.lib_rounded_bg_red);
            }

            if (mNegativeButton.getIcon() != NO_ICON) {
                btnNegative.setCompoundDrawablesWithIntrinsicBounds(mNegativeButton.getIcon(), 0, 0, 0);
                btnNegative.setCompoundDrawablePadding(5);
            }
            negativeButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The negative path gets no text and runs even when the input is blank.
                    mNegativeButton.getOnClickListenerNegative().onClick(AbstractMaterialEditTextDialog.this, BUTTON_NEGATIVE);
                }
            });
        } else {
            negativeButtonLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Each lifecycle method below forwards to the Dialog, or throws NullPointerException via
     * throwNullDialog if mDialog is null.
     */
    public void show() {
        if (mDialog != null)
            mDialog.show();
        else
            throwNullDialog();
    }

    @Override
    public void cancel() {
        if (mDialog != null)
            mDialog.cancel();
        else
            throwNullDialog();
    }

    @Override
    public void dismiss() {
        if (mDialog != null)
            mDialog.dismiss();
        else
            throwNullDialog();
    }

    @Override
    public void dismissIfShowing() {
        if (mDialog != null) {
            // Checking isShowing lets callers use this method whatever state the dialog is in.
            if (mDialog.isShowing())
                mDialog.dismiss();
        } else
            throwNullDialog();
    }

    @Override
    public void showErrorMessage(String msg) {
        if (mDialog != null) {
            // The error line stays visible until a positive click with non-blank input hides it.
            tvDialogErrorMessage.setVisibility(View.VISIBLE);
            tvDialogErrorMessage.setText(msg);
        } else
            throwNullDialog();
    }


    /**
     * Like setTitle, this stores the value and rebuilds the whole view, so click handlers are
     * rebound and the edit text is reset.
     */
    public void setMessage(String message) {
        this.message = message;
        createView();
    }

    public void setTitle(String title) {
        this.title = title;
        createView();
    }

    public void setOnShowListener(final OnShowListener listener) {
        mOnShowListener = listener;
        // The wrapper is installed whatever the argument; showCallback reads mOnShowListener when
        // the event fires, so a later null argument silences the callback.
        mDialog.setOnShowListener(new android.content.DialogInterface.OnShowListener() {
            @Override
            public void onShow(android.content.DialogInterface dialog) {
                showCallback();
            }
        });

    }


    public void setOnCancelListener(final OnCancelListener listener) {
        mOnCancelListener = listener;
        mDialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(android.content.DialogInterface dialog) {
                cancelCallback();
            }
        });
    }

    public void setOnDismissListener(final OnDismissListener listener) {
        mOnDismissListener = listener;
        mDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(android.content.DialogInterface dialog) {
                dismissCallback();
            }
        });
    }

    private void showCallback() {
        if (mOnShowListener != null)
            mOnShowListener.onShow(this);
    }

    private void dismissCallback() {
        if (mOnDismissListener != null)
            mOnDismissListener.onDismiss(this);
    }

    private void cancelCallback() {
        if (mOnCancelListener != null)
            mOnCancelListener.onCancel(this);

    }

    private void throwNullDialog() {
        throw new NullPointerException("Called method on null Dialog. Create dialog using `Builder` before calling on Dialog");
    }

    /**
     * Receives the trimmed text, which the positive click handler guarantees is not empty.
     */
    public interface OnClickListenerPositive {
        void onClick(DialogInterface dialog, int id, String editTextValue);
    }

    public interface OnClickListenerNegative {
        void onClick(DialogInterface dialog, int id);
    }

}
