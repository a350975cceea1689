/*
 * Wraps a platform Dialog. The constructor stores the texts, buttons and colours and builds the
 * whole view at once, so show, cancel and dismiss only forward to that Dialog. Each button's tap
 * calls its listener with this wrapper and BUTTON_POSITIVE or BUTTON_NEGATIVE. Nothing closes the
 * dialog on a tap unless the listener does.
 */
package com.zenrevia.rgtslibrary;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrevia.rgtslibrary.interfaces.DialogInterface;
import com.zenrevia.rgtslibrary.model.DialogAlertButton;

import java.util.Objects;

/**
 * Dialog with a title, a message and up to two buttons, coloured blue (0) or red (1).
 */
public class AbstractMaterialAlertDialog implements DialogInterface {

    /**
     * A button whose icon equals this value gets no drawable.
     */
    public static final int NO_ICON = -111;
    /**
     * Passed as which to the listeners; the colour arguments also use 0 and 1, but they are
     * separate values.
     */
    public static final int BUTTON_POSITIVE = 0;
    public static final int BUTTON_NEGATIVE = 1;
    protected Dialog mDialog;
    protected Context mContext;
    protected String title, message;
    /**
     * Applies both to the back key and to a touch outside the dialog.
     */
    protected boolean mCancelable;
    protected DialogAlertButton mPositiveButton;
    protected DialogAlertButton mNegativeButton;
    private int positiveButtonColor, negativeButtonColor;

    protected AbstractMaterialAlertDialog(Context mContext, String title, String message, boolean isCancelable,
                                          DialogAlertButton positiveButton, DialogAlertButton negativeButton,
                                          int positiveButtonColor, int negativeButtonColor) {
        this.mContext = mContext;
        this.title = title;
        this.message = message;
        this.mCancelable = isCancelable;
        this.mPositiveButton = positiveButton;
        this.mNegativeButton = negativeButton;
        this.positiveButtonColor = positiveButtonColor;
        this.negativeButtonColor = negativeButtonColor;
        mDialog = new Dialog(mContext);
        // createView runs inside the constructor, so an override sees only the fields set above,
        // not a subclass's own fields.
        createView();
    }

    protected void createView() {
        // A transparent window lets the layout's own background show; requireNonNull throws at
        // once if the Dialog has no window.
        Objects.requireNonNull(mDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        mDialog.setCancelable(mCancelable);
        mDialog.setCanceledOnTouchOutside(mCancelable);
        mDialog.setContentView(R.layout.lib_layout_alert_dialog);

        TextView tvTitle = mDialog.findViewById(R.id.textView_title);
        TextView tvMessage = mDialog.findViewById(R.id.textView_message);
        // A null title or message hides its line; an empty string still shows the line.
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
        bindButton(mPositiveButton, positiveButtonColor, BUTTON_POSITIVE,
                mDialog.findViewById(R.id.button_positive), mDialog.findViewById(R.id.button_positive_lly));
        bindButton(mNegativeButton, negativeButtonColor, BUTTON_NEGATIVE,
                mDialog.findViewById(R.id.button_negative), mDialog.findViewById(R.id.button_negative_lly));
    }

    private void bindButton(final DialogAlertButton button, int color, final int which, TextView text, LinearLayout layout) {
        // A null button hides its whole area, so a one-button dialog passes null for the other
        // button.
        if (button == null) {
            layout.setVisibility(View.GONE);
            return;
        }
        layout.setVisibility(View.VISIBLE);
        text.setText(button.getTitle());
        // A colour other than 0 or 1 keeps the layout's own background.
        if (color == 0) {
            layout.setBackgroundResource(R.drawable.lib_rounded_bg_blue);
        } else if (color == 1) {
            layout.setBackgroundResource(R.drawable.lib_rounded_bg_red);
        }
        if (button.getIcon() != NO_ICON) {
            text.setCompoundDrawablesWithIntrinsicBounds(button.getIcon(), 0, 0, 0);
            text.setCompoundDrawablePadding(5);
        }
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time. The tap itself does not dismiss the dialog;
                // the listener calls dismiss on the interface it receives.
                button.getOnClickListener().onClick(AbstractMaterialAlertDialog.this, which);
            }
        });
    }

    public void show() {
        mDialog.show();
    }

    @Override
    public void cancel() {
        mDialog.cancel();
    }

    @Override
    public void dismiss() {
        mDialog.dismiss();
    }

    @Override
    public void dismissIfShowing() {
        // Checks first, so it can be called whether or not the dialog is showing.
        if (mDialog.isShowing())
            mDialog.dismiss();
    }

    /**
     * Does nothing here: an alert dialog has no error line.
     */
    @Override
    public void showErrorMessage(String errorMessage) {
    }

    /**
     * Receives this wrapper as DialogInterface, and which as 0 for the positive button or 1 for
     * the negative one.
     */
    public interface OnClickListener {
        void onClick(DialogInterface dialogInterface, int which);
    }
}
