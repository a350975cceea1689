/*
 * Shows each dialog from the library, and the spinner dialog, over a running CalculatorActivity
 * and works it through its views. Every helper acts on ShadowDialog's latest dialog, so each step
 * reads whichever dialog was shown last. click runs posted main-looper work before the assertions.
 * The tests cover the loading dialog's message, the alert dialog's button callbacks, the edit-text
 * dialog's input check, the internet-check dialog and the spinner's filtering.
 */
package com.garvirix.prosignals

import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.garvirix.prosignals.activity.CalculatorActivity
import com.garvirix.prosignals.utils.Utility
import com.zenrevia.rgtslibrary.LoadingDialog
import com.zenrevia.rgtslibrary.MaterialAlertDialog
import com.zenrevia.rgtslibrary.MaterialEditTextDialog
import com.zenrevia.rgtslibrary.R as LibR
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import unnamed.OnSpinerItemClick
import unnamed.SpinnerDialog

/** The dialog library and the spinner dialog, shown from an activity as the screens show them. */
@RunWith(RobolectricTestRunner::class)
class DialogLibraryTest {

    private val activity = Robolectric.buildActivity(CalculatorActivity::class.java).setup().get()

    /**
     * The latest dialog stays reachable after it is dismissed, which is what lets the tests assert
     * that isShowing is false.
     */
    private fun shown(): Dialog = ShadowDialog.getLatestDialog()
    private fun text(id: Int) = shown().findViewById<TextView>(id).text.toString()
    private fun click(id: Int) {
        shown().findViewById<View>(id).performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun loadingDialogShowsItsMessageAndDismisses() {
        val dialog = LoadingDialog.Builder(activity).setMessage("Loading alert types").setCancelable(false).build()
        dialog.show()
        assertTrue(shown().isShowing)
        assertEquals("Loading alert types", text(LibR.id.textView_message))
        // No title was set, so the title view stays GONE.
        assertEquals(View.GONE, shown().findViewById<View>(LibR.id.textView_title).visibility)

        // Changing the message of a dialog already on screen updates its text view in place.
        dialog.setMessage("Deleting alert")
        assertEquals("Deleting alert", text(LibR.id.textView_message))
        dialog.dismiss()
        assertFalse(shown().isShowing)
    }

    @Test
    fun alertDialogButtonsCallBack() {
        val pressed = mutableListOf<Int>()
        MaterialAlertDialog.Builder(activity)
            .setTitle("Delete")
            .setMessage("Delete this script?")
            .setPositiveButton("Yes") { dialog, which -> pressed.add(which); dialog.dismiss() }
            .setNegativeButton("No") { _, which -> pressed.add(which) }
            .build().show()
        assertEquals("Delete this script?", text(LibR.id.textView_message))
        assertEquals("Yes", text(LibR.id.button_positive))

        // Clicks go to the button containers whose ids end in _lly. The negative callback only
        // records its value and does not dismiss, so the dialog stays up; the positive callback
        // dismisses it.
        click(LibR.id.button_negative_lly)
        assertTrue(shown().isShowing)
        click(LibR.id.button_positive_lly)
        // The callbacks receive the library's BUTTON_NEGATIVE and BUTTON_POSITIVE constants, in
        // the order pressed.
        assertEquals(listOf(MaterialAlertDialog.BUTTON_NEGATIVE, MaterialAlertDialog.BUTTON_POSITIVE), pressed)
        assertFalse(shown().isShowing)
    }

    @Test
    fun editTextDialogHandsBackTrimmedTextAndRefusesAnEmptyOne() {
        var typed: String? = null
        MaterialEditTextDialog.Builder(activity)
            .setTitle("New WatchList")
            .setPositiveButton("Create") { _, _, text -> typed = text }
            .build().show()
        val error = shown().findViewById<View>(LibR.id.textView_error_msg)

        // Text made only of spaces counts as empty: the callback is not called and the error
        // message shows.
        shown().findViewById<EditText>(LibR.id.edit_text).setText("   ")
        click(LibR.id.button_positive_lly)
        assertNull(typed)
        assertEquals(View.VISIBLE, error.visibility)

        // Surrounding spaces are trimmed before the callback gets the text, and the error hides
        // again.
        shown().findViewById<EditText>(LibR.id.edit_text).setText(" Banks ")
        click(LibR.id.button_positive_lly)
        assertEquals("Banks", typed)
        assertEquals(View.GONE, error.visibility)
    }

    @Test
    fun internetCheckDialogShowsAndItsButtonCloses() {
        Utility.showInternetCheckDialog(activity)
        assertEquals("No Internet Available", text(LibR.id.textView_title))
        assertEquals("OK", text(LibR.id.button_positive))
        click(LibR.id.button_positive_lly)
        assertFalse(shown().isShowing)
    }

    @Test
    fun spinnerDialogFiltersAndReportsTheIndexInTheGivenList() {
        val symbols = arrayListOf("ACC", "ADANIPORTS", "AXISBANK", "BANKBARODA")
        val picks = mutableListOf<Pair<String?, Int>>()
        val spinner = SpinnerDialog(activity, symbols, "Search Script Symbol")
        // The OnSpinerItemClick listener is given as a lambda that takes the picked item and its
        // position.
        spinner.bindOnSpinerListener(OnSpinerItemClick { item, position -> picks.add(item to position) })
        spinner.showSpinnerDialog()
        assertEquals("Search Script Symbol", text(R.id.spinner_dialog_title))

        // The filter ignores case, so "bank" keeps AXISBANK and BANKBARODA, in their original
        // order.
        shown().findViewById<EditText>(R.id.spinner_dialog_search).setText("bank")
        val list = shown().findViewById<ListView>(R.id.spinner_dialog_list)
        assertEquals(listOf("AXISBANK", "BANKBARODA"), (0 until list.adapter.count).map { list.adapter.getItem(it) })

        // Row 1 of the filtered list is BANKBARODA, yet the callback gets 3, its index in the full
        // symbols list. Filtering leaves that list unchanged, and the pick also closes the dialog.
        list.performItemClick(list.adapter.getView(1, null, list), 1, 1)
        assertEquals(listOf<Pair<String?, Int>>("BANKBARODA" to 3), picks)
        assertEquals(listOf("ACC", "ADANIPORTS", "AXISBANK", "BANKBARODA"), symbols)
        assertFalse(shown().isShowing)
    }
}
