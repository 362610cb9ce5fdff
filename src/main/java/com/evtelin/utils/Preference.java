/*
 * Keeps the app's login flags, cached server text, timing values and per-floor images in two
 * private Android SharedPreferences files, exposing each entry as a static getter/setter pair
 * keyed by a fixed string. Every accessor reopens the file through AppController.getInstance(), so
 * the application object must exist before any call. Android hands back one cached store per file
 * name, so a write is visible at once to the matching getter anywhere in the process. Almost every
 * entry lives in the file named by PREF_NAME; only the HID user data uses PREF_NAME_HID, and each
 * clear method empties exactly one of the two. Setters persist with commit(), which blocks the
 * calling thread until the disk write finishes, except the RSSI sensitivity setter, which uses
 * apply().
 */
package com.evtelin.utils;

import android.content.SharedPreferences;

import com.assaabloy.mobilekeys.api.ble.RssiSensitivity;
import com.evtelin.data.AppController;

import static android.content.Context.MODE_PRIVATE;

/**
 * Used to store information
 */
public class Preference {
    /**
     * Name of the main preferences file. Every fixed key below shares this one key space, except
     * the HID user data. So do the caller-chosen keys used for floor images and error flags.
     */
    private static final String PREF_NAME = "YOTA";
    /**
     * Separate file touched only by the HID user-data accessors and clearPreferencesHID, so
     * clearPreferences leaves its contents in place.
     */
    private static final String PREF_NAME_HID = "YOTA_HID";

    /**
     * Reads the "otp_head" boolean written by setUserLogin. It returns false on a fresh install or
     * after clearPreferences, because the key is then absent.
     */
    public static boolean isUserLogin() {
        SharedPreferences sharedPreferences = AppController.getInstance().getApplicationContext().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        return sharedPreferences.getBoolean("otp_head", false);
    }

    /**
     * Writes the flag with commit(), so the value is on disk before this returns; the same pattern
     * holds for the other setters in this class except the RSSI one.
     */
    public static void setUserLogin(boolean isLogin) {
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("otp_head", isLogin);
        editor.commit();
    }


    /**
     * Reads the key "is_hid_enabled", the same key setLogEnabled writes; false when it was never
     * stored.
     */
    public static boolean isLogEnabled() {
        SharedPreferences sharedPreferences = AppController.getInstance().getApplicationContext().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        return sharedPreferences.getBoolean("is_hid_enabled", false);
    }

    public static void setLogEnabled(boolean isEnabled) {
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("is_hid_enabled", isEnabled);
        editor.commit();
    }

    /**
     * Returns the stored building text exactly as saved, or "" when nothing was saved, so callers
     * must treat "" as no data rather than as content.
     */
    public static String getBuildingData() {
        SharedPreferences sharedPreferences = AppController.getInstance().getApplicationContext().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        return sharedPreferences.getString("building_data", "");
    }

    /**
     * Under Android's Editor contract, putString with a null value removes the key, so after
     * setBuildingData(null) the getter returns "" again; this holds for every string setter here.
     */
    public static void setBuildingData(String buildingData) {
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("building_data", buildingData);
        editor.commit();
    }

    /**
     * False until setAutoOn(true) has been committed, and false again after clearPreferences.
     */
    public static boolean isAutoOn() {
        SharedPreferences sharedPreferences = AppController.getInstance().getApplicationContext().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        return sharedPreferences.getBoolean("auto_on", false);
    }

    public static void setAutoOn(boolean on) {
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("auto_on", on);
        editor.commit();
    }

    /**
     * Reads the key spelled "user_verifed"; the getter and setUserVeried must keep that exact
     * spelling, or the getter will fall back to false.
     */
    public static boolean isUserVerified() {
        SharedPreferences sharedPreferences = AppController.getInstance().getApplicationContext().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        return sharedPreferences.getBoolean("user_verifed", false);
    }

    /**
     * Pairs with isUserVerified through the shared "user_verifed" key, despite the differing
     * method names.
     */
    public static void setUserVeried(boolean isUserVerified) {
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("user_verifed", isUserVerified);
        editor.commit();
    }

    /**
     * Reads "checkbox_denied", defaulting to false, so a denial is only remembered after
     * setCheckBoxDenied(true).
     */
    public static boolean getCheckBoxDeniedStatus() {
        SharedPreferences sharedPreferences = AppController.getInstance().getApplicationContext().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        return sharedPreferences.getBoolean("checkbox_denied", false);
    }

    public static void setCheckBoxDenied(boolean isChecked) {
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("checkbox_denied", isChecked);
        editor.commit();
    }

    /**
     * Reads the key "write_storage", which only setCheckBoxDeniedForStorage writes; it is separate
     * from the "checkbox_denied" flag above.
     */
    public static boolean getCheckBoxDeniedStatusForStorage() {
        SharedPreferences sharedPreferences = AppController.getInstance().getApplicationContext().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        return sharedPreferences.getBoolean("write_storage", false);
    }

    public static void setCheckBoxDeniedForStorage(boolean isChecked) {
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("write_storage", isChecked);
        editor.commit();
    }

    /**
     * Main-file user text under "user_data". It is independent of the HID copy, and clearing one
     * file never affects the other.
     */
    public static String getUserData() {
        SharedPreferences sharedPreferences = AppController.getInstance().getApplicationContext().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        return sharedPreferences.getString("user_data", "");
    }

    public static void setUserData(String userData) {
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("user_data", userData);
        editor.commit();
    }

    /**
     * Reads from the PREF_NAME_HID file, so this value survives clearPreferences and is erased
     * only by clearPreferencesHID.
     */
    public static String getUserDataHID() {
        SharedPreferences sharedPreferences = AppController.getInstance().getApplicationContext().getSharedPreferences(PREF_NAME_HID, MODE_PRIVATE);
        return sharedPreferences.getString("user_data_hid", "");
    }

    /**
     * Writes to the HID file with a key distinct from "user_data", so the two user-data entries
     * never overwrite each other even in a shared file.
     */
    public static void setUserDataHID(String userData) {
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences(PREF_NAME_HID, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("user_data_hid", userData);
        editor.commit();
    }

    /**
     * Reads "floor_id_set", the key written by setLastFloorId; "" means no floor has been chosen
     * yet.
     */
    public static String getLastFloorMapId() {
        SharedPreferences sharedPreferences = AppController.getInstance().getApplicationContext().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        return sharedPreferences.getString("floor_id_set", "");
    }

    public static void setLastFloorId(String floorId) {
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("floor_id_set", floorId);
        editor.commit();
    }

    public static String getSSIDInformations() {
        SharedPreferences sharedPreferences = AppController.getInstance().getApplicationContext().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        // Stored under its own "ssid_informations" key, apart from the "user_data" entry.
        return sharedPreferences.getString("ssid_informations", "");
    }

    /**
     * Independent of setSSID, which writes the separate "ssid" key; updating one never changes the
     * other.
     */
    public static void setSSIDInformations(String informtions) {
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("ssid_informations", informtions);
        editor.commit();
    }

    /**
     * Returns "" until setTokenUUID stores a value, and again after clearPreferences.
     */
    public static String getTokenUUID() {
        SharedPreferences sharedPreferences = AppController.getInstance().getApplicationContext().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        return sharedPreferences.getString("token_uuid", "");
    }

    public static void setTokenUUID(String uuid) {
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("token_uuid", uuid);
        editor.commit();
    }

    /**
     * The "floor_data" text is kept apart from the last floor id and from the per-floor images,
     * which are stored under the floor ids themselves.
     */
    public static String getFloorData() {
        SharedPreferences sharedPreferences = AppController.getInstance().getApplicationContext().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        return sharedPreferences.getString("floor_data", "");
    }

    public static void setFloorData(String floorData) {
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("floor_data", floorData);
        editor.commit();
    }

    /**
     * The "tracked" and "processed" entries are separate keys, so saving one list leaves the other
     * unchanged.
     */
    public static String getTrackedUsers() {
        SharedPreferences sharedPreferences = AppController.getInstance().getApplicationContext().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        return sharedPreferences.getString("tracked", "");
    }

    public static void setTrackedUsers(String trackedObject) {
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("tracked", trackedObject);
        editor.commit();
    }

    public static String getProcessedUsers() {
        SharedPreferences sharedPreferences = AppController.getInstance().getApplicationContext().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        return sharedPreferences.getString("processed", "");
    }

    public static void setProcessedUsers(String processedObject) {
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("processed", processedObject);
        editor.commit();
    }

    /**
     * The settings text and its time string (next pair) are written by separate calls; nothing
     * here keeps them in step, so one can be updated without the other.
     */
    public static String getSettings() {
        SharedPreferences sharedPreferences = AppController.getInstance().getApplicationContext().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        return sharedPreferences.getString("setting", "");
    }

    public static void setSettings(String setting) {
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("setting", setting);
        editor.commit();
    }

    /**
     * The time is held as a string, not a number, and is "" when never saved.
     */
    public static String getSettingsTime() {
        SharedPreferences sharedPreferences = AppController.getInstance().getApplicationContext().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        return sharedPreferences.getString("setting_time", "");
    }

    public static void setSettingsTime(String setting) {
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("setting_time", setting);
        editor.commit();
    }


    /**
     * Unlike the other string getters, the default is "30" rather than "", also as a string. On a
     * fresh install it returns "30". After setTrackedDictionaryTime(null) removes the key, it
     * returns "30" again, so callers parsing it always get a number-like default.
     */
    public static String getTrackedDictionaryTime() {
        SharedPreferences sharedPreferences = AppController.getInstance().getApplicationContext().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        return sharedPreferences.getString("tracked_dictionary", "30");
    }

    public static void setTrackedDictionaryTime(String time) {
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("tracked_dictionary", time);
        editor.commit();
    }

    /**
     * Returns the "chairsData" text or "" when absent.
     */
    public static String getChairsData() {
        SharedPreferences sharedPreferences = AppController.getInstance().getApplicationContext().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        return sharedPreferences.getString("chairsData", "");
    }

    public static void setChairsData(String chairsData) {
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("chairsData", chairsData);
        editor.commit();
    }

    /**
     * Returns the "objectsData" text or "" when absent.
     */
    public static String getObjectsData() {
        SharedPreferences sharedPreferences = AppController.getInstance().getApplicationContext().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        return sharedPreferences.getString("objectsData", "");
    }

    public static void setObjectsData(String objectData) {
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("objectsData", objectData);
        editor.commit();
    }

    /**
     * Returns the "room_data" text or "" when absent.
     */
    public static String getRoomData() {
        SharedPreferences sharedPreferences = AppController.getInstance().getApplicationContext().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        return sharedPreferences.getString("room_data", "");
    }

    public static void setRoomData(String roomData) {
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("room_data", roomData);
        editor.commit();
    }

    /**
     * Returns the "user_messages" text or "" when absent; each setUserMessages call replaces the
     * whole value rather than appending.
     */
    public static String getUserMessages() {
        SharedPreferences sharedPreferences = AppController.getInstance().getApplicationContext().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        return sharedPreferences.getString("user_messages", "");
    }

    public static void setUserMessages(String message) {
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("user_messages", message);
        editor.commit();
    }

    /**
     * Stored with putInt under "beacon_sending_data" and read back by getPeriodBeconSendingTIme.
     * No range check is applied, so zero or negative values are kept as given.
     */
    public static void setPeriodBeaconSending(int periodBeaconSending) {
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("beacon_sending_data", periodBeaconSending);
        editor.commit();
    }

    /**
     * Returns 10 when the key is unset, for example after clearPreferences.
     */
    public static int getPeriodBeconSendingTIme() {
        SharedPreferences sharedPreferences = AppController.getInstance().getApplicationContext().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        return sharedPreferences.getInt("beacon_sending_data", 10);
    }

    /**
     * Stores the raw int under "auto_refresh_time"; getAutoRefreshTime returns it unchanged.
     */
    public static void setAutoRefreshTime(int time) {
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("auto_refresh_time", time);
        editor.commit();
    }

    /**
     * Falls back to 10 when nothing was stored.
     */
    public static int getAutoRefreshTime() {
        SharedPreferences sharedPreferences = AppController.getInstance().getApplicationContext().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        return sharedPreferences.getInt("auto_refresh_time", 10);
    }


    /****
     * dpa_refresh_time
     */
    public static void setDPARefreshTime(int time) {
        // Stores the int as given, with no range check, for getDPARefreshTime to return unchanged.
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("dpa_refresh_time", time);
        editor.commit();
    }

    /**
     * Falls back to 1200 when the key is absent, so a cleared store still yields that value
     * instead of zero.
     */
    public static int getDPARefreshTime() {
        SharedPreferences sharedPreferences = AppController.getInstance().getApplicationContext().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        return sharedPreferences.getInt("dpa_refresh_time", 1200);
    }


    /**
     * Saved under "app_url"; getAPPURL returns "" until this has been called.
     */
    public static void setAPPURL(String appUrl) {
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("app_url", appUrl);
        editor.commit();
    }

    public static String getAPPURL() {
        SharedPreferences sharedPreferences = AppController.getInstance().getApplicationContext().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        return sharedPreferences.getString("app_url", "");
    }


    /**
     * Writes "ssid", separate from the "ssid_informations" entry.
     */
    public static void setSSID(String ssid) {
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("ssid", ssid);
        editor.commit();
    }

    public static String getSSID() {
        SharedPreferences sharedPreferences = AppController.getInstance().getApplicationContext().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        return sharedPreferences.getString("ssid", "");
    }


    /**
     * Saved under "invitation_code" and returned as "" once cleared.
     */
    public static void setInvitationCode(String code) {
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("invitation_code", code);
        editor.commit();
    }

    public static String getInvitationCode() {
        SharedPreferences sharedPreferences = AppController.getInstance().getApplicationContext().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        return sharedPreferences.getString("invitation_code", "");
    }

    /**
     * Pairs with isMasterPageVisit through "master_page_visit"; the flag reads false until this
     * stores true.
     */
    public static void setMasterPageVisit(boolean isVisit) {
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("master_page_visit", isVisit);
        editor.commit();
    }

    public static boolean isMasterPageVisit() {
        SharedPreferences sharedPreferences = AppController.getInstance().getApplicationContext().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        return sharedPreferences.getBoolean("master_page_visit", false);
    }


    /**
     * Replaces the whole "online_users" text on each call.
     */
    public static void setOnlineUsers(String users) {
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("online_users", users);
        editor.commit();
    }

    public static String getOnlineUsers() {
        SharedPreferences sharedPreferences = AppController.getInstance().getApplicationContext().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        return sharedPreferences.getString("online_users", "");
    }

    /**
     * The day count is stored as a string, and getNoOfDays returns "" when unset. Callers that
     * parse it must handle "" separately from a number.
     */
    public static void setNoOfDays(String days) {
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("no_days", days);
        editor.commit();
    }

    public static String getNoOfDays() {
        SharedPreferences sharedPreferences = AppController.getInstance().getApplicationContext().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        return sharedPreferences.getString("no_days", "");
    }

    /**
     * Writes "dpa_doc", the key getDPA reads back.
     */
    public static void setDPADoc(String url) {
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("dpa_doc", url);
        editor.commit();
    }

    public static String getDPA() {
        SharedPreferences sharedPreferences = AppController.getInstance().getApplicationContext().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        return sharedPreferences.getString("dpa_doc", "");
    }

    /**
     * Writes "mobile_key", the key getMobileKey reads back.
     */
    public static void setMobileKeys(String mobileKeys) {
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("mobile_key", mobileKeys);
        editor.commit();
    }

    public static String getMobileKey() {
        SharedPreferences sharedPreferences = AppController.getInstance().getApplicationContext().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        return sharedPreferences.getString("mobile_key", "");
    }

    /**
     * Writes "mobile_number_login", which getUserMobileNumber reads back.
     */
    public static void setUserMobileNumberLogin(String mobileNumber) {
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("mobile_number_login", mobileNumber);
        editor.commit();
    }

    public static String getUserMobileNumber() {
        SharedPreferences sharedPreferences = AppController.getInstance().getApplicationContext().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        return sharedPreferences.getString("mobile_number_login", "");
    }


    /**
     * The floor id itself is the key in the main file. An id equal to a fixed key such as
     * "setting" replaces that entry. An id equal to a boolean or int key makes that key's typed
     * getter throw ClassCastException. All cached images go with clearPreferences.
     */
    public static void setFloorBasedBitmap(String floorId, String base64) {
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(floorId, base64);
        editor.commit();
    }

    /**
     * Returns "" when no image has been cached for that floor id.
     */
    public static String getFloorBasedBitmap(String floorId) {
        SharedPreferences sharedPreferences = AppController.getInstance().getApplicationContext().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        return sharedPreferences.getString(floorId, "");
    }

    /**
     * Pairs with isDPAInstance through "instance_dpa"; the flag reads false until this stores
     * true.
     */
    public static void setDPAInstance(boolean isDPA) {
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("instance_dpa", isDPA);
        editor.commit();
    }

    public static boolean isDPAInstance() {
        SharedPreferences sharedPreferences = AppController.getInstance().getApplicationContext().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        return sharedPreferences.getBoolean("instance_dpa", false);
    }

    /**
     * The caller supplies the key, which shares the main file's key space. The value is stored as
     * a boolean, so reading the same key elsewhere with getString or getInt would throw
     * ClassCastException.
     */
    public static void setCommonErrorInstance(String keys, boolean isKey) {
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(keys, isKey);
        editor.commit();
    }

    /**
     * Any key never set reads as false, so an error counts as unrecorded until
     * setCommonErrorInstance(key, true) has been called.
     */
    public static boolean isCommonErrorInstance(String keys) {
        SharedPreferences sharedPreferences = AppController.getInstance().getApplicationContext().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        return sharedPreferences.getBoolean(keys, false);
    }

    /**
     * Pairs with isUserChanged through "is_user_changed"; the flag reads false until this stores
     * true.
     */
    public static void setUserChanged(boolean isChanged) {
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("is_user_changed", isChanged);
        editor.commit();
    }

    public static boolean isUserChanged() {
        SharedPreferences sharedPreferences = AppController.getInstance().getApplicationContext().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        return sharedPreferences.getBoolean("is_user_changed", false);
    }

    /**
     * Stores the count as given; nothing here increments it, so callers pass the full new value.
     */
    public static void setChatCount(int count) {
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("chat_count", count);
        editor.commit();
    }

    /**
     * Returns 0 when unset.
     */
    public static int getChatCount() {
        SharedPreferences sharedPreferences = AppController.getInstance().getApplicationContext().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        return sharedPreferences.getInt("chat_count", 0);
    }

    /**
     * Pairs with getAppStarted through "app_started"; reset to false by clearPreferences.
     */
    public static void setAppStarted(boolean isStarted) {
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("app_started", isStarted);
        editor.commit();
    }

    public static boolean getAppStarted() {
        SharedPreferences sharedPreferences = AppController.getInstance().getApplicationContext().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        return sharedPreferences.getBoolean("app_started", false);
    }

    /**
     * Pairs with isRemovingCache through "cache_removing", which reads false until stored true.
     */
    public static void setRemovingCache(boolean isStarted) {
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("cache_removing", isStarted);
        editor.commit();
    }

    public static boolean isRemovingCache() {
        SharedPreferences sharedPreferences = AppController.getInstance().getApplicationContext().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        return sharedPreferences.getBoolean("cache_removing", false);
    }

    /**
     * To clear all preferences
     */
    public static void clearPreferences() {
        // Empties only the main file, including the flags, cached text, per-floor images, error
        // flags and RSSI sensitivity. The int getters then return their defaults (10, 10, 1200, 0)
        // and the tracked dictionary time returns "30". The HID file is left untouched.
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Empties only the HID file. A full reset needs both this and clearPreferences.
     */
    public static void clearPreferencesHID() {
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences(PREF_NAME_HID, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * A null argument is replaced by NORMAL, so the stored name is never null. The enum constant's
     * name() is stored so that getHidRssiSensitivity can rebuild it with valueOf.
     */
    public static void setHidRssiSensitivity(RssiSensitivity rssiSensitivity) {
        if (rssiSensitivity == null) {
            rssiSensitivity = RssiSensitivity.NORMAL;
        }

        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("hid_rssi_sensitivity", rssiSensitivity.name());
        // apply() updates the in-memory store at once and writes to disk in the background. An
        // immediate getHidRssiSensitivity therefore sees the new value, and unlike the commit()
        // setters this call does not block.
        editor.apply();
    }

    /**
     * Reads the stored name, using NORMAL's name as the default, and converts it with valueOf, so
     * an unset key yields NORMAL.
     */
    public static RssiSensitivity getHidRssiSensitivity() {
        RssiSensitivity rssiSensitivity;
        try {
            SharedPreferences sharedPreferences = AppController.getInstance().getApplicationContext().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
            rssiSensitivity = RssiSensitivity.valueOf(sharedPreferences.getString("hid_rssi_sensitivity", RssiSensitivity.NORMAL.name()));
        } catch (Throwable t) {
            rssiSensitivity = RssiSensitivity.NORMAL;
        }
        return rssiSensitivity;
    }
}
