/*
 * Bridges screens to the database, preference, call and location singletons. Construction
 * schedules the update job and restores the last picked city. Screens register an owner and an
 * observer for the verified list, the not-verified list, or both. Choosing a city, or asking again
 * for the current one, moves each registered observer from its old query to a new query for
 * currCityName. Only the last owner given is kept, and onCleared detaches both observers.
 */
package com.dorralio.calltaxi.viewmodel

import android.app.Application
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

import com.dorralio.calltaxi.database.TaxiServiceDao
import com.dorralio.calltaxi.database.TaxiServiceDao.TaxiEntry
import com.dorralio.calltaxi.manager.Caller
import com.dorralio.calltaxi.manager.DatabaseManager
import com.dorralio.calltaxi.manager.DatabaseManager.Callback
import com.dorralio.calltaxi.manager.JobDispatcher
import com.dorralio.calltaxi.manager.LocationManager
import com.dorralio.calltaxi.manager.PreferenceManager
import com.dorralio.calltaxi.model.City
import com.dorralio.calltaxi.model.TaxiServiceAppData
import com.dorralio.calltaxi.model.Term

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class CalltaxiViewModel(application: Application) : AndroidViewModel(application) {
    private val databaseManager: DatabaseManager
    private val prefs: PreferenceManager

    /**
     * Holds the live query for the current city for each list. It stays null until that list is
     * first observed and is replaced on each city change.
     */
    private var verifiedTaxis: LiveData<List<TaxiServiceDao.TaxiEntry>>? = null
    private var notVerifiedTaxis: LiveData<List<TaxiServiceDao.TaxiEntry>>? = null
    /**
     * Both lists share one owner. Whichever setter ran last supplies it.
     */
    private var owner: LifecycleOwner? = null
    private var verifiedTaxisObserver: Observer<List<TaxiServiceDao.TaxiEntry>>? = null
    private var notVerifiedTaxisObserver: Observer<List<TaxiServiceDao.TaxiEntry>>? = null

    val caller: Caller

    val locManager: LocationManager

    var lastCalledTaxi: TaxiEntry? = null

    var currCityName: String? = null
        private set
    /**
     * True while the stored last sync time is zero or negative, for example 0 before any sync has
     * finished.
     */
    val isFirstRun: Boolean
        get() = prefs.getLastSyncTime() <= 0L

    val cities: LiveData<List<City>>
        get() {
            return databaseManager.getCities()
        }

    val terms: LiveData<List<Term>>
        get() {
            return databaseManager.getTerms()
        }

    init {
        Log.d(TAG, "constructing ViewModel")
        databaseManager = DatabaseManager.getInstance(application.applicationContext)
        prefs = PreferenceManager.getInstance(application)
        JobDispatcher.getInstance(application).scheduleUpdateJob()
        caller = Caller.getInstance(application)
        locManager = LocationManager.getInstance(application)
        // Restoring the saved city lets getTaxisFromCurrCity query without a fresh pick. It may
        // still be null on a first run.
        currCityName = prefs.getLastPickedCity()
    }

    fun updateTaxiData(data: TaxiServiceAppData) {
        databaseManager.updateTaxiData(data)
    }

    fun updateTaxiData(id: Long, points: Int, change: Int, reviewedInApp: Boolean) {
        Log.d(
            TAG,
            "Updating taxi data with: id-" + id + " pointz-" + points
                    + " change-" + change + " revInApp- " + reviewedInApp
        )
        databaseManager.updateTaxiData(id, points, change, reviewedInApp)
    }

    fun updateTaxiData(id: Long, isFavourite: Boolean) {
        databaseManager.updateTaxiData(id, isFavourite)
    }

    fun updateTaxiData(id: Long, timestamp: Long) {
        databaseManager.updateTaxiData(id, timestamp)
    }

    fun updateCalls(id: Long) {
        // Runs on the IO dispatcher in GlobalScope, so the write is not tied to this view model's
        // lifetime.
        GlobalScope.launch(Dispatchers.IO) { databaseManager.updateCalls(id) }
    }

    fun synchronize(callback: Callback) {
        databaseManager.synchronize(callback)
    }

    /**
     * This only stores the observer. Nothing is delivered until getTaxisFromCity or
     * getTaxisFromCurrCity runs.
     */
    fun setVerifiedTaxisObserver(
        owner: LifecycleOwner,
        observer: Observer<List<TaxiEntry>>
    ) {
        this.owner = owner
        verifiedTaxisObserver = observer
    }

    fun setNotVerifiedTaxisObserver(
        owner: LifecycleOwner,
        observer: Observer<List<TaxiEntry>>
    ) {
        this.owner = owner
        notVerifiedTaxisObserver = observer
    }

    /**
     * The city is saved to preferences before querying, so it is restored on the next
     * construction.
     */
    fun getTaxisFromCity(cityName: String) {
        currCityName = cityName
        prefs.saveLastPickedCity(cityName)
        getTaxisFromCurrCity()
    }

    fun getTaxisFromCurrCity() {
        // Only lists that have a registered observer are queried. The other list's LiveData stays
        // untouched.
        if (verifiedTaxisObserver != null) observeVerifiedTaxis()
        if (notVerifiedTaxisObserver != null) observeNotVerifiedTaxis()
    }

    private fun observeVerifiedTaxis() {
        // Detaching first stops the observer from also receiving the old city's list. For example,
        // after switching from city A to B, it hears only B.
        if (verifiedTaxis != null) verifiedTaxis!!.removeObserver(verifiedTaxisObserver!!)
        verifiedTaxis = databaseManager.getVerifiedTaxis(currCityName)
        // The owner is non-null here because setting an observer always sets the owner too.
        verifiedTaxis!!.observe(owner!!, verifiedTaxisObserver!!)
    }

    private fun observeNotVerifiedTaxis() {
        if (notVerifiedTaxis != null) notVerifiedTaxis!!.removeObserver(notVerifiedTaxisObserver!!)
        notVerifiedTaxis = databaseManager.getNotVerifiedTaxis(currCityName)
        notVerifiedTaxis!!.observe(owner!!, notVerifiedTaxisObserver!!)
    }

    /**
     * Detaches the registered observers from both lists so they stop delivering to them.
     */
    override fun onCleared() {
        // A list's LiveData is only non-null after it was observed, and that needs its observer.
        // So each removeObserver here has an observer to remove.
        if (owner != null) {
            if (verifiedTaxis != null) verifiedTaxis!!.removeObserver(verifiedTaxisObserver!!)
            if (notVerifiedTaxis != null) notVerifiedTaxis!!.removeObserver(notVerifiedTaxisObserver!!)
        }
        super.onCleared()
    }

    companion object {
        private var TAG = "CalltaxiViewModel"
    }
}
