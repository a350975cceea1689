package com.garvirix.prosignals.Interface

/**
 * The market watch list's row tap: the same callback as the pivot tech list's.
 */
typealias ItemClickListener = ItemClickListenerPivotTech
