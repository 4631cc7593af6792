/*
 * Room database whose only accessor hands out the EventDao.
 */
package com.xyz.base.reporter.db;

import androidx.room.RoomDatabase;

import com.xyz.base.reporter.dao.EventDao;

public abstract class AppDatabase extends RoomDatabase {

    public abstract EventDao getEventInfoDao();
}
