/*
 * Persists app settings and device identity values in one private SharedPreferences file, one key
 * per value. The constructor opens that file and creates a single Editor that every setter reuses.
 * Each setter puts one value and calls commit, which writes to disk synchronously on the calling
 * thread. Each getter reads its key directly and returns a fixed default when that key has never
 * been written.
 */
package com.example.administrator.kfire.diantaolu.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {
    /**
     * Every instance opens the file by this same name, so a value written through one instance is
     * read back by any other.
     */
    private final static String PREFERENCE_NAME = "DianTaoLu";
    /**
     * These strings are the key names saved on disk. Renaming one makes its getter fall back to
     * the default for values saved under the old name. Each key must also be read with the same
     * type it was written with, or the getter throws ClassCastException.
     */
    private final String FIRST_USED = "isFistUse";
    private final String FIRST_CONNECTED = "isFistConnected";
    private final String GlobalAdList = "global_ad_list";
    private final String HostAdList = "host_ad_list";
    private final String CompanyAdList = "company_ad_list";
    private final String AdList="advertisementList";
    private final String ADDRESS = "address";
    private final String CITY = "city";
    private final String LATITUDE = "latitude";
    private final String LONGITUDE = "longitude";
    private final String SHOW_GPS_DIALOG = "show_gps_dialog";
    private final String ORDER_NUMBER = "order_number";
    private final String ORDER_STATUS="order_status";
    private final String TABLE_ID = "table_id";
    private final String RESTAURANT_ID = "restaurant_id";
    private final String USER_INFO = "use_info";
    private final String UPDATE_TIME = "update_tips_time";
    private final String VERIFY_ORDER_TIME = "verify_order_time";
    private final String CONTACT_TIP = "contact_tip";
    private final String SYSTEM_TIP = "system_tip";
    private final String SYSTEM_HAS_READ = "system_has_read";

    private final String DEV_SN = "device_serial";
    private final String DEV_GUID = "device_guid";

    public final String DEV_SN_AUTHOR = "device_serial_author";
    public final String DEV_GUID_AUTHOR = "device_guid_author";

    private final String DEV_NAME = "device_name";
    private final String DEV_IS_SET_WIFI = "is_set_wifi";

    private SharedPreferences preferences;
    /**
     * Created once and shared by all setters. A put stays pending until a commit, so a value put
     * without one would be written by the next setter's commit.
     */
    private SharedPreferences.Editor editor;
    private Context context;

    public PreferencesUtils(Context context){
        this.context = context;
        preferences =  context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * 设置 GPS 是否应该显示提示对话框
     */
    public void setGpsDialogConfig(boolean show) {
        editor.putBoolean(SHOW_GPS_DIALOG, show);
        editor.commit();
    }

    /**
     * 检查 gps 是否应该显示提示对话框
     */
    public boolean isGpsDialogShow() {
        // Defaults to true, so the dialog counts as enabled until setGpsDialogConfig(false) has
        // been stored.
        return preferences.getBoolean(SHOW_GPS_DIALOG, true);
    }

    public void setOrderNumber(long number){
        editor.putLong(ORDER_NUMBER ,number);
        editor.commit();
    }

    public long getOrderNumber(){
        return preferences.getLong(ORDER_NUMBER, 0);
    }


    public void setUpdateTime(long update_tip_time){
        editor.putLong(UPDATE_TIME ,update_tip_time);
        editor.commit();
    }

    public long getUpdateTime(){
        return preferences.getLong(UPDATE_TIME, 0);
    }

    public void setVerifyOrderTm(int time){
        editor.putInt(VERIFY_ORDER_TIME ,time);
        editor.commit();
    }

    public int getVerifyOrderTm(){
        // Returns 10 until setVerifyOrderTm stores another value.
        return preferences.getInt(VERIFY_ORDER_TIME, 10);
    }

    public void setTableId(String tableId){
        editor.putString(TABLE_ID ,tableId);
        editor.commit();
    }

    public String getTableId(){
        return preferences.getString(TABLE_ID, "");
    }

    public void setRestaurantId(String restaurantId){
        editor.putString(RESTAURANT_ID ,restaurantId);
        editor.commit();
    }

    public String getRestaurantId(){
        return preferences.getString(RESTAURANT_ID, "");
    }

    public void setOrderStatus(int status){
        editor.putInt(ORDER_STATUS ,status);
        editor.commit();
    }

    public int getOrderStatus(){
        return preferences.getInt(ORDER_STATUS, 0);
    }



    /**
     * Stores the int 1, not a boolean. getFirstUsed returns 0 until this has run and 1 after it.
     */
    public void setFirstUsed(){
        editor.putInt(FIRST_USED, 1);
        editor.commit();
    }

    public int getFirstUsed(){
        return preferences.getInt(FIRST_USED, 0);
    }

    /**
     * Unlike FIRST_USED, this flag is stored as a boolean, so getFirstConnected reads it with
     * getBoolean and returns false until this runs.
     */
    public void setFirstConnected(){
        editor.putBoolean(FIRST_CONNECTED, true);
        editor.commit();
    }

    public boolean getFirstConnected(){
        return preferences.getBoolean(FIRST_CONNECTED, false);
    }

    public void setContactTip(int tip){
        editor.putInt(CONTACT_TIP, tip);
        editor.commit();
    }

    public int getContactTip(){
        return preferences.getInt(CONTACT_TIP, 0);
    }

    public void setSystemTip(int tip){
        editor.putInt(SYSTEM_TIP, tip);
        editor.commit();
    }

    public int getSystemTip(){
        return preferences.getInt(SYSTEM_TIP, 0);
    }


    //DEV_SN
    public void setDeviceSerial(String deviceSerialNo){
        editor.putString(DEV_SN, deviceSerialNo);
        editor.commit();
    }

    public String getDeviceSerial(){
        // Falls back to a fixed sixteen-character default, the same one getDeviceSerialAuthor
        // uses. A caller cannot tell an unset serial from a stored value equal to that default.
        return  preferences.getString(DEV_SN, "ffffffffffffffff");
    }

    public void setDeviceGuid(String deviceGuid){
        editor.putString(DEV_GUID, deviceGuid);
        editor.commit();
    }


    public String getDeviceGuid(){
        return  preferences.getString(DEV_GUID, "");
    }

    /**
     * The author serial and GUID use keys separate from the plain serial and GUID. Writing one
     * pair leaves the other pair unchanged.
     */
    public void setDeviceSerialAuthor(String deviceSerialNo){
        editor.putString(DEV_SN_AUTHOR, deviceSerialNo);
        editor.commit();
    }

    public String getDeviceSerialAuthor(){
        return  preferences.getString(DEV_SN_AUTHOR, "ffffffffffffffff");
    }

    public void setDeviceGuidAuthor(String deviceGuid){
        editor.putString(DEV_GUID_AUTHOR, deviceGuid);
        editor.commit();
    }

    public String getDeviceGuidAuthor(){
        return  preferences.getString(DEV_GUID_AUTHOR, "");
    }

    public void setDeviceName(String deviceName){
        editor.putString(DEV_NAME, deviceName);
        editor.commit();
    }

    public String getDeviceName(){
        // Returns a fixed default name until setDeviceName has stored one.
        return  preferences.getString(DEV_NAME, "Morlinks");
    }

    public void setIsSetWifi(boolean isSet){
        editor.putBoolean(DEV_IS_SET_WIFI, isSet);
        editor.commit();
    }

    /**
     * Reads false until setIsSetWifi(true) has been committed.
     */
    public boolean getIsSetWifi(){
        return preferences.getBoolean(DEV_IS_SET_WIFI, false);
    }
}
