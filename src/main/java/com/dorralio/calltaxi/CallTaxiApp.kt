/*
 * Application subclass that initializes Firebase and then Joda-Time's Android support once per
 * process, before any activity starts.
 */
package com.dorralio.calltaxi

import android.app.Application

import com.google.firebase.FirebaseApp

import net.danlew.android.joda.JodaTimeAndroid

class CallTaxiApp : Application() {

    override fun onCreate() {
        super.onCreate()
        FirebaseApp.initializeApp(this)
        JodaTimeAndroid.init(this)
    }
}
