/*
 * Show callback that receives the library's DialogInterface, not the platform's.
 */
package com.zenrevia.rgtslibrary.interfaces;

public interface OnShowListener {
    void onShow(DialogInterface dialogInterface);
}
