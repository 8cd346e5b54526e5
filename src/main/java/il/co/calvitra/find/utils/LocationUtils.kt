/*
 * Gets the device location from Android's LocationManager and hands it to a caller-supplied
 * callback. initLocation first checks that fine or coarse location permission is granted, and
 * reports onMissingPermissions otherwise. It then delivers the best cached fix and registers one
 * listener for live GPS and network updates. The listener forwards each non-null fix to the same
 * callback and reruns initLocation whenever a provider is enabled. removeLocationListener
 * unregisters that listener from every provider it was registered with.
 */
package il.co.calvitra.find.utils

import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import androidx.core.app.ActivityCompat

open class LocationUtils(val context: Context, val callback : LoactionCallback) {

    private val locationManager : LocationManager = context.getSystemService(Context.LOCATION_SERVICE)
        as LocationManager

    private val locationListener = object : LocationListener {
        override fun onLocationChanged(location: Location?) {
            if (location != null) callback.onLocationChanged(location)
        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) { }
        override fun onProviderEnabled(provider: String?) { initLocation() }
        override fun onProviderDisabled(provider: String?) { }

    }

    fun initLocation() {

        // Setup stops only when both permissions are denied; either one alone lets it continue.
        if (ActivityCompat.checkSelfPermission(context,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(context,
                android.Manifest.permission.ACCESS_COARSE_LOCATION)
            != PackageManager.PERMISSION_GRANTED) {

           callback.onMissingPermissions()
            return
        }

        // GPS and passive fixes need the fine permission; with only the coarse one they read as none.
        var gpsLocation: Location? = try {
            locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
        } catch (e: SecurityException) { null }
        var networkLocation: Location? = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
        var passiveLocation: Location? = try {
            locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER)
        } catch (e: SecurityException) { null }


        // Cached fixes are tried in the order GPS, network, passive, and at most one is reported.
        if (gpsLocation != null)
            callback.onLocationChanged(gpsLocation)
        else if (networkLocation != null)
            callback.onLocationChanged(networkLocation)
        else if (passiveLocation != null)
            callback.onLocationChanged(passiveLocation)

        try {
            // Zero minimum time and distance ask for every update the provider produces. The
            // exception is caught so that a missing provider or a denied permission does not stop
            // the network registration below.
            locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER,
                0,
                0f,
                locationListener
            )
        } catch (e:Exception) {
            e.printStackTrace()
        }

        try {
            locationManager.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER,
                0,
                0f,
                locationListener
            )
        } catch (e:Exception) {
            e.printStackTrace()
        }
    }

    fun removeLocationListener() {
        locationManager.removeUpdates(locationListener)
    }

    interface LoactionCallback {
        fun onLocationChanged(location: Location)
        fun onMissingPermissions()
    }

}
