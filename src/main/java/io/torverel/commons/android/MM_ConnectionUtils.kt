/*
 * Returns true only when the active network has a cellular or Wi-Fi transport. A missing service,
 * no active network or no capabilities all give false, as does any other transport.
 */
package io.torverel.commons.android

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

object MM_ConnectionUtils {
	fun isOnline(context: Context): Boolean {
		val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
		val currentNetwork = connectivityManager.activeNetwork ?: return false
		return connectivityManager.getNetworkCapabilities(currentNetwork)?.run {
			hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
					hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
		} == true
	}
}
