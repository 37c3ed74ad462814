/*
 * Shows a map centred on the device's current position. In onCreate the activity fetches a
 * LocationManager and asks the map fragment for its map asynchronously. onMapReady stores the map,
 * starts a location lookup and turns on the my-location dot. Each completed lookup turns the dot
 * on again, then either moves the camera to the result or shows a snackbar whose OK button
 * retries. A granted permission result flips the manager's flag and starts a new lookup.
 */
package com.dorralio.calltaxi

import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity

import com.dorralio.calltaxi.manager.LocationManager
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar

class MyLocationActivity : AppCompatActivity(), OnMapReadyCallback{

    companion object {
        private const val DEFAULT_ZOOM = 15f
        private const val TAG = "MyLocationActivity"
    }

    /**
     * Null until onMapReady; moveCamera and showMyLocationPoint both dereference it, so they are
     * only called after the map is ready.
     */
    private var mMap: GoogleMap? = null
    private var manager: LocationManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_location)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
        supportActionBar!!.setTitle(R.string.my_position)

        manager = LocationManager.getInstance(applicationContext)
        initMap()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    private fun getCurrentLocation(){
        manager!!.getCurrentLocation(this, object: OnCompleteListener<Any> {
            override fun onComplete(task: Task<Any>) {
                // Runs on every completion, success or not, so the dot is tried again after each
                // lookup.
                showMyLocationPoint()
                if(task.isSuccessful && task.result != null) {
                    // The camera jumps to the fix at DEFAULT_ZOOM, which is 15.
                    moveCamera(task.result as Location, DEFAULT_ZOOM)
                } else {//display error
                    Log.d(TAG, "location couldnt be optained")
                    showSnackbar()
                }
            }
        })
    }

    fun showSnackbar() {
        val snackbar = Snackbar.make(findViewById<LinearLayout>(R.id.mapRootView),
            R.string.gps_disabled,
            BaseTransientBottomBar.LENGTH_INDEFINITE)
        snackbar.setAction("OK", object : View.OnClickListener {
            override fun onClick(view: View) {
                snackbar.dismiss()
                // Dismissing with OK starts a new lookup, so repeated failures bring the snackbar
                // back each time.
                getCurrentLocation()
            }
        })
        snackbar.show()
    }


    override fun onMapReady(googleMap: GoogleMap){
        Log.d(TAG, "onMapReady: map is ready")
        mMap = googleMap

        // The lookup is started before the dot is enabled; the dot is simply skipped if permission
        // is not yet held.
        getCurrentLocation()
        showMyLocationPoint()
    }

    private fun showMyLocationPoint(){
        try {
            // Enabling the dot throws SecurityException without location permission; it is caught
            // so the map still loads without the dot.
            mMap!!.isMyLocationEnabled = true
        } catch(error: SecurityException) {
            Log.d(TAG, "refused to show location point")
        }
    }

    private fun moveCamera(location: Location, zoom: Float) {
        Log.d(TAG, "moveCamera: moving the camera to: lat: " + location.latitude + ", lng: " + location.longitude)
        // moveCamera jumps straight to the target without animating.
        mMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(location.latitude, location.longitude), zoom))
    }

    private fun initMap() {
        Log.d(TAG, "initMap: initializing map")
        // The layout must hold a SupportMapFragment under R.id.map, or this cast throws.
        val mapFragment: SupportMapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        // onMapReady is called back with the map once it is ready.
        mapFragment.getMapAsync(this)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        Log.d(TAG, "onRequestPermissionsResult: called.")
        // Cleared first, so it ends true only when the location request returns results that
        // are all granted. An empty array leaves it false.
        manager!!.setPermissionGranted(false)
        when(requestCode){
            LocationManager.LOCATION_PERMISSION_REQUEST -> {
                // An empty results array, as returned for an interrupted request, skips the loop
                // and leaves the flag false.
                if(grantResults.size > 0){
                    for(i in grantResults.indices){
                        if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                            manager!!.setPermissionGranted(false)
                            Log.d(TAG, "onRequestPermissionsResult: permission failed")
                           return
                        }
                    }
                    Log.d(TAG, "onRequestPermissionsResult: permission granted")
                    manager!!.setPermissionGranted(true)
                    // Once every entry is granted, a new location lookup is started.
                    getCurrentLocation()
                }
            }
        }
    }

}
