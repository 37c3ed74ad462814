/*
 * A row of the Room table "city" and the JSON form of a city, keyed by its non-null name, with
 * coordinates and an active flag. The active flag is named is_active both in JSON and in the
 * column.
 */
package com.dorralio.calltaxi.model;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Entity(tableName = "city")
public class City {

    @PrimaryKey
    @NonNull
    @Expose
    private String name;
    @Expose
    private double lat;
    @Expose
    private double lon;
    @Expose
    @SerializedName("is_active")
    @ColumnInfo(name = "is_active")
    private boolean isActive;

    public City(@NonNull String name, double lat, double lon, boolean isActive) {
        this.name = name;
        this.lat = lat;
        this.lon = lon;
        this.isActive = isActive;
    }

    public String getName() {
        return name;
    }

    public void setName(@NonNull String name) {
        this.name = name;
    }

    /**
     * The coordinates are stored as primitive doubles; passing null to a setter throws
     * NullPointerException on unboxing.
     */
    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLon() {
        return lon;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }
}
