/*
 * Room access to cities: bulk inserts that overwrite rows with a matching key, and an observable
 * list of active cities sorted by name.
 */
package com.dorralio.calltaxi.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.dorralio.calltaxi.model.City

@Dao
interface CityDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCities(vararg cities: City)
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCities(cities: List<City>)

    @get:Query("SELECT * FROM city WHERE is_active = 1 ORDER BY city.name ASC")
    val cities: LiveData<List<City>>
}
