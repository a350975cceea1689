/*
 * Callback fired on a spinner delete click, with a nullable view and position.
 */
package com.garvirix.prosignals.Interface

import android.view.View

interface SpinnerDeleteListener {

    fun onDeleteClick(view: View?, position: Int)


}
