package app.galvaza.data

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Whether any network has internet, kept in a [NetworkSet] from ConnectivityManager callbacks. */
object Connectivity {
    private val networks = NetworkSet()
    private var manager: ConnectivityManager? = null

    private val _connected = MutableStateFlow(true)
    /** Holds the real state from [start] on, so its first value is never a change. */
    val connected: StateFlow<Boolean> = _connected.asStateFlow()

    fun start(context: Context) {
        val cm = context.getSystemService(ConnectivityManager::class.java) ?: return
        manager = cm
        recheck()
        cm.registerNetworkCallback(NetworkRequest.Builder().build(), object : ConnectivityManager.NetworkCallback() {
            override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) =
                change { capabilities(network.toString(), capabilities.internet) }

            override fun onLost(network: Network) = change { lost(network.toString()) }
        })
    }

    /** Reads every network again, e.g. when the user asks to retry. */
    fun recheck() {
        val cm = manager ?: return
        @Suppress("DEPRECATION")
        val all = cm.allNetworks.associate {
            it.toString() to cm.getNetworkCapabilities(it).internet
        }
        change { reset(all) }
    }

    private val NetworkCapabilities?.internet: Boolean
        get() = this?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true

    /** Callbacks arrive on a binder thread, so changes are serialised. */
    @Synchronized
    private fun change(update: NetworkSet.() -> Unit) {
        networks.update()
        _connected.value = networks.connected
    }
}
