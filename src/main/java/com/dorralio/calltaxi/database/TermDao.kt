/*
 * Room access to terms: inserts replace rows with the same key, and terms observes only active
 * rows, emitting again whenever the table changes.
 */
package com.dorralio.calltaxi.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.dorralio.calltaxi.model.Term

@Dao
interface TermDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTerms(vararg terms: Term)
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTerms(terms: List<Term>)

    @get:Query("SELECT * FROM term WHERE term.is_active = 1")
    val terms: LiveData<List<Term>>

}
