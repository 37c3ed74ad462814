package com.dorralio.calltaxi.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.dorralio.calltaxi.model.City;
import com.dorralio.calltaxi.model.TaxiService;
import com.dorralio.calltaxi.model.TaxiServiceAppData;
import com.dorralio.calltaxi.model.Term;

/**
 * The app's Room database. Room's compiler writes the implementations of the abstract DAOs;
 * TaxiServiceDao's is the project's own TaxiServiceDao_Impl, so it is not abstract here.
 */
@Database(entities = {City.class, TaxiService.class, TaxiServiceAppData.class, Term.class},
        version = 1, exportSchema = false)
public abstract class CallTaxiDatabase extends RoomDatabase {

    private TaxiServiceDao taxiServiceDao;

    public abstract CityDao cityDao();

    public abstract TermDao termDao();

    public synchronized TaxiServiceDao taxiServiceDao() {
        if (taxiServiceDao == null) {
            taxiServiceDao = new TaxiServiceDao_Impl(this);
        }
        return taxiServiceDao;
    }
}
