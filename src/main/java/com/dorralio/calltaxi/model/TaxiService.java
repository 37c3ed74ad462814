/*
 * A row of the Room table "taxi_service" and the JSON form of a taxi service: id, name, phone
 * number, city, three flags, total calls, description, and review totals. @SerializedName and
 * @ColumnInfo give several fields snake-case names, so phoneNo is "phone_no" in JSON and as a
 * column. The constructor sets only seven fields. totalCalls, reviews and points start at 0 and
 * description at null until their setters or Room fill them.
 */
package com.dorralio.calltaxi.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Entity(tableName = "taxi_service")
public class TaxiService {

    @PrimaryKey
    @Expose
    private long id;
    @Expose
    private String name;
    @Expose
    @SerializedName("phone_no")
    @ColumnInfo(name = "phone_no")
    private String phoneNo;
    @Expose
    private String city;
    @Expose
    @SerializedName("is_verified")
    @ColumnInfo(name = "is_verified")
    private boolean isVerified;
    @Expose
    @SerializedName("is_nonstop")
    @ColumnInfo(name = "is_nonstop")
    private boolean isNonstop;
    @Expose
    @SerializedName("is_active")
    @ColumnInfo(name = "is_active")
    private boolean isActive;
    /**
     * JSON "calls_total" and the column of the same name both feed this field.
     */
    @Expose
    @SerializedName("calls_total")
    @ColumnInfo(name = "calls_total")
    private int totalCalls;
    @Expose
    @SerializedName("description")
    @ColumnInfo(name = "description")
    private String description;
    @Expose
    @ColumnInfo(name = "reviews")
    private long reviews;
    @Expose
    @ColumnInfo(name = "points")
    private long points;

    public long getReviews() {
        return reviews;
    }

    public long getPoints() {
        return points;
    }

    public void setReviews(long reviews) {
        this.reviews = reviews;
    }

    public void setPoints(long points) {
        this.points = points;
    }

    /**
     * Room can build rows through this constructor because its parameter names match the fields;
     * it fills the other fields through their setters.
     */
    public TaxiService(long id, String name, String phoneNo, String city, boolean isVerified,
                       boolean isNonstop, boolean isActive) {
        this.id = id;
        this.name = name;
        this.phoneNo = phoneNo;
        this.city = city;
        this.isVerified = isVerified;
        this.isNonstop = isNonstop;
        this.isActive = isActive;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public boolean isVerified() {
        return isVerified;
    }

    public void setVerified(boolean verified) {
        isVerified = verified;
    }

    public boolean isNonstop() {
        return isNonstop;
    }

    public void setNonstop(boolean nonstop) {
        isNonstop = nonstop;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public int getTotalCalls() {
        return totalCalls;
    }

    public void setTotalCalls(int totalCalls) {
        this.totalCalls = totalCalls;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
