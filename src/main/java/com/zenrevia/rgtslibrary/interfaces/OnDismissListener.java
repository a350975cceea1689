/*
 * Dismiss callback that receives the library's DialogInterface, not the platform's.
 */
package com.zenrevia.rgtslibrary.interfaces;

public interface OnDismissListener {
    void onDismiss(DialogInterface dialogInterface);
}
