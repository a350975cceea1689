/*
 * Cancel callback that receives the library's DialogInterface, not the platform's.
 */
package com.zenrevia.rgtslibrary.interfaces;

public interface OnCancelListener {
    void onCancel(DialogInterface dialogInterface);
}
