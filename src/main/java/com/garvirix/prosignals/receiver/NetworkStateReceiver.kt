/*
 * connected holds the last result of Utility.isInternetAvailable. notifyState turns it into one of
 * the two callbacks, or into none while it is null.
 */
package com.garvirix.prosignals.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.garvirix.prosignals.utils.Utility

/**
 * Registered for CONNECTIVITY_ACTION: tells each listener whether the network is there. A listener
 * added after a broadcast is told the last known state at once.
 */
class NetworkStateReceiver : BroadcastReceiver() {

    interface NetworkStateReceiverListener {
        fun networkAvailable()
        fun networkUnavailable()
    }

    private val listeners = HashSet<NetworkStateReceiverListener>()
    /**
     * Null until the first broadcast, so listeners added before it hear nothing until then.
     */
    private var connected: Boolean? = null

    override fun onReceive(context: Context, intent: Intent?) {
        connected = Utility.isInternetAvailable(context)
        // Iterates a copy, so a listener can add or remove itself from inside its callback without
        // breaking the loop.
        listeners.toList().forEach { notifyState(it) }
    }

    private fun notifyState(listener: NetworkStateReceiverListener) {
        when (connected) {
            true -> listener.networkAvailable()
            false -> listener.networkUnavailable()
            null -> {}
        }
    }

    fun addListener(listener: NetworkStateReceiverListener) {
        // The HashSet keeps one entry per listener, but adding a listener again still calls it
        // again with the current state.
        listeners.add(listener)
        notifyState(listener)
    }

    fun removeListener(listener: NetworkStateReceiverListener) {
        listeners.remove(listener)
    }
}
