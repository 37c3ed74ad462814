/*
 * Room entity and Gson model for one row of the terms of use: Gson fills it from the server's
 * JSON, and Room stores it in table "term". The id comes from the server rather than being
 * generated, and is_active is the name used both in the JSON and in the column.
 */
package com.dorralio.calltaxi.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Room table "term": one paragraph of the terms of use.
 */
@Entity(tableName = "term")
public class Term {

    @PrimaryKey
    @Expose
    private long id;
    @Expose
    private String text;
    @Expose
    @SerializedName("is_active")
    @ColumnInfo(name = "is_active")
    private boolean isActive;

    public Term(long id, String text, boolean isActive) {
        this.id = id;
        this.text = text;
        this.isActive = isActive;
    }

    public long getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public boolean isActive() {
        return isActive;
    }
}
