/*
 * Stores and reads taxi services and per-service user data in two SQLite tables, `taxi_service`
 * and `taxi_service_app_data`, through Room. The constructor builds insertion and update adapters
 * plus reusable update statements, all bound to the one database handle that every method shares.
 * Each write method runs inside a transaction that commits only if `setTransactionSuccessful` is
 * reached before `endTransaction`; otherwise the change is rolled back. `getTaxiServiceAppData`
 * reads synchronously, while the two taxi-list queries return LiveData that joins both tables and
 * re-runs whenever either table changes. Prepared statements are acquired, bound and executed,
 * then released in a `finally` block so they can be reused.
 */
package com.dorralio.calltaxi.database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dorralio.calltaxi.model.TaxiService;
import com.dorralio.calltaxi.model.TaxiServiceAppData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements `TaxiServiceDao`; every query string below names the SQL columns, and the bind
 * indices must follow the placeholder order of those strings, not the order of Java parameters.
 */
public final class TaxiServiceDao_Impl implements TaxiServiceDao {
  /**
   * Database handle used to open every transaction and cursor, and to reach the invalidation
   * tracker that drives the LiveData queries.
   */
  private final RoomDatabase __db;

  /**
   * Writes whole `TaxiService` rows with replace-on-conflict semantics.
   */
  private final EntityInsertionAdapter __insertionAdapterOfTaxiService;

  /**
   * Writes `TaxiServiceAppData` rows, skipping any that conflict with an existing key.
   */
  private final EntityInsertionAdapter __insertionAdapterOfTaxiServiceAppData;

  /**
   * Rewrites every column of an existing `TaxiServiceAppData` row, matched by `taxi_service_id`.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfTaxiServiceAppData;

  /**
   * Reusable statement that adds to a service's points and reviews rather than overwriting them.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateTaxiService;

  /**
   * Reusable statement that sets only `last_call_timestamp` for one service.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateTaxiData;

  /**
   * Reusable statement that increments `calls_made` by one.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateCalls;

  /**
   * Reusable statement that sets only `is_favorite`.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateTaxiData_1;

  /**
   * Reusable statement that records the user's points and derives `points_change` from them.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateTaxiData_2;

  public TaxiServiceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTaxiService = new EntityInsertionAdapter<TaxiService>(__db) {
      @Override
      public String createQuery() {
        // On a key conflict, REPLACE deletes the old row and writes all eleven columns from the
        // new object, so no column of an existing service survives a re-insert.
        return "INSERT OR REPLACE INTO `taxi_service`(`id`,`name`,`phone_no`,`city`,`is_verified`,`is_nonstop`,`is_active`,`reviews`,`points`,`calls_total`,`description`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TaxiService value) {
        // Each nullable string is checked first because Android's statement `bindString` rejects
        // null; null is written as SQL NULL instead.
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getPhoneNo() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPhoneNo());
        }
        if (value.getCity() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCity());
        }
        // Booleans are stored as integers 0 or 1; the read paths turn them back with `!= 0`.
        final int _tmp;
        _tmp = value.isVerified() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isNonstop() ? 1 : 0;
        stmt.bindLong(6, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isActive() ? 1 : 0;
        stmt.bindLong(7, _tmp_2);
        stmt.bindLong(8, value.getReviews());
        stmt.bindLong(9, value.getPoints());
        stmt.bindLong(10, value.getTotalCalls());
        if (value.getDescription() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getDescription());
        }
      }
    };
    this.__insertionAdapterOfTaxiServiceAppData = new EntityInsertionAdapter<TaxiServiceAppData>(__db) {
      @Override
      public String createQuery() {
        // IGNORE leaves an existing row untouched on a key conflict, so inserting default data for
        // a service that already has a row keeps its favorite flag, points and call count.
        return "INSERT OR IGNORE INTO `taxi_service_app_data`(`taxi_service_id`,`last_call_timestamp`,`is_favorite`,`user_points`,`points_change`,`user_points_sended`,`reviewed`,`reviewed_on_app`,`calls_made`,`randomizer`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TaxiServiceAppData value) {
        stmt.bindLong(1, value.getTaxiServiceId());
        stmt.bindLong(2, value.getLastCallTimestamp());
        final int _tmp;
        _tmp = value.isFavorite() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        stmt.bindLong(4, value.getUserPoints());
        stmt.bindLong(5, value.getPointsChange());
        stmt.bindLong(6, value.getUserPointsSended());
        final int _tmp_1;
        _tmp_1 = value.isReviewed() ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isReviewedOnApp() ? 1 : 0;
        stmt.bindLong(8, _tmp_2);
        stmt.bindLong(9, value.getCallsMade());
        stmt.bindLong(10, value.getRandomizer());
      }
    };
    this.__updateAdapterOfTaxiServiceAppData = new EntityDeletionOrUpdateAdapter<TaxiServiceAppData>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT undoes only this statement on a constraint violation and raises an error; a
        // value whose key has no row matches nothing and inserts nothing.
        return "UPDATE OR ABORT `taxi_service_app_data` SET `taxi_service_id` = ?,`last_call_timestamp` = ?,`is_favorite` = ?,`user_points` = ?,`points_change` = ?,`user_points_sended` = ?,`reviewed` = ?,`reviewed_on_app` = ?,`calls_made` = ?,`randomizer` = ? WHERE `taxi_service_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TaxiServiceAppData value) {
        stmt.bindLong(1, value.getTaxiServiceId());
        stmt.bindLong(2, value.getLastCallTimestamp());
        final int _tmp;
        _tmp = value.isFavorite() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        stmt.bindLong(4, value.getUserPoints());
        stmt.bindLong(5, value.getPointsChange());
        stmt.bindLong(6, value.getUserPointsSended());
        final int _tmp_1;
        _tmp_1 = value.isReviewed() ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isReviewedOnApp() ? 1 : 0;
        stmt.bindLong(8, _tmp_2);
        stmt.bindLong(9, value.getCallsMade());
        stmt.bindLong(10, value.getRandomizer());
        // The key is bound twice, once as the new value at index 1 and once in the WHERE clause at
        // index 11, so a row is always rewritten under its own key.
        stmt.bindLong(11, value.getTaxiServiceId());
      }
    };
    this.__preparedStmtOfUpdateTaxiService = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Adds relative amounts: with points 40 and reviews 10, a call with points 5 and reviews 1
        // leaves 45 and 11. The placeholders run points, reviews, id, which differs from the
        // method's parameter order.
        final String _query = "UPDATE taxi_service SET points = points + ?, reviews = reviews + ? WHERE id = ? ";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateTaxiData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A `taxiId` with no app-data row changes nothing and raises no error.
        final String _query = "UPDATE taxi_service_app_data SET last_call_timestamp = ? WHERE taxi_service_id = ? ";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateCalls = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The increment happens inside SQL, so the caller never reads the current count first and
        // there is no read-then-write gap.
        final String _query = "UPDATE taxi_service_app_data SET calls_made = calls_made + 1 WHERE taxi_service_id = ? ";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateTaxiData_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE taxi_service_app_data SET is_favorite = ? WHERE taxi_service_id = ? ";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateTaxiData_2 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The first two placeholders both receive the user's points: with userPoints 4 and
        // `user_points_sended` 3, the row ends with `points_change` 1, `user_points` 4 and
        // `reviewed_on_app` 1.
        final String _query = "UPDATE taxi_service_app_data SET points_change = ? - user_points_sended, user_points = ?, reviewed_on_app = 1 WHERE taxi_service_id = ? ";
        return _query;
      }
    };
  }

  /**
   * Inserts all given services in one transaction; if any row throws, `endTransaction` runs
   * without success and none of them are kept.
   */
  @Override
  public void insertTaxis(TaxiService... taxis) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfTaxiService.insert(taxis);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * List form of the varargs overload above, with the same all-or-nothing transaction.
   */
  @Override
  public void insertTaxis(List<? extends TaxiService> taxis) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfTaxiService.insert(taxis);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts app-data rows in one transaction; rows whose key already exists are skipped by IGNORE,
   * not reported.
   */
  @Override
  public void insertTaxiData(List<? extends TaxiServiceAppData> dataList) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfTaxiServiceAppData.insert(dataList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Varargs form of the list overload above, with the same skip-on-conflict behaviour.
   */
  @Override
  public void insertTaxiData(TaxiServiceAppData... dataList) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfTaxiServiceAppData.insert(dataList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Updates each element by its `taxi_service_id` in one transaction; elements with no matching
   * row are passed over without error.
   */
  @Override
  public void updateTaxiData(TaxiServiceAppData... dataList) {
    __db.beginTransaction();
    try {
      // `handleMultiple` runs the update statement once per element, each bound through the
      // adapter's `bind`.
      __updateAdapterOfTaxiServiceAppData.handleMultiple(dataList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * List form of the varargs overload above.
   */
  @Override
  public void updateTaxiData(List<? extends TaxiServiceAppData> dataList) {
    __db.beginTransaction();
    try {
      __updateAdapterOfTaxiServiceAppData.handleMultiple(dataList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Adds `points` and `reviews` to the stored totals of service `id`; negative arguments subtract.
   */
  @Override
  public void updateTaxiService(long id, long points, long reviews) {
    // The acquired statement is shared with later calls, so it must be released in `finally`
    // before anyone else can reuse it; binding happens before the transaction opens.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTaxiService.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, points);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, reviews);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateTaxiService.release(_stmt);
    }
  }

  /**
   * Sets the last-call time of one service's app data to `timestamp`.
   */
  @Override
  public void updateTaxiData(long taxiId, long timestamp) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTaxiData.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, timestamp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, taxiId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateTaxiData.release(_stmt);
    }
  }

  /**
   * Raises `calls_made` by one for `taxiId`; since the read path returns rows where `calls_made`
   * is non-zero, this makes the row appear in `getTaxiServiceAppData`.
   */
  @Override
  public void updateCalls(long taxiId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCalls.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, taxiId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateCalls.release(_stmt);
    }
  }

  /**
   * Sets or clears the favorite flag, which is the first sort key of both taxi-list queries.
   */
  @Override
  public void updateTaxiData(long taxiId, boolean isFavorite) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTaxiData_1.acquire();
    int _argIndex = 1;
    // The flag is converted to 0 or 1 to match how `is_favorite` is stored.
    final int _tmp;
    _tmp = isFavorite ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, taxiId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateTaxiData_1.release(_stmt);
    }
  }

  /**
   * Records the user's points for one service and marks it reviewed in the app; overloads are told
   * apart by parameter type, so an `int` second argument selects this one, not the timestamp
   * overload.
   */
  @Override
  public void updateTaxiData(long taxiId, int userPoints) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTaxiData_2.acquire();
    int _argIndex = 1;
    // The same value fills the first two placeholders: one is used in the subtraction and one in
    // the plain assignment.
    _stmt.bindLong(_argIndex, userPoints);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, userPoints);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, taxiId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateTaxiData_2.release(_stmt);
    }
  }

  /**
   * Returns app-data rows where `points_change` or `calls_made` is non-zero; rows with both at
   * zero are left out, and with no such rows the list is empty. Runs on the calling thread.
   */
  @Override
  public List<TaxiServiceAppData> getTaxiServiceAppData() {
    final String _sql = "SELECT * FROM taxi_service_app_data WHERE taxi_service_app_data.points_change != 0 OR taxi_service_app_data.calls_made != 0";
    // Zero arguments because the query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column positions are looked up once by name before the loop; a missing column throws
      // instead of reading the wrong field.
      final int _cursorIndexOfTaxiServiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "taxi_service_id");
      final int _cursorIndexOfLastCallTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_call_timestamp");
      final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "is_favorite");
      final int _cursorIndexOfUserPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "user_points");
      final int _cursorIndexOfPointsChange = CursorUtil.getColumnIndexOrThrow(_cursor, "points_change");
      final int _cursorIndexOfUserPointsSended = CursorUtil.getColumnIndexOrThrow(_cursor, "user_points_sended");
      final int _cursorIndexOfReviewed = CursorUtil.getColumnIndexOrThrow(_cursor, "reviewed");
      final int _cursorIndexOfReviewedOnApp = CursorUtil.getColumnIndexOrThrow(_cursor, "reviewed_on_app");
      final int _cursorIndexOfCallsMade = CursorUtil.getColumnIndexOrThrow(_cursor, "calls_made");
      final int _cursorIndexOfRandomizer = CursorUtil.getColumnIndexOrThrow(_cursor, "randomizer");
      // The row count is used only as the initial capacity of the list.
      final List<TaxiServiceAppData> _result = new ArrayList<TaxiServiceAppData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TaxiServiceAppData _item;
        final long _tmpTaxiServiceId;
        _tmpTaxiServiceId = _cursor.getLong(_cursorIndexOfTaxiServiceId);
        final long _tmpLastCallTimestamp;
        _tmpLastCallTimestamp = _cursor.getLong(_cursorIndexOfLastCallTimestamp);
        final boolean _tmpIsFavorite;
        _tmpIsFavorite = _cursor.getInt(_cursorIndexOfIsFavorite) != 0;
        final int _tmpUserPoints;
        _tmpUserPoints = _cursor.getInt(_cursorIndexOfUserPoints);
        final int _tmpPointsChange;
        _tmpPointsChange = _cursor.getInt(_cursorIndexOfPointsChange);
        final int _tmpUserPointsSended;
        _tmpUserPointsSended = _cursor.getInt(_cursorIndexOfUserPointsSended);
        final boolean _tmpReviewed;
        _tmpReviewed = _cursor.getInt(_cursorIndexOfReviewed) != 0;
        final boolean _tmpReviewedOnApp;
        _tmpReviewedOnApp = _cursor.getInt(_cursorIndexOfReviewedOnApp) != 0;
        final long _tmpRandomizer;
        _tmpRandomizer = _cursor.getLong(_cursorIndexOfRandomizer);
        // The constructor takes nine values, and `calls_made` is not among them, so it is set
        // through the setter afterwards.
        _item = new TaxiServiceAppData(_tmpTaxiServiceId,_tmpLastCallTimestamp,_tmpIsFavorite,_tmpUserPoints,_tmpPointsChange,_tmpUserPointsSended,_tmpReviewed,_tmpReviewedOnApp,_tmpRandomizer);
        final int _tmpCallsMade;
        _tmpCallsMade = _cursor.getInt(_cursorIndexOfCallsMade);
        _item.setCallsMade(_tmpCallsMade);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<TaxiEntry>> getVerifiedTaxis(String city) {
    // Sort order: favorites first, then the most recent call, then the points-per-review ratio,
    // then `randomizer`. `*1.0` forces real division, so 9 points over 2 reviews ranks as 4.5, not
    // 4. NULLIF makes a zero-review ratio NULL instead of dividing by zero, and SQLite sorts NULL
    // lowest, so under DESC those services fall below any rated one with the same earlier keys.
    final String _sql = "SELECT taxi_service.id AS id, taxi_service.name AS name, taxi_service.phone_no AS phoneNo, taxi_service.city AS city, taxi_service.is_verified AS isVerified, taxi_service.is_nonstop AS isNonstop, taxi_service.is_active AS isActive, taxi_service.points AS points, taxi_service.reviews AS reviews, taxi_service_app_data.is_favorite AS isFavorite, taxi_service_app_data.last_call_timestamp AS lastCallTimestamp, taxi_service_app_data.user_points AS userPoints, taxi_service_app_data.reviewed AS reviewed, taxi_service_app_data.points_change AS pointsChange, taxi_service_app_data.reviewed_on_app AS reviewedInApp, taxi_service_app_data.calls_made AS callsMade, taxi_service.calls_total AS callsTotal, taxi_service.description AS description  FROM taxi_service, taxi_service_app_data WHERE taxi_service.is_active = 1 AND taxi_service.is_verified = 1 AND taxi_service.city = ? AND taxi_service.id = taxi_service_app_data.taxi_service_id ORDER BY is_favorite DESC, last_call_timestamp DESC, points*1.0 / NULLIF(reviews,0) DESC, randomizer ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null city binds NULL, and `city = NULL` is never true in SQL, so the list is empty.
    if (city == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, city);
    }
    // Registering both table names makes the invalidation tracker re-run the callable after any
    // write to either table, so every update method above refreshes observers of this list.
    return __db.getInvalidationTracker().createLiveData(new String[]{"taxi_service","taxi_service_app_data"}, new Callable<List<TaxiEntry>>() {
      @Override
      public List<TaxiEntry> call() throws Exception {
        // The same bound statement is queried on every re-run, which is why it is released in
        // `finalize`, not here.
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // Names here are the AS aliases from the SELECT, so renaming an alias in the SQL
          // requires the same change here.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPhoneNo = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneNo");
          final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
          final int _cursorIndexOfIsVerified = CursorUtil.getColumnIndexOrThrow(_cursor, "isVerified");
          final int _cursorIndexOfIsNonstop = CursorUtil.getColumnIndexOrThrow(_cursor, "isNonstop");
          final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
          final int _cursorIndexOfPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "points");
          final int _cursorIndexOfReviews = CursorUtil.getColumnIndexOrThrow(_cursor, "reviews");
          final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
          final int _cursorIndexOfLastCallTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "lastCallTimestamp");
          final int _cursorIndexOfUserPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "userPoints");
          final int _cursorIndexOfReviewed = CursorUtil.getColumnIndexOrThrow(_cursor, "reviewed");
          final int _cursorIndexOfPointsChange = CursorUtil.getColumnIndexOrThrow(_cursor, "pointsChange");
          final int _cursorIndexOfReviewedInApp = CursorUtil.getColumnIndexOrThrow(_cursor, "reviewedInApp");
          final int _cursorIndexOfCallsMade = CursorUtil.getColumnIndexOrThrow(_cursor, "callsMade");
          final int _cursorIndexOfCallsTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "callsTotal");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final List<TaxiEntry> _result = new ArrayList<TaxiEntry>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final TaxiEntry _item;
            // `TaxiEntry` is filled entirely through setters, one per selected column.
            _item = new TaxiEntry();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final String _tmpPhoneNo;
            _tmpPhoneNo = _cursor.getString(_cursorIndexOfPhoneNo);
            _item.setPhoneNo(_tmpPhoneNo);
            final String _tmpCity;
            _tmpCity = _cursor.getString(_cursorIndexOfCity);
            _item.setCity(_tmpCity);
            final boolean _tmpIsVerified;
            _tmpIsVerified = _cursor.getInt(_cursorIndexOfIsVerified) != 0;
            _item.setVerified(_tmpIsVerified);
            final boolean _tmpIsNonstop;
            _tmpIsNonstop = _cursor.getInt(_cursorIndexOfIsNonstop) != 0;
            _item.setNonstop(_tmpIsNonstop);
            final boolean _tmpIsActive;
            _tmpIsActive = _cursor.getInt(_cursorIndexOfIsActive) != 0;
            _item.setActive(_tmpIsActive);
            final long _tmpPoints;
            _tmpPoints = _cursor.getLong(_cursorIndexOfPoints);
            _item.setPoints(_tmpPoints);
            final long _tmpReviews;
            _tmpReviews = _cursor.getLong(_cursorIndexOfReviews);
            _item.setReviews(_tmpReviews);
            final boolean _tmpIsFavorite;
            _tmpIsFavorite = _cursor.getInt(_cursorIndexOfIsFavorite) != 0;
            _item.setFavorite(_tmpIsFavorite);
            final long _tmpLastCallTimestamp;
            _tmpLastCallTimestamp = _cursor.getLong(_cursorIndexOfLastCallTimestamp);
            _item.setLastCallTimestamp(_tmpLastCallTimestamp);
            final int _tmpUserPoints;
            _tmpUserPoints = _cursor.getInt(_cursorIndexOfUserPoints);
            _item.setUserPoints(_tmpUserPoints);
            final boolean _tmpReviewed;
            _tmpReviewed = _cursor.getInt(_cursorIndexOfReviewed) != 0;
            _item.setReviewed(_tmpReviewed);
            final int _tmpPointsChange;
            _tmpPointsChange = _cursor.getInt(_cursorIndexOfPointsChange);
            _item.setPointsChange(_tmpPointsChange);
            final boolean _tmpReviewedInApp;
            _tmpReviewedInApp = _cursor.getInt(_cursorIndexOfReviewedInApp) != 0;
            _item.setReviewedInApp(_tmpReviewedInApp);
            final int _tmpCallsMade;
            _tmpCallsMade = _cursor.getInt(_cursorIndexOfCallsMade);
            _item.setCallsMade(_tmpCallsMade);
            final int _tmpCallsTotal;
            _tmpCallsTotal = _cursor.getInt(_cursorIndexOfCallsTotal);
            _item.setCallsTotal(_tmpCallsTotal);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            _item.setDescription(_tmpDescription);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The statement must live as long as the callable can re-query, so it is released only when
      // the callable is finalized.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Same join, filters, ordering and refresh behaviour as `getVerifiedTaxis`, but it keeps only
   * services whose `is_verified` is 0.
   */
  @Override
  public LiveData<List<TaxiEntry>> getNotVerifiedTaxis(String city) {
    // Apart from `is_verified = 0`, this SQL must stay in step with the verified query so both
    // lists sort and map the same way.
    final String _sql = "SELECT taxi_service.id AS id, taxi_service.name AS name, taxi_service.phone_no AS phoneNo, taxi_service.city AS city, taxi_service.is_verified AS isVerified, taxi_service.is_nonstop AS isNonstop, taxi_service.is_active AS isActive, taxi_service.points AS points, taxi_service.reviews AS reviews, taxi_service_app_data.is_favorite AS isFavorite, taxi_service_app_data.last_call_timestamp AS lastCallTimestamp, taxi_service_app_data.user_points AS userPoints, taxi_service_app_data.reviewed AS reviewed, taxi_service_app_data.points_change AS pointsChange, taxi_service_app_data.reviewed_on_app AS reviewedInApp, taxi_service_app_data.calls_made AS callsMade, taxi_service.calls_total AS callsTotal, taxi_service.description AS description FROM taxi_service, taxi_service_app_data WHERE taxi_service.is_active = 1 AND taxi_service.is_verified = 0 AND taxi_service.city = ? AND taxi_service.id = taxi_service_app_data.taxi_service_id ORDER BY is_favorite DESC, last_call_timestamp DESC, points*1.0 / NULLIF(reviews,0) DESC, randomizer ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null city again matches no rows and yields an empty list.
    if (city == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, city);
    }
    // Watches the same two tables as the verified list, so one write refreshes both lists.
    return __db.getInvalidationTracker().createLiveData(new String[]{"taxi_service","taxi_service_app_data"}, new Callable<List<TaxiEntry>>() {
      @Override
      public List<TaxiEntry> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // Column lookup by alias, as in the verified query; the mapping loop below is identical.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPhoneNo = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneNo");
          final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
          final int _cursorIndexOfIsVerified = CursorUtil.getColumnIndexOrThrow(_cursor, "isVerified");
          final int _cursorIndexOfIsNonstop = CursorUtil.getColumnIndexOrThrow(_cursor, "isNonstop");
          final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
          final int _cursorIndexOfPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "points");
          final int _cursorIndexOfReviews = CursorUtil.getColumnIndexOrThrow(_cursor, "reviews");
          final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
          final int _cursorIndexOfLastCallTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "lastCallTimestamp");
          final int _cursorIndexOfUserPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "userPoints");
          final int _cursorIndexOfReviewed = CursorUtil.getColumnIndexOrThrow(_cursor, "reviewed");
          final int _cursorIndexOfPointsChange = CursorUtil.getColumnIndexOrThrow(_cursor, "pointsChange");
          final int _cursorIndexOfReviewedInApp = CursorUtil.getColumnIndexOrThrow(_cursor, "reviewedInApp");
          final int _cursorIndexOfCallsMade = CursorUtil.getColumnIndexOrThrow(_cursor, "callsMade");
          final int _cursorIndexOfCallsTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "callsTotal");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final List<TaxiEntry> _result = new ArrayList<TaxiEntry>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final TaxiEntry _item;
            _item = new TaxiEntry();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final String _tmpPhoneNo;
            _tmpPhoneNo = _cursor.getString(_cursorIndexOfPhoneNo);
            _item.setPhoneNo(_tmpPhoneNo);
            final String _tmpCity;
            _tmpCity = _cursor.getString(_cursorIndexOfCity);
            _item.setCity(_tmpCity);
            final boolean _tmpIsVerified;
            _tmpIsVerified = _cursor.getInt(_cursorIndexOfIsVerified) != 0;
            _item.setVerified(_tmpIsVerified);
            final boolean _tmpIsNonstop;
            _tmpIsNonstop = _cursor.getInt(_cursorIndexOfIsNonstop) != 0;
            _item.setNonstop(_tmpIsNonstop);
            final boolean _tmpIsActive;
            _tmpIsActive = _cursor.getInt(_cursorIndexOfIsActive) != 0;
            _item.setActive(_tmpIsActive);
            final long _tmpPoints;
            _tmpPoints = _cursor.getLong(_cursorIndexOfPoints);
            _item.setPoints(_tmpPoints);
            final long _tmpReviews;
            _tmpReviews = _cursor.getLong(_cursorIndexOfReviews);
            _item.setReviews(_tmpReviews);
            final boolean _tmpIsFavorite;
            _tmpIsFavorite = _cursor.getInt(_cursorIndexOfIsFavorite) != 0;
            _item.setFavorite(_tmpIsFavorite);
            final long _tmpLastCallTimestamp;
            _tmpLastCallTimestamp = _cursor.getLong(_cursorIndexOfLastCallTimestamp);
            _item.setLastCallTimestamp(_tmpLastCallTimestamp);
            final int _tmpUserPoints;
            _tmpUserPoints = _cursor.getInt(_cursorIndexOfUserPoints);
            _item.setUserPoints(_tmpUserPoints);
            final boolean _tmpReviewed;
            _tmpReviewed = _cursor.getInt(_cursorIndexOfReviewed) != 0;
            _item.setReviewed(_tmpReviewed);
            final int _tmpPointsChange;
            _tmpPointsChange = _cursor.getInt(_cursorIndexOfPointsChange);
            _item.setPointsChange(_tmpPointsChange);
            final boolean _tmpReviewedInApp;
            _tmpReviewedInApp = _cursor.getInt(_cursorIndexOfReviewedInApp) != 0;
            _item.setReviewedInApp(_tmpReviewedInApp);
            final int _tmpCallsMade;
            _tmpCallsMade = _cursor.getInt(_cursorIndexOfCallsMade);
            _item.setCallsMade(_tmpCallsMade);
            final int _tmpCallsTotal;
            _tmpCallsTotal = _cursor.getInt(_cursorIndexOfCallsTotal);
            _item.setCallsTotal(_tmpCallsTotal);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            _item.setDescription(_tmpDescription);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Released here for the same reason as in the verified query: each re-query reuses the bound
      // statement.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
