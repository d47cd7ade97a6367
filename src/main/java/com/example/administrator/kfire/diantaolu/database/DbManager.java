/*
 * Shared access point for the local recipe and alarm tables. The single instance fetches the
 * OrmLite helper once, and each method takes the matching DAO from it. Finders return a list, or
 * null when the query throws. Savers and deleters wrap their work in a transaction on the helper's
 * writable database and report success as a boolean. Recipe children are tied to a recipe only
 * through their menuId column. Saving a recipe therefore takes separate calls for the recipe and
 * for each child list, and deletion clears all four tables by that id.
 */
package com.example.administrator.kfire.diantaolu.database;

import android.database.sqlite.SQLiteDatabase;

import com.example.administrator.kfire.diantaolu.app.DianTaoLuApplication;
import com.example.administrator.kfire.diantaolu.bean.Alarm;
import com.example.administrator.kfire.diantaolu.bean.Menu;
import com.example.administrator.kfire.diantaolu.bean.MenuFire;
import com.example.administrator.kfire.diantaolu.bean.MenuImage;
import com.example.administrator.kfire.diantaolu.bean.MenuStep;
import com.example.administrator.kfire.diantaolu.manager.ReleaseManager;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

public class DbManager {
    /**
     * Set by getHelper and cleared by closeDb. Every query and save below reads this field
     * directly rather than calling getHelper, so after closeDb, getHelper must run again before
     * any of them.
     */
    DianTaoLuDataHelper dataHelper;
    static DbManager Instance;

    /**
     * Builds the instance on the first call; later calls return the same object and therefore the
     * same helper.
     */
    public static DbManager getInstance(){
        if(Instance == null){
            Instance = new DbManager();
        }
        return Instance;
    }

    public DbManager(){
        getHelper();
    }

    /**
     * OpenHelperManager counts each getHelper call, and releaseHelper lowers that count. This
     * method asks only while the field is null, so one instance holds one count.
     */
    public DianTaoLuDataHelper getHelper() {
        if(dataHelper == null){
            dataHelper = OpenHelperManager.getHelper(DianTaoLuApplication.getInstance(), DianTaoLuDataHelper.class);
        }
        return dataHelper;
    }

    /**
     * Releases the helper and drops the reference, so the next getHelper asks OpenHelperManager
     * again.
     */
    public void closeDb() {
        ReleaseManager.printLog("chj", "closeDb");
        OpenHelperManager.releaseHelper();
        dataHelper = null;
    }

    //find all menu
    public List<Menu> findAllMenu() {
        // Returns every Menu row, or an empty list when the table is empty; null comes back if the
        // query throws, so callers must check for it.
        Dao<Menu,Integer> menuDao  = dataHelper.getMenuDataDao();
        List<Menu> rows = null;
        try {
            rows = menuDao.queryForAll();
        }catch (SQLException e) {
            e.printStackTrace();
        }finally{
        }
        return rows;
    }

    //find menu
    public List<Menu> findMenu(int menuId) {
        // queryForFieldValues builds one equality test per map entry, so this matches rows whose
        // menuId column equals the argument. Null is returned on failure.
        Dao<Menu,Integer> menuDao  = dataHelper.getMenuDataDao();
        HashMap<String, Object> condition = new HashMap<>();
        condition.put("menuId",menuId);
        List<Menu> rows = null;
        try {
            rows = menuDao.queryForFieldValues(condition);
        }catch (SQLException e) {
            e.printStackTrace();
        }finally{
        }
        return rows;
    }

    /**
     * Asks the database for MAX(menuId) as raw strings rather than loading rows. With ids 3 and 7
     * stored, the first result is {"7"}, and 7 is returned.
     */
    public Integer findMaxMenuId() {
        Dao<Menu,Integer> menuDao = dataHelper.getMenuDataDao();
        try {
            GenericRawResults<String[]> maxIdRaw = menuDao
                    .queryRaw(menuDao.queryBuilder().selectRaw(
                            "MAX(menuId)").prepareStatementString());
            String[] firstResult = maxIdRaw
                    .getFirstResult();
            // MAX() yields NULL on an empty table
            if (firstResult != null && firstResult.length > 0 && firstResult[0] != null) {
                ReleaseManager.printLog("chj_max_id", firstResult[0]);
                return Integer.valueOf(firstResult[0]);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // An empty table, where MAX gives NULL, and a failed query both end here, so 0 stands for
        // either no recipe or an error.
        return 0;
    }

    //find menuFire
    public List<MenuFire> findMenuFire(int menuId) {
        // All heat entries saved under this recipe id; null if the query throws.
        Dao<MenuFire,Integer> fireDao  = dataHelper.getMenuFireDataDao();
        HashMap<String, Object> condition = new HashMap<>();
        condition.put("menuId",menuId);
        List<MenuFire> rows = null;
        try {
            rows = fireDao.queryForFieldValues(condition);
        }catch (SQLException e) {
            e.printStackTrace();
        }finally{
        }
        return rows;
    }

    //find menuStep
    public List<MenuStep> findMenuStep(int menuId) {
        // Same lookup by menuId, for recipe steps.
        Dao<MenuStep,Integer> stepDao  = dataHelper.getMenuStepDataDao();
        HashMap<String, Object> condition = new HashMap<>();
        condition.put("menuId",menuId);
        List<MenuStep> rows = null;
        try {
            rows = stepDao.queryForFieldValues(condition);
        }catch (SQLException e) {
            e.printStackTrace();
        }finally{
        }
        return rows;
    }

    //find menuImage
    public List<MenuImage> findMenuImage(int menuId) {
        // Same lookup by menuId, for recipe images.
        Dao<MenuImage,Integer> imageDao  = dataHelper.getMenuImageDataDao();
        HashMap<String, Object> condition = new HashMap<>();
        condition.put("menuId",menuId);
        List<MenuImage> rows = null;
        try {
            rows = imageDao.queryForFieldValues(condition);
        }catch (SQLException e) {
            e.printStackTrace();
        }finally{
        }
        return rows;
    }

    /**
     * 保存菜谱
     * @return 保存结果
     *
     */
    public boolean saveMenu(Object data) {
        // data must be a Menu. Any other type fails the cast inside the try, is caught with the
        // other exceptions, and returns false.
        Dao<Menu,Integer> menuDao = dataHelper.getMenuDataDao();
        Menu locaMenu = null;
        SQLiteDatabase mDb = dataHelper.getWritableDatabase();
        // The transaction opens before the try so that the finally can always end it. If
        // setTransactionSuccessful is not reached, endTransaction rolls back.
        mDb.beginTransaction();
        try {
            locaMenu = (Menu) data;
            // create returns the number of rows inserted, which is only logged; success is judged
            // by the absence of an exception.
            int create = menuDao.create(locaMenu);
            ReleaseManager.printLog("chj_saveUnCommitOrderDish"+String.valueOf(create), "true");
            mDb.setTransactionSuccessful();
        } catch (Exception e) {
            ReleaseManager.printLog("chj_saveUnCommitOrderDish", e.toString());
            // Returning here still runs the finally block, so the transaction is ended without
            // being marked successful before false reaches the caller.
            return false;
        } finally {
            mDb.endTransaction();
        }
        return true;
    }

    /**
     * 保存菜单对应的火候
     * @return 保存结果
     *
     */
    public boolean saveMenuFire(Object data) {
        // Inserts each entry of a List<MenuFire> within one transaction. An exception on any item
        // leaves setTransactionSuccessful unreached, so the whole batch is rolled back with it. An
        // empty list commits nothing and returns true.
        Dao<MenuFire,Integer> fireDao = dataHelper.getMenuFireDataDao();
        List<MenuFire> locaMenuFire;
        SQLiteDatabase mDb = dataHelper.getWritableDatabase();
        mDb.beginTransaction();
        try {
            // The cast is unchecked, so a list holding other types passes here and fails only when
            // the loop reads an element as MenuFire. A null list throws in the loop and yields
            // false.
            locaMenuFire = (List<MenuFire>) data;
            for(MenuFire item : locaMenuFire){
                fireDao.create(item);
                ReleaseManager.printLog("chj_saveUnCommitOrderDish", "true");
            }
            mDb.setTransactionSuccessful();
        } catch (Exception e) {
            ReleaseManager.printLog("chj_saveUnCommitOrderDish", e.toString());
            return false;
        } finally {
            mDb.endTransaction();
        }
        return true;
    }

    /**
     * 保存菜单对应的步骤
     * @return 保存结果
     *
     */
    public boolean saveMenuStep(Object data) {
        // Same all-or-nothing batch insert as saveMenuFire, for recipe steps.
        Dao<MenuStep,Integer> stepDao = dataHelper.getMenuStepDataDao();
        List<MenuStep> locaMenuStep;
        SQLiteDatabase mDb = dataHelper.getWritableDatabase();
        mDb.beginTransaction();
        try {
            locaMenuStep = (List<MenuStep>) data;
            for(MenuStep item : locaMenuStep){
                stepDao.create(item);
                ReleaseManager.printLog("chj_saveUnCommitOrderDish", "true");
            }
            mDb.setTransactionSuccessful();
        } catch (Exception e) {
            ReleaseManager.printLog("chj_saveUnCommitOrderDish", e.toString());
            return false;
        } finally {
            mDb.endTransaction();
        }
        return true;
    }

    /**
     * 保存菜单对应的图片
     * @return 保存结果
     *
     */
    public boolean saveMenuImage(Object data) {
        // Same batch insert, for recipe images; on failure only the word error is logged, not the
        // exception.
        Dao<MenuImage,Integer> imageDao = dataHelper.getMenuImageDataDao();
        List<MenuImage> locaMenuImage;
        SQLiteDatabase mDb = dataHelper.getWritableDatabase();
        mDb.beginTransaction();
        try {
            locaMenuImage = (List<MenuImage>) data;
            for(MenuImage item : locaMenuImage){
                imageDao.create(item);
                ReleaseManager.printLog("chj_saveUnCommitOrderDish", "true");
            }
            mDb.setTransactionSuccessful();
        } catch (Exception e) {
            ReleaseManager.printLog("chj_saveUnCommitOrderDish", "error");
            return false;
        } finally {
            mDb.endTransaction();
        }
        return true;
    }

    /**
     * 删除菜单详情
     *
     * @param menuId
     *            menuId;
     * @return 操作结果
     */
    public boolean deleteMenuDetail(int menuId) {
        // Removes the recipe row and all its heat, step and image rows by menuId in one
        // transaction, so all four deletes commit or none do. Matching zero rows is not an error
        // and still returns true.
        Dao<Menu, Integer> menuDao = null;
        Dao<MenuFire, Integer> fireDao = null;
        Dao<MenuStep, Integer> stepDao = null;
        Dao<MenuImage, Integer> imageDao = null;
        menuDao = dataHelper.getMenuDataDao();
        fireDao = dataHelper.getMenuFireDataDao();
        stepDao = dataHelper.getMenuStepDataDao();
        imageDao = dataHelper.getMenuImageDataDao();
        SQLiteDatabase mDb = dataHelper.getWritableDatabase();
        mDb.beginTransaction();
        try {
            DeleteBuilder<Menu, Integer> deleteMenu = menuDao
                    .deleteBuilder();
            DeleteBuilder<MenuFire, Integer> deleteMenuFire = fireDao
                    .deleteBuilder();
            DeleteBuilder<MenuStep, Integer> deleteMenuStep = stepDao
                    .deleteBuilder();
            DeleteBuilder<MenuImage, Integer> deleteMenuImage = imageDao
                    .deleteBuilder();
            deleteMenu.where().eq("menuId", menuId);
            deleteMenu.delete();
            deleteMenuFire.where().eq("menuId", menuId);
            deleteMenuFire.delete();
            deleteMenuStep.where().eq("menuId", menuId);
            deleteMenuStep.delete();
            deleteMenuImage.where().eq("menuId", menuId);
            deleteMenuImage.delete();
            mDb.setTransactionSuccessful();
        } catch (Exception e) {
            ReleaseManager.printLog("deleteUnCommitOrderDish", "error");
            return false;
        } finally {
            mDb.endTransaction();
        }
        return true;
    }

    /**
     * 删除所有菜谱详情
     *
     *
     * @return 操作结果
     */
    public boolean deleteAllMenuDetail() {
        // Empties the four recipe tables in one transaction and leaves alarm rows alone.
        Dao<Menu, Integer> menuDao = null;
        Dao<MenuFire, Integer> fireDao = null;
        Dao<MenuStep, Integer> stepDao = null;
        Dao<MenuImage, Integer> imageDao = null;
        menuDao = dataHelper.getMenuDataDao();
        fireDao = dataHelper.getMenuFireDataDao();
        stepDao = dataHelper.getMenuStepDataDao();
        imageDao = dataHelper.getMenuImageDataDao();
        SQLiteDatabase mDb = dataHelper.getWritableDatabase();
        mDb.beginTransaction();
        try {
            DeleteBuilder<Menu, Integer> deleteMenu = menuDao
                    .deleteBuilder();
            DeleteBuilder<MenuFire, Integer> deleteMenuFire = fireDao
                    .deleteBuilder();
            DeleteBuilder<MenuStep, Integer> deleteMenuStep = stepDao
                    .deleteBuilder();
            DeleteBuilder<MenuImage, Integer> deleteMenuImage = imageDao
                    .deleteBuilder();
            // With no where() call, each delete matches every row of its table.
            deleteMenu.delete();
            deleteMenuFire.delete();
            deleteMenuStep.delete();
            deleteMenuImage.delete();
            mDb.setTransactionSuccessful();
        } catch (Exception e) {
            ReleaseManager.printLog("deleteUnCommitOrderDish", e.toString());
            return false;
        } finally {
            mDb.endTransaction();
        }
        return true;
    }

    //find all alarm
    public List<Alarm> findAllAlarm() {
        // Every Alarm row, or null if the query throws.
        Dao<Alarm,Integer> alarmDao  = dataHelper.getAlarmDataDao();
        List<Alarm> rows = null;
        try {
            rows = alarmDao.queryForAll();
        }catch (SQLException e) {
            e.printStackTrace();
        }finally{
        }
        return rows;
    }

    //find alarm
    public List<Alarm> findAlarm(int id) {
        // Matches on the id column; an empty list means no alarm has this id, while null means the
        // query failed.
        Dao<Alarm,Integer> alarmDao  = dataHelper.getAlarmDataDao();
        HashMap<String, Object> condition = new HashMap<>();
        condition.put("id",id);
        List<Alarm> rows = null;
        try {
            rows = alarmDao.queryForFieldValues(condition);
        }catch (SQLException e) {
            e.printStackTrace();
        }finally{
        }
        return rows;
    }

    /**
     * Inserts one Alarm in its own transaction. It returns nothing, so a failed insert, including
     * one with a wrong argument type, is only logged, and the caller cannot tell it from success.
     */
    public void saveAlarm(Object data) {
        Dao<Alarm,Integer> alarmDao = dataHelper.getAlarmDataDao();
        Alarm locaAlarm;
        SQLiteDatabase mDb = dataHelper.getWritableDatabase();
        mDb.beginTransaction();
        try {
            locaAlarm = (Alarm) data;
                alarmDao.create(locaAlarm);
            mDb.setTransactionSuccessful();
        } catch (Exception e) {
            ReleaseManager.printLog("saveAlarm", e.toString());
            return;
        } finally {
            mDb.endTransaction();
        }
    }

    /**
     * Same MAX lookup as findMaxMenuId, over the alarm id column; 0 comes back for an empty table
     * or a failed query.
     */
    public Integer findMaxAlarmId() {
        Dao<Alarm,Integer> alarmDao = dataHelper.getAlarmDataDao();
        try {
            GenericRawResults<String[]> maxIdRaw = alarmDao
                    .queryRaw(alarmDao.queryBuilder().selectRaw(
                            "MAX(id)").prepareStatementString());
            String[] firstResult = maxIdRaw
                    .getFirstResult();
            // MAX() yields NULL on an empty table
            if (firstResult != null && firstResult.length > 0 && firstResult[0] != null) {
                ReleaseManager.printLog("alarm_id", firstResult[0]);
                return Integer.valueOf(firstResult[0]);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Deletes rows whose id equals the argument. It returns true even when none matched, and false
     * only when the delete throws.
     */
    public boolean deleteAlarm(int id) {
        Dao<Alarm, Integer> alarmDao = null;
        alarmDao = dataHelper.getAlarmDataDao();
        SQLiteDatabase mDb = dataHelper.getWritableDatabase();
        mDb.beginTransaction();
        try {
            DeleteBuilder<Alarm, Integer> deleteAlarm = alarmDao
                    .deleteBuilder();
            deleteAlarm.where().eq("id", id);
            deleteAlarm.delete();
            mDb.setTransactionSuccessful();
        } catch (Exception e) {
            ReleaseManager.printLog("deleteAlarm", "error");
            return false;
        } finally {
            mDb.endTransaction();
        }
        return true;
    }
}
