/*
 * AbstractMaterialAlertDialog implements it by forwarding cancel and dismiss to its platform
 * Dialog.
 */
package com.zenrevia.rgtslibrary.interfaces;

/**
 * What the library's dialogs hand to their listeners in place of the platform dialog.
 */
public interface DialogInterface {
    void showErrorMessage(String errorMessage);

    void cancel();

    void dismiss();

    void dismissIfShowing();
}
