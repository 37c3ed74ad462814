/*
 * Shows the taxis of the current city in a list and turns a tap on a row into either a favourite
 * toggle or a phone call. The activity gets a CalltaxiViewModel, wires a TaxiAdapter to it, and
 * observes two live lists, verified and not verified taxis, which feed the adapter separately. A
 * database sync runs at creation and again on each resume, and its callback together with the
 * observers switches between loader, list and error view. After a call goes through, whether
 * placed directly or retried once the call permission is granted, the taxi's timestamp, call count
 * and review notification job are updated.
 */
package com.dorralio.calltaxi

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.dorralio.calltaxi.database.TaxiServiceDao.TaxiEntry
import com.dorralio.calltaxi.manager.Caller
import com.dorralio.calltaxi.manager.DatabaseManager
import com.dorralio.calltaxi.manager.JobDispatcher
import com.dorralio.calltaxi.manager.PreferenceManager
import com.dorralio.calltaxi.utility.TimeUtils
import com.dorralio.calltaxi.view.TaxiAdapter
import com.dorralio.calltaxi.viewmodel.CalltaxiViewModel

import kotlinx.android.synthetic.main.activity_taxi_list.*

class TaxiListActivity : AppCompatActivity() {
    // Set in init, so it is null only before onCreate has run; onResume checks this before
    // syncing.
    private var viewModel: CalltaxiViewModel? = null
    private var adapter: TaxiAdapter? = null
    // Holds this activity itself, set in init, and serves as the context for PreferenceManager,
    // JobDispatcher and Caller calls made from inside the click handler.
    private var activity: Activity? = null

    // A successful sync hides the error view. A failed one hides the loader, and the error view
    // appears only when no rows are listed, so already loaded taxis stay visible.
    private val callback = object : DatabaseManager.Callback {
        override fun onStarted() {}
        override fun onSuccess() { hideErrView() }
        override fun onFailure() {
            hideLoader()
            if (adapter!!.itemCount <= 0) showErrView()
        }

        override fun onCancelation() {

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_taxi_list)
        init()
    }

    // Locality change opens for a result handled in onActivityResult, and only once viewModel
    // reports it is not the first run; the other items open their screens without a result.
    // Unknown ids fall back to the superclass, all others return true as consumed.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.mi_change_locality ->
                if (!viewModel!!.isFirstRun) startActivityForResult(Intent(this, LocalityChangeActivity::class.java), CHANGE_LOC_ACTIVITY)
            R.id.mi_contact -> startActivity(Intent(this, ContactFormActivity::class.java))
            R.id.mi_my_position -> startActivity(Intent(this, MyLocationActivity::class.java))
            R.id.mi_terms_of_use -> startActivity(Intent(this, TermsOfUseActivity::class.java))
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    private fun init() {
        activity = this
        viewModel = ViewModelProviders.of(this).get(CalltaxiViewModel::class.java)

        adapter = TaxiAdapter(this, object : TaxiAdapter.ClickHandler {
            override fun click(view: View?, taxi: TaxiEntry) {
                // The heart (like_wrapper) only toggles the favourite. A tap on any other view of the row
                // places a call.
                if (view!!.id == R.id.like_wrapper) {
                    // Passing the negated flag flips the stored state, e.g. a row with isFavorite
                    // false is saved as true.
                    viewModel!!.updateTaxiData(taxi.id, !taxi.isFavorite)
                } else { // any other view: the taxi gets called
                    // Saved before calling, so onRequestPermissionsResult can read the id back
                    // when the call must be retried after the permission is granted.
                    PreferenceManager.getInstance(activity).saveLastCalledTaxiId(taxi.id) //saving id
                    viewModel!!.lastCalledTaxi = taxi //saving taxi
                    if (viewModel!!.caller.isTelephonyEnabled) {
                        // The bookkeeping below runs only when callNumber returns true; a false
                        // result leaves the timestamp, count and job untouched.
                        if (viewModel!!.caller.callNumber(activity, taxi.phoneNo)) {
                            viewModel!!.updateTaxiData(taxi.id, TimeUtils.timestamp)

                            //management of number of taxi calls state
                            if (PreferenceManager.getInstance(activity).canBeCallsNoIncremented(taxi.id)) {
                                viewModel!!.updateCalls(taxi.id)
                                PreferenceManager.getInstance(activity).saveCallingTime(taxi.id)
                            }
                            JobDispatcher.getInstance(activity).scheduleReviewNotificationJob(taxi)
                        }
                    }
                }
            }
        })
        // The loader appears only while the adapter is empty, so rows already listed stay visible
        // during the sync.
        if (adapter!!.itemCount <= 0) showLoader()
        viewModel!!.synchronize(callback)
        rv_taxi_list.adapter = adapter
        rv_taxi_list.layoutManager = LinearLayoutManager(this)
        rv_taxi_list.itemAnimator = DefaultItemAnimator()
        // Either list with at least one entry hides the loader; an empty list still replaces its
        // part of the adapter but leaves the loader as it is.
        viewModel!!.setNotVerifiedTaxisObserver(this, Observer { taxis: List<TaxiEntry>? ->
            if (taxis!!.size > 0) hideLoader()
            adapter!!.setNotVerifiedTaxis(taxis)
        })
        viewModel!!.setVerifiedTaxisObserver(this, Observer { taxis: List<TaxiEntry>? ->
            if (taxis!!.size > 0) hideLoader()
            adapter!!.setVerifiedTaxis(taxis)
        })
        // The title comes from the city held by viewModel, before that city's taxis are requested.
        title = viewModel!!.currCityName
        viewModel!!.getTaxisFromCurrCity()
    }

    // The error view and the loader each take the place of the list, so each of these helpers also
    // sets the RecyclerView visibility.
    private fun showErrView() {
        Log.d(TAG, "err view visible")
        rv_taxi_list.visibility = View.GONE
        err_view.visibility = View.VISIBLE
    }

    private fun hideErrView() {
        Log.d(TAG, "err view gone")
        err_view.visibility = View.GONE
        rv_taxi_list.visibility = View.VISIBLE
    }

    private fun showLoader() {
        Log.d(TAG, "loader visible")
        rv_taxi_list.visibility = View.GONE
        loader!!.visibility = View.VISIBLE
    }

    private fun hideLoader() {
        Log.d(TAG, "loader gone")
        loader!!.visibility = View.GONE
        rv_taxi_list.visibility = View.VISIBLE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        //we can be here only if a locality request has been submitted
        if (requestCode == CHANGE_LOC_ACTIVITY && resultCode == Activity.RESULT_OK) {
            viewModel!!.getTaxisFromCity(data!!.getStringExtra(PICKED_LOC_KEY))
            title = viewModel!!.currCityName
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return true
    }

    // Clears permissionGranted, then sets it to true only when the call permission request returns
    // a non-empty result in which every entry is granted; a single denied entry returns early.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        Log.d(TAG, "onRequestPermissionsResult: called.")
        viewModel!!.caller.permissionGranted = false
        when (requestCode) {
            Caller.CALL_PERMISSION_REQUEST -> if (grantResults.isNotEmpty()) {
                for (result in grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        viewModel!!.caller.permissionGranted = false
                        Log.d(TAG, "onRequestPermissionsResult: permission failed")
                        return
                    }
                }
                Log.d(TAG, "onRequestPermissionsResult: permission granted")
                viewModel!!.caller.permissionGranted = true
                // When the retried call goes through, the same bookkeeping as a direct tap runs
                // for the id saved in preferences, and a negative id skips it. The review job uses
                // lastCalledTaxi from viewModel, which the tap set.
                if (viewModel!!.caller.retryLastCall(this)) {
                    val lastCalledTaxiId = PreferenceManager.getInstance(activity).lastCalledTaxiId
                    if (lastCalledTaxiId >= 0) {
                        viewModel!!.updateTaxiData(lastCalledTaxiId, TimeUtils.timestamp)
                        //management of number of taxi calls state
                        if (PreferenceManager.getInstance(activity).canBeCallsNoIncremented(lastCalledTaxiId)) {
                            viewModel!!.updateCalls(lastCalledTaxiId)
                            PreferenceManager.getInstance(activity).saveCallingTime(lastCalledTaxiId)
                        }
                        JobDispatcher.getInstance(activity).scheduleReviewNotificationJob(viewModel!!.lastCalledTaxi)
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The guard skips the sync while viewModel is unset; otherwise the loader rule from init
        // is repeated and a fresh sync starts with the same callback.
        if (viewModel != null) {
            if (adapter!!.itemCount <= 0) showLoader()
            viewModel!!.synchronize(callback)
        }
    }

    companion object {
        private const val TAG = "TaxiListActivity"
        /**
         * Request code matched in onActivityResult to recognise the locality screen's result.
         */
        private const val CHANGE_LOC_ACTIVITY = 333
        /**
         * Extra key under which the locality screen returns the picked locality.
         */
        const val PICKED_LOC_KEY = "picked_loc"
    }
}
