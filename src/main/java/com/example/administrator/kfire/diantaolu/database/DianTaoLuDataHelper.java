/*
 * Opens the local SQLite file through OrmLite and hands out one cached DAO per table to DbManager.
 * It builds the five tables on first open and rebuilds them on any version change. The constructor
 * passes the file name and version to the base helper, which decides whether onCreate or onUpgrade
 * runs.
 */
package com.example.administrator.kfire.diantaolu.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.example.administrator.kfire.diantaolu.bean.Alarm;
import com.example.administrator.kfire.diantaolu.bean.Menu;
import com.example.administrator.kfire.diantaolu.bean.MenuFire;
import com.example.administrator.kfire.diantaolu.bean.MenuImage;
import com.example.administrator.kfire.diantaolu.bean.MenuStep;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DianTaoLuDataHelper extends OrmLiteSqliteOpenHelper {
	private static final String DATABASE_NAME = "msdd_dcb.db";
	/**
	 * Read when the constructor passes it to the base class. Raising it makes the next open run
	 * onUpgrade, which discards all stored data.
	 */
	public static int DATABASE_VERSION = 5;

	public Dao<Menu, Integer> MenuDataDao = null;
	public Dao<MenuFire, Integer> MenuFireDataDao = null;
	public Dao<MenuStep, Integer> MenuStepDataDao = null;
	public Dao<MenuImage, Integer> MenuImageDataDao = null;
	public Dao<Alarm, Integer> AlarmDataDao = null;

	public DianTaoLuDataHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			// The inner catch wraps OrmLite's checked SQLException in a RuntimeException; the
			// outer catch logs Android's own SQLException and rethrows it unchanged.
			try {
				// Tables are created in this order. If one createTable throws, the ones after it
				// are skipped and the error is thrown on, so the open fails and rolls back; the
				// next open creates the schema again.
				TableUtils.createTable(connectionSource, Menu.class);
				TableUtils.createTable(connectionSource, MenuFire.class);
				TableUtils.createTable(connectionSource, MenuStep.class);
				TableUtils.createTable(connectionSource, MenuImage.class);
				TableUtils.createTable(connectionSource, Alarm.class);
			} catch (SQLException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
		} catch (android.database.SQLException sqlException) {
			sqlException.printStackTrace();
			throw sqlException;
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			try {
				// The drops run with errors ignored, so a missing table does not stop the rest. If
				// one still throws, the later drops are skipped, but the catch lets onCreate run
				// anyway.
				TableUtils.dropTable(connectionSource, Menu.class, true);
				TableUtils.dropTable(connectionSource, MenuFire.class, true);
				TableUtils.dropTable(connectionSource, MenuStep.class, true);
				TableUtils.dropTable(connectionSource, MenuImage.class, true);
				TableUtils.dropTable(connectionSource, Alarm.class, true);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// Recreates empty tables, so every menu and alarm saved under the old version is gone
			// after an upgrade.
			onCreate(database, connectionSource);
		} catch (android.database.SQLException sqlException) {
			sqlException.printStackTrace();
			throw sqlException;
		}
	}

	@Override
	public void close() {
		super.close();
	}

	/**
	 * Builds the DAO on first use and caches it in the public field. If getDao throws, the error
	 * is logged and null is returned; the field stays null, so the next call tries again.
	 */
	public Dao<Menu, Integer> getMenuDataDao() throws android.database.SQLException {
		if (MenuDataDao == null) {
			try {
				MenuDataDao = getDao(Menu.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return MenuDataDao;
	}
	/**
	 * Each getter below follows the same lazy, cached pattern for its own table.
	 */
	public Dao<MenuFire, Integer> getMenuFireDataDao() throws android.database.SQLException {
		if (MenuFireDataDao == null) {
			try {
				MenuFireDataDao = getDao(MenuFire.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return MenuFireDataDao;
	}
	public Dao<MenuStep, Integer> getMenuStepDataDao() throws android.database.SQLException {
		if (MenuStepDataDao == null) {
			try {
				MenuStepDataDao = getDao(MenuStep.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return MenuStepDataDao;
	}
	public Dao<MenuImage, Integer> getMenuImageDataDao() throws android.database.SQLException {
		if (MenuImageDataDao == null) {
			try {
				MenuImageDataDao = getDao(MenuImage.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return MenuImageDataDao;
	}
	public Dao<Alarm, Integer> getAlarmDataDao() throws android.database.SQLException {
		if (AlarmDataDao == null) {
			try {
				AlarmDataDao = getDao(Alarm.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return AlarmDataDao;
	}
}
