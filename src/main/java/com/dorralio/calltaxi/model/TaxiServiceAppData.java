/*
 * Per-service data kept on the device in the Room table "taxi_service_app_data", keyed by the
 * service id. It holds the last call time, a favorite flag, the call count, points and their
 * change, review state and a randomizer. Only the id, calls_made, score and reviewed fields carry
 * @Expose, so a Gson set to expose-only reads and writes just those. The other fields exist only
 * in the local table.
 */
package com.dorralio.calltaxi.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Entity(tableName = "taxi_service_app_data")
public class TaxiServiceAppData {

    /**
     * The JSON key is "id" but the column is taxi_service_id; as the primary key it allows one row
     * per id.
     */
    @Expose
    @PrimaryKey
    @SerializedName("id")
    @ColumnInfo(name = "taxi_service_id")
    private long taxiServiceId;
    @ColumnInfo(name = "last_call_timestamp")
    private long lastCallTimestamp;
    @ColumnInfo(name = "is_favorite")
    private boolean isFavorite;
    @Expose
    @SerializedName("calls_made")
    @ColumnInfo(name = "calls_made")
    private int callsMade;
    @ColumnInfo(name = "user_points")
    private int userPoints;
    /**
     * JSON "score" arrives here and is stored in the points_change column, so the JSON, field and
     * column names all differ.
     */
    @Expose
    @SerializedName("score")
    @ColumnInfo(name = "points_change")
    private int pointsChange;
    @ColumnInfo(name = "user_points_sended")
    private int userPointsSended;
    @Expose
    @SerializedName("reviewed")
    @ColumnInfo(name = "reviewed")
    private boolean reviewed;
    @ColumnInfo(name = "reviewed_on_app")
    private boolean reviewedOnApp;
    /**
     * Set only through the constructor; it has a getter but no setter.
     */
    @ColumnInfo(name = "randomizer")
    private long randomizer;

    public long getRandomizer() {
        return randomizer;
    }

    public int getUserPoints() {
        return userPoints;
    }

    public void setUserPoints(int userPoints) {
        this.userPoints = userPoints;
    }

    public boolean isReviewed() {
        return reviewed;
    }

    public void setReviewed(boolean reviewed) {
        this.reviewed = reviewed;
    }

    public boolean isReviewedOnApp() {
        return reviewedOnApp;
    }

    public void setReviewedOnApp(boolean reviewedOnApp) {
        this.reviewedOnApp = reviewedOnApp;
    }

    /**
     * callsMade is not a parameter, so it starts at 0 here, and Room fills it through
     * setCallsMade.
     */
    public TaxiServiceAppData(long taxiServiceId, long lastCallTimestamp, boolean isFavorite,
                              int userPoints, int pointsChange, int userPointsSended, boolean
                                      reviewed, boolean reviewedOnApp, long randomizer) {
        this.taxiServiceId = taxiServiceId;
        this.lastCallTimestamp = lastCallTimestamp;
        this.isFavorite = isFavorite;
        this.userPoints = userPoints;
        this.pointsChange = pointsChange;
        this.userPointsSended = userPointsSended;
        this.reviewed = reviewed;
        this.reviewedOnApp = reviewedOnApp;
        this.randomizer = randomizer;
    }

    public int getPointsChange() {
        return pointsChange;
    }

    public void setPointsChange(int pointsChange) {
        this.pointsChange = pointsChange;
    }

    // Does not change the id; it is only set through the constructor.
    public void setTaxiServiceId(long taxiServiceId) {
    }

    public long getTaxiServiceId() {
        return taxiServiceId;
    }

    public long getLastCallTimestamp() {
        return lastCallTimestamp;
    }

    public void setLastCallTimestamp(long lastCallTimestamp) {
        this.lastCallTimestamp = lastCallTimestamp;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public int getUserPointsSended() {
        return userPointsSended;
    }

    public void setUserPointsSended(int userPointsSended) {
        this.userPointsSended = userPointsSended;
    }

    /**
     * Read from and written to JSON as "calls_made".
     */
    public int getCallsMade() {
        return callsMade;
    }

    public void setCallsMade(int callsMade) {
        this.callsMade = callsMade;
    }
}
