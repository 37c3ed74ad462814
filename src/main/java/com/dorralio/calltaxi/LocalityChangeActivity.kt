/*
 * Lists the available cities, filters them as the user types, and returns the chosen city's name
 * to the calling activity. City data comes from the shared CalltaxiViewModel's LiveData; each
 * emission is cached in allCities and pushed into the adapter. A city is chosen either by tapping
 * it, which arrives through the adapter's CitiesListSelector callback, or by the pick-city menu
 * action. That action asks the view model's location manager for the device position and picks the
 * closest cached city. When the location lookup fails, a snackbar offers a retry. A granted
 * location-permission result also triggers the lookup again.
 */
package com.dorralio.calltaxi

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorralio.calltaxi.manager.LocationManager
import com.dorralio.calltaxi.model.City
import com.dorralio.calltaxi.view.CityAdapter
import com.dorralio.calltaxi.viewmodel.CalltaxiViewModel
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar

class LocalityChangeActivity: AppCompatActivity(), CityAdapter.CitiesListSelector {

    companion object {
        private var TAG = "LocChangeActivity"
        private const val DEFAULT_ZOOM = 15f
    }

    private var viewModel: CalltaxiViewModel? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: CityAdapter? = null
    /**
     * Last list delivered by the view model; it stays null until the first emission and is the
     * list the closest-city lookup searches.
     */
    private var allCities: List<City>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_locality_change)
        init()
    }

    private fun init(){
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        recyclerView = findViewById(R.id.rv_cities_list)

        supportActionBar!!.setDisplayShowCustomEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
        supportActionBar!!.setTitle(R.string.available_localities)

        adapter = CityAdapter(this, this)
        recyclerView!!.layoutManager = LinearLayoutManager(this)
        recyclerView!!.itemAnimator = DefaultItemAnimator()
        recyclerView!!.adapter = adapter

        viewModel = ViewModelProviders.of(this).get(CalltaxiViewModel::class.java)
        // Each emission replaces both the cached list and the adapter's contents, so the two stay
        // in step.
        viewModel!!.cities.observe(this, Observer{
            allCities = it
            adapter!!.setCities(it!!)
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.search_menu, menu)
        // filter the list while typing in the search box
        val searchEditText = findViewById<EditText>(R.id.et_searchview)
        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Each change passes the whole current text to the adapter's filter; allCities
                // itself is left unchanged.
                adapter!!.filter.filter(s)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {}
        })

        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onCitySelected(city: City) {
        selectCity(city)
    }

    /**
     * Hands the city name back under the key picked_loc with RESULT_OK and closes, so the caller
     * reads it from its activity result.
     */
    private fun selectCity(city: City){
        val intent = Intent()
        intent.putExtra("picked_loc", city.name)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Pressing OK retries selectClosestCity, so a lookup that keeps failing keeps bringing this
     * snackbar back until a location arrives or the user leaves.
     */
    fun showSnackbar() {
        val snackbar = Snackbar.make(findViewById<CoordinatorLayout>(R.id.changeLocRootView),
            R.string.gps_disabled,
            BaseTransientBottomBar.LENGTH_INDEFINITE)
        snackbar.setAction("OK", object : View.OnClickListener {
            override fun onClick(view: View) {
                snackbar.dismiss()
                selectClosestCity()
            }
        })
        snackbar.show()
    }

    private fun selectClosestCity(){
        // The lookup completes asynchronously; the selection happens in this callback, and a
        // failed task or a null result shows the GPS snackbar instead.
        viewModel!!.locManager.getCurrentLocation(this, object: OnCompleteListener<Any>{
            override fun onComplete(task: Task<Any>) {
                if(task.isSuccessful && task.result != null) {
                    // The closest city is searched in the cached allCities list from the cities
                    // observer.
                    selectCity(viewModel!!.locManager.getClosestCity(task.result as Location, allCities)!!)
                } else {//display error
                    Log.d(TAG, "location couldnt be optained")
                    showSnackbar()
                }
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.getItemId())
        {
            // Returning true marks the menu item as handled; other items go to the default
            // handling.
            R.id.action_pick_city -> {
                selectClosestCity()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        Log.d(TAG, "onRequestPermissionsResult: called.")
        // Cleared first, so the flag ends true only when the location request returns results
        // with every entry granted. Any other request code leaves it false.
        viewModel!!.locManager.setPermissionGranted(false)
        when(requestCode){
            LocationManager.LOCATION_PERMISSION_REQUEST -> {
                // An empty results array, as returned for an interrupted request, skips both
                // branches and leaves the flag false.
                if(grantResults.size > 0){
                    for(i in grantResults.indices){
                        // A single denied entry ends the check early without starting a lookup.
                        if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                            viewModel!!.locManager.setPermissionGranted(false)
                            Log.d(TAG, "onRequestPermissionsResult: permission failed")
                            return
                        }
                    }
                    Log.d(TAG, "onRequestPermissionsResult: permission granted")
                    viewModel!!.locManager.setPermissionGranted(true)
                    // Once every entry is granted, the closest-city lookup is started again.
                    selectClosestCity()
                }
            }
        }
    }
}
