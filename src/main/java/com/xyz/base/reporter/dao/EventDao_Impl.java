package com.xyz.base.reporter.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.xyz.base.reporter.model.EventInfo;
import com.xyz.base.reporter.model.EventInfoEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Flowable;
import io.reactivex.Single;

/**
 * EventDao on the table EventInfoEntity, in the form Room's compiler gives a DAO.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class EventDao_Impl implements EventDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<EventInfo> __insertionAdapterOfEventInfo;

  private final EntityDeletionOrUpdateAdapter<EventInfo> __deletionAdapterOfEventInfo;

  private final SharedSQLiteStatement __preparedStmtOfDeleteEvent;

  public EventDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEventInfo = new EntityInsertionAdapter<EventInfo>(__db) {
      @Override
      protected String createQuery() {
        return "INSERT OR ABORT INTO `EventInfoEntity` (`id`,`businessId`,`mac`,`sn`,`triggeringTime`,`packageName`,`appversion`,`systemLanguage`,`tag`,`tagTime`,`hardware`,`software`,`businessData`,`extend`,`realTimeSend`,`sendToServer`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, EventInfo entity) {
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getType());
        stmt.bindString(3, entity.getMac());
        stmt.bindString(4, entity.getSn());
        stmt.bindLong(5, entity.getTimestamp());
        stmt.bindString(6, entity.getPackageName());
        stmt.bindString(7, entity.getAppversion());
        stmt.bindString(8, entity.getSystemLanguage());
        stmt.bindString(9, entity.getTag());
        stmt.bindLong(10, entity.getDuration());
        stmt.bindString(11, entity.getHardware());
        stmt.bindString(12, entity.getSoftware());
        stmt.bindString(13, entity.getBusinessData());
        stmt.bindString(14, entity.getExtend());
        final int _tmp = entity.isUrgent() ? 1 : 0;
        stmt.bindLong(15, _tmp);
        final int _tmp_1 = entity.isEnabled() ? 1 : 0;
        stmt.bindLong(16, _tmp_1);
      }
    };
    this.__deletionAdapterOfEventInfo = new EntityDeletionOrUpdateAdapter<EventInfo>(__db) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `EventInfoEntity` WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, EventInfo entity) {
        stmt.bindLong(1, entity.getId());
      }
    };
    this.__preparedStmtOfDeleteEvent = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM EventInfoEntity WHERE id = ?";
      }
    };
  }

  @Override
  public void insertEvents(final List<? extends EventInfo> eventInfos) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfEventInfo.insert(eventInfos);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertEvent(final EventInfo eventInfo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfEventInfo.insert(eventInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteEvents(final List<? extends EventInfo> eventInfos) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfEventInfo.handleMultiple(eventInfos);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteEvent(final long eventId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteEvent.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, eventId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteEvent.release(_stmt);
    }
  }

  @Override
  public Single<List<EventInfo>> queryEventsBetween(final long startTime, final long endTime, final int limit) {
    final String _sql = "SELECT * FROM EventInfoEntity WHERE triggeringTime BETWEEN ? AND ? ORDER BY triggeringTime LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, startTime);
    _argIndex = 2;
    _statement.bindLong(_argIndex, endTime);
    _argIndex = 3;
    _statement.bindLong(_argIndex, limit);
    return RxRoom.createSingle(new EventListCallable(_statement));
  }

  @Override
  public Single<List<EventInfo>> queryEventsByType(final int type, final long startTime, final long endTime,
      final boolean limit) {
    final String _sql = "SELECT * FROM EventInfoEntity WHERE businessId = ? AND triggeringTime BETWEEN ? AND ? AND sendToServer = ? ORDER BY triggeringTime";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, type);
    _argIndex = 2;
    _statement.bindLong(_argIndex, startTime);
    _argIndex = 3;
    _statement.bindLong(_argIndex, endTime);
    _argIndex = 4;
    final int _tmp = limit ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    return RxRoom.createSingle(new EventListCallable(_statement));
  }

  @Override
  public Flowable<Integer> getCount() {
    final String _sql = "SELECT COUNT(*) FROM EventInfoEntity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createFlowable(__db, false, new String[] {"EventInfoEntity"}, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            _result = _cursor.isNull(0) ? null : _cursor.getInt(0);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flowable<List<EventInfo>> observeEvents(final boolean allowThreadQuery) {
    final String _sql = "SELECT * FROM EventInfoEntity WHERE sendToServer = ? ORDER BY triggeringTime";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp = allowThreadQuery ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    return RxRoom.createFlowable(__db, false, new String[] {"EventInfoEntity"}, new EventListCallable(_statement));
  }

  private final class EventListCallable implements Callable<List<EventInfo>> {
    private final RoomSQLiteQuery _statement;

    EventListCallable(RoomSQLiteQuery statement) {
      this._statement = statement;
    }

    @Override
    public List<EventInfo> call() throws Exception {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfBusinessId = CursorUtil.getColumnIndexOrThrow(_cursor, "businessId");
        final int _cursorIndexOfMac = CursorUtil.getColumnIndexOrThrow(_cursor, "mac");
        final int _cursorIndexOfSn = CursorUtil.getColumnIndexOrThrow(_cursor, "sn");
        final int _cursorIndexOfTriggeringTime = CursorUtil.getColumnIndexOrThrow(_cursor, "triggeringTime");
        final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
        final int _cursorIndexOfAppversion = CursorUtil.getColumnIndexOrThrow(_cursor, "appversion");
        final int _cursorIndexOfSystemLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "systemLanguage");
        final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
        final int _cursorIndexOfTagTime = CursorUtil.getColumnIndexOrThrow(_cursor, "tagTime");
        final int _cursorIndexOfHardware = CursorUtil.getColumnIndexOrThrow(_cursor, "hardware");
        final int _cursorIndexOfSoftware = CursorUtil.getColumnIndexOrThrow(_cursor, "software");
        final int _cursorIndexOfBusinessData = CursorUtil.getColumnIndexOrThrow(_cursor, "businessData");
        final int _cursorIndexOfExtend = CursorUtil.getColumnIndexOrThrow(_cursor, "extend");
        final int _cursorIndexOfRealTimeSend = CursorUtil.getColumnIndexOrThrow(_cursor, "realTimeSend");
        final int _cursorIndexOfSendToServer = CursorUtil.getColumnIndexOrThrow(_cursor, "sendToServer");
        final List<EventInfo> _result = new ArrayList<EventInfo>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final EventInfo _item = new EventInfoEntity(
              _cursor.getLong(_cursorIndexOfId),
              _cursor.getInt(_cursorIndexOfBusinessId),
              _cursor.getString(_cursorIndexOfMac),
              _cursor.getString(_cursorIndexOfSn),
              _cursor.getLong(_cursorIndexOfTriggeringTime),
              _cursor.getString(_cursorIndexOfPackageName),
              _cursor.getString(_cursorIndexOfAppversion),
              _cursor.getString(_cursorIndexOfSystemLanguage),
              _cursor.getString(_cursorIndexOfTag),
              _cursor.getLong(_cursorIndexOfTagTime),
              _cursor.getString(_cursorIndexOfHardware),
              _cursor.getString(_cursorIndexOfSoftware),
              _cursor.getString(_cursorIndexOfBusinessData),
              _cursor.getString(_cursorIndexOfExtend),
              _cursor.getInt(_cursorIndexOfRealTimeSend) != 0,
              _cursor.getInt(_cursorIndexOfSendToServer) != 0);
          _result.add(_item);
        }
        return _result;
      } finally {
        _cursor.close();
      }
    }

    @Override
    protected void finalize() {
      _statement.release();
    }
  }
}
