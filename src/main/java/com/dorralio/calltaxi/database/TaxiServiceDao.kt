/*
 * Stores taxi services and their local app data in Room, and reads the two tables joined together.
 * Catalog rows in taxi_service are overwritten on insert, while app data rows are only added when
 * absent. Single-column writes target app data by taxi_service_id. The two list queries join both
 * tables for one city and map each row onto TaxiEntry through column aliases.
 */
package com.dorralio.calltaxi.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.dorralio.calltaxi.model.TaxiService
import com.dorralio.calltaxi.model.TaxiServiceAppData

@Dao
interface TaxiServiceDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTaxis(vararg taxis: TaxiService)
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTaxis(taxis: List<TaxiService>)

    /**
     * IGNORE leaves an existing app data row as it is, so inserting again does not reset its
     * favorite flag, timestamps or counts.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertTaxiData(vararg taxiData: TaxiServiceAppData)
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertTaxiData(taxiData: List<TaxiServiceAppData>)

    /**
     * Returns only rows whose points_change or calls_made is nonzero.
     */
    @get:Query("SELECT * FROM taxi_service_app_data WHERE taxi_service_app_data.points_change != 0 OR taxi_service_app_data.calls_made != 0")
    val taxiServiceAppData: List<TaxiServiceAppData>

    @Update
    fun updateTaxiData(vararg data: TaxiServiceAppData)
    @Update
    fun updateTaxiData(data: List<TaxiServiceAppData>)

    @Query("UPDATE taxi_service_app_data SET last_call_timestamp = :lastCallTimestamp WHERE taxi_service_id = :id ")
    fun updateTaxiData(id: Long, lastCallTimestamp: Long)

    /**
     * points_change becomes the new score minus user_points_sended; for example, 5 points with 3
     * already sent gives 2. user_points stores the new score and reviewed_on_app is set to 1.
     */
    @Query("UPDATE taxi_service_app_data SET points_change = :points - user_points_sended, user_points = :points, reviewed_on_app = 1 WHERE taxi_service_id = :id ")
    fun updateTaxiData(id: Long, points: Int)

    @Query("UPDATE taxi_service_app_data SET is_favorite = :isFavorite WHERE taxi_service_id = :id ")
    fun updateTaxiData(id: Long, isFavorite: Boolean)

    /**
     * The increment happens in SQL, so no read is needed first; nothing changes if no app data row
     * has this id.
     */
    @Query("UPDATE taxi_service_app_data SET calls_made = calls_made + 1 WHERE taxi_service_id = :id ")
    fun updateCalls(id: Long)

    /**
     * Adds the given deltas to the running totals; negative values subtract.
     */
    @Query("UPDATE taxi_service SET points = points + :points, reviews = reviews + :reviews WHERE id = :id ")
    fun updateTaxiService(id: Long, points: Long, reviews: Long)

    /**
     * The inner join keeps only active, verified services in the city that have an app data row.
     * Rows are ordered by favorites first, then the most recent call, then average points per
     * review. points*1.0 forces real division, so 9 points over 2 reviews ranks as 4.5, not 4.
     * NULLIF turns zero reviews into NULL, and SQLite sorts those NULLs last under DESC.
     * randomizer breaks any remaining ties.
     */
    @Query("SELECT taxi_service.id AS id, taxi_service.name AS name, taxi_service.phone_no AS phoneNo, taxi_service.city AS city, taxi_service.is_verified AS isVerified, taxi_service.is_nonstop AS isNonstop, taxi_service.is_active AS isActive, taxi_service.points AS points, taxi_service.reviews AS reviews, taxi_service_app_data.is_favorite AS isFavorite, taxi_service_app_data.last_call_timestamp AS lastCallTimestamp, taxi_service_app_data.user_points AS userPoints, taxi_service_app_data.reviewed AS reviewed, taxi_service_app_data.points_change AS pointsChange, taxi_service_app_data.reviewed_on_app AS reviewedInApp, taxi_service_app_data.calls_made AS callsMade, taxi_service.calls_total AS callsTotal, taxi_service.description AS description  FROM taxi_service, taxi_service_app_data WHERE taxi_service.is_active = 1 AND taxi_service.is_verified = 1 AND taxi_service.city = :city AND taxi_service.id = taxi_service_app_data.taxi_service_id ORDER BY is_favorite DESC, last_call_timestamp DESC, points*1.0 / NULLIF(reviews,0) DESC, randomizer ASC")
    fun getVerifiedTaxis(city : String): LiveData<List<TaxiEntry>>

    /**
     * Uses the same columns and order as getVerifiedTaxis, but selects services with is_verified =
     * 0.
     */
    @Query("SELECT taxi_service.id AS id, taxi_service.name AS name, taxi_service.phone_no AS phoneNo, taxi_service.city AS city, taxi_service.is_verified AS isVerified, taxi_service.is_nonstop AS isNonstop, taxi_service.is_active AS isActive, taxi_service.points AS points, taxi_service.reviews AS reviews, taxi_service_app_data.is_favorite AS isFavorite, taxi_service_app_data.last_call_timestamp AS lastCallTimestamp, taxi_service_app_data.user_points AS userPoints, taxi_service_app_data.reviewed AS reviewed, taxi_service_app_data.points_change AS pointsChange, taxi_service_app_data.reviewed_on_app AS reviewedInApp, taxi_service_app_data.calls_made AS callsMade, taxi_service.calls_total AS callsTotal, taxi_service.description AS description FROM taxi_service, taxi_service_app_data WHERE taxi_service.is_active = 1 AND taxi_service.is_verified = 0 AND taxi_service.city = :city AND taxi_service.id = taxi_service_app_data.taxi_service_id ORDER BY is_favorite DESC, last_call_timestamp DESC, points*1.0 / NULLIF(reviews,0) DESC, randomizer ASC")
    fun getNotVerifiedTaxis(city : String): LiveData<List<TaxiEntry>>

    /**
     * Room fills these properties by matching each column alias in the two list queries to a
     * property name, so renaming a property also requires renaming its alias.
     */
    class TaxiEntry{
        var id : Long = 0
        var name : String? = null
        var phoneNo : String? = null
        var city : String? = null
        var isVerified : Boolean = false
        var isNonstop : Boolean = false
        var isActive : Boolean = false
        var points : Long = 0
        var reviews : Long = 0
        var isFavorite : Boolean = false
        var lastCallTimestamp : Long = 0
        var userPoints : Int = 0
        var pointsChange : Int = 0
        var reviewed : Boolean = false
        var reviewedInApp : Boolean = false
        var callsTotal : Int = 0
        var callsMade : Int = 0
        var description : String? = ""
    }
}
