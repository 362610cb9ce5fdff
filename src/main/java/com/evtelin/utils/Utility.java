/*
 * Static helpers that the screens call directly, most of them sharing state only through
 * Preference and the app's folder tree. Error codes either open CommonErrorActivity once per code,
 * guarded by a Preference flag, or are only logged. Logs, zips and cached PNGs sit in subfolders
 * that getFolder resolves under external storage or the app's files directory, and only appendLog
 * and saveImage create those subfolders. JSON stored in Preference is read back with Gson, and a
 * failed read falls back to an empty list or null. Server times are parsed and formatted in one
 * pattern and one fixed time zone, and meeting overlaps are judged on a 15-minute grid.
 */
package com.evtelin.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.evtelin.activity.CommonErrorActivity;
import com.evtelin.apiTraking.RestApiHitResult;
import com.evtelin.data.AppController;
import com.evtelin.server_request.CheckUsersResponse;
import com.evtelin.server_request.FloorResponseData;
import com.evtelin.server_request.ProcessedUserResponse;
import com.evtelin.server_request.ProcessedUserResponseData;
import com.evtelin.server_request.ReservedRoomResponseData;
import com.evtelin.server_request.ReservedRoomResponseDataAppointments;
import com.evtelin.server_request.SettingResponse;
import com.evtelin.server_request.UserMessagesData;
import com.evtelin.server_request.WorkPlaceResponseData;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import example.enuke.timeintervalchooser.OnDateSetListener;
import example.enuke.timeintervalchooser.OnDialogLoadInterface;
import example.enuke.timeintervalchooser.view.FullPageBottomTimeChooser;

/**
 * Helpers shared by the whole app: toasts, connectivity, the log files and image caches under the
 * app's folder (Constants.FOLDER_NAME_TEMP_ROOT), error screens, floor lookups and the date
 * formats the screens exchange.
 */
public class Utility {

    private static final String TAG = "Utility";
    /**
     * Format of every date-time the server sends and receives.
     */
    private static final String SERVER_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS Z";
    /**
     * Zone used for log stamps, getStringFromDate, toFromDate and serverDateFormat, so these times
     * do not follow the device's own zone.
     */
    private static final String SERVER_TIME_ZONE = "Europe/Moscow";
    /**
     * Orders messages by creation time, "yyyy-MM-dd HH:mm:ss.SSS Z" with offsets honoured, so
     * "+0300" and "+0000" stamps compare as instants. A time that is missing or fails to parse
     * sorts first.
     */
    public static final Comparator<UserMessagesData> MESSAGES_BY_CREATION_TIME = new Comparator<UserMessagesData>() {
        // Long.compare is used rather than subtracting, because subtracting Long.MIN_VALUE, the
        // value for a missing time, would overflow and reverse the order.
        @Override
        public int compare(UserMessagesData o1, UserMessagesData o2) {
            return Long.compare(creationTime(o1), creationTime(o2));
        }
    };

    /**
     * Builds a new SimpleDateFormat on every call, in the default locale and zone; the "Z" offset
     * in the text fixes the instant, so the zone does not change the result.
     */
    private static long creationTime(UserMessagesData message) {
        // Long.MIN_VALUE is the smallest long, so messages with no time always sort before those
        // with one.
        if (message.getDateTimeCreated() == null) return Long.MIN_VALUE;
        try {
            // The pattern requires the offset, so a stamp without it, such as one ending at the
            // milliseconds, throws ParseException and is treated as missing.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z").parse(message.getDateTimeCreated()).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return Long.MIN_VALUE;
        }
    }

    /**
     * 15 × 60 × 1000 = 900000 ms; getDateRounded15Minutes uses it to step to quarter hours.
     */
    private static final long QUARTER_MILLIS = 15 * 60 * 1000;
    /**
     * The error codes CommonErrorActivity shows a screen for.
     */
    private static final List<String> COMMON_ERROR_CODES = Arrays.asList(Constants.ERROR_NO_INTERNET,
            Constants.ERROR_TOKEN_BLOCKED_HARD, Constants.ERROR_WRONG_DPA_VERSION, Constants.ERROR_WRONG_WIFI_SSID,
            Constants.ERROR_LABEL_IS_BLOCKED, Constants.ERROR_LABEL_IS_NOT_EXISTS, "master_type");

    /**
     * Every member but showTimeChooserDialog is static; that one method needs an instance.
     */
    public Utility() {
    }

    // ------------------------------------------------------------------ messages and errors

    public static void showToast(Context context, String message) {
        // A null context or message does nothing, so callers may pass values that were never set.
        if (context == null || message == null) {
            return;
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The codes CommonErrorActivity handles open it with the code as its "type", once: the
     * screen's flag (Preference.setCommonErrorInstance) stays set until that screen clears it.
     * Any other code is only logged; the callers show such messages themselves. A token that is
     * not the user's master device (5006) opens the "master_type" screen until it has been visited.
     */
    public static void actionOnError(Context context, String errorCode, String message) {
        // With no context the error is dropped entirely; it is not even logged.
        if (context == null) {
            return;
        }
        // Only while the master page has not been visited is 5006 rewritten; after that, the
        // original code goes on to the list check unchanged.
        if (Constants.ERROR_TOKEN_NOT_MASTER.equals(errorCode) && !Preference.isMasterPageVisit()) {
            errorCode = "master_type";
        }
        if (errorCode != null && COMMON_ERROR_CODES.contains(errorCode)) {
            // The flag stops several failing requests with the same code from stacking the same
            // error screen. The code opens again only after CommonErrorActivity resets its flag.
            if (!Preference.isCommonErrorInstance(errorCode)) {
                Preference.setCommonErrorInstance(errorCode, true);
                Intent intent = new Intent(context, CommonErrorActivity.class);
                intent.putExtra(Constants.ERROR_TYPE, errorCode);
                // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that
                // is not an Activity, such as a service or the application.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        } else {
            // Codes not in the list, and a null code, reach Logcat at warn level and nothing else.
            Log.w(TAG, "error " + errorCode + ": " + message);
        }
    }

    public static RestApiHitResult getRestApiHitResultObject(String restServiceName) {
        // Stamped with the current time and the flag set to false.
        return new RestApiHitResult(new Date(), restServiceName, false);
    }

    /**
     * Sets the language of the context's resources and the default locale (which date formats and
     * day names use).
     */
    public static void changeLang(String lang, Context context) {
        Locale locale = new Locale(lang);
        // The new default also applies to every later format built with Locale.getDefault(), such
        // as getStringFromDate and the "dd MMMM yyyy" text of
        // setCurrentDateIfGreaterThanPassedDate.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    // ------------------------------------------------------------------ connectivity

    public static boolean isInternetConnected(Context context) {
        NetworkInfo networkInfo = getActiveNetwork(context);
        // A null context or a missing ConnectivityManager gives a null network, which counts as
        // not connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isInternetConnectedWifi(Context context) {
        NetworkInfo networkInfo = getActiveNetwork(context);
        // Mobile data or Ethernet returns false even when connected.
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Connected by Wi-Fi and, when the settings name the office access points (wifiPoint1SSID,
     * wifiPoint2SSID), connected to one of them.
     */
    public static boolean isInternetConnectedWifiWithRoles(Context context) {
        // Not being on Wi-Fi fails the check whatever the settings say.
        if (!isInternetConnectedWifi(context)) {
            return false;
        }
        SettingResponse settings = null;
        try {
            // A parse failure is written to the common log and is then treated as having no
            // settings.
            settings = new GsonBuilder().create().fromJson(Preference.getSettings(), SettingResponse.class);
        } catch (Exception e) {
            saveCommonLog(e);
        }
        // With no settings stored, any Wi-Fi network is accepted.
        if (settings == null) {
            return true;
        }
        List<String> officePoints = new ArrayList<>();
        // Names are trimmed, and blank ones are skipped, so a setting of "  " adds no restriction.
        if (settings.getWifiPoint1SSID() != null && !settings.getWifiPoint1SSID().trim().isEmpty()) {
            officePoints.add(settings.getWifiPoint1SSID().trim());
        }
        if (settings.getWifiPoint2SSID() != null && !settings.getWifiPoint2SSID().trim().isEmpty()) {
            officePoints.add(settings.getWifiPoint2SSID().trim());
        }
        // The match is exact and case-sensitive. With points "Office" and "Guest", an SSID of
        // "Office" passes and "office" fails; with no points named, any Wi-Fi passes.
        return officePoints.isEmpty() || officePoints.contains(getCurrentWifiSSID(context));
    }

    /**
     * The SSID of the Wi-Fi network the device is on, without quotes; "" when there is none.
     */
    public static String getCurrentWifiSSID(Context context) {
        try {
            // The service is taken from the application context, so no Activity is held by the
            // WifiManager.
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                return "";
            }
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo == null || wifiInfo.getSSID() == null) {
                return "";
            }
            String ssid = wifiInfo.getSSID();
            // Android returns a named SSID wrapped in double quotes; for example, "\"Office\""
            // becomes Office. The length check keeps a lone quote from being cut.
            if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
            // Android reports "<unknown ssid>" when the name cannot be read. It is mapped to "",
            // which matches no configured point.
            if (ssid.equalsIgnoreCase("<unknown ssid>")) {
                return "";
            }
            return ssid;
        } catch (Exception e) {
            saveCommonLog(e);
            return "";
        }
    }

    /**
     * The SSID list that AppController keeps as JSON under "ssid".
     */
    public static ArrayList<String> getSSIDFromPreference(String json) {
        ArrayList<String> ssids = null;
        try {
            // The anonymous TypeToken subclass carries the generic type ArrayList<String> through
            // to Gson.
            ssids = new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {
            }.getType());
        } catch (Exception e) {
            saveCommonLog(e);
        }
        // The result is never null, so callers can iterate without checking.
        return ssids != null ? ssids : new ArrayList<String>();
    }

    public static boolean isPermissionGranted(Context context, String[] permissions) {
        // Every permission must be granted. An empty array returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True unless one of the app's processes is in the foreground.
     */
    public static boolean isAppIsInBackground(Context context) {
        // If the service or the process list is unavailable, the app is reported as in the
        // background.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return true;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // A process counts only at IMPORTANCE_FOREGROUND and only when its package list
            // includes this app's package.
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && process.pkgList != null) {
                for (String packageName : process.pkgList) {
                    if (packageName.equals(context.getPackageName())) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
    }

    // ------------------------------------------------------------------ log files

    public static String getFileLogsApi() {
        // These path getters do not create folders. appendLog creates the logs folder, but nothing
        // here creates the zip folder.
        return new File(getFolder(Constants.FOLDER_NAME_LOGS), Constants.FILE_NAME_LOGS_API).getAbsolutePath();
    }

    public static String getFileLogsHid() {
        return new File(getFolder(Constants.FOLDER_NAME_LOGS), Constants.FILE_NAME_LOGS_HID).getAbsolutePath();
    }

    public static String getFileLogsCommon() {
        return new File(getFolder(Constants.FOLDER_NAME_LOGS), Constants.FILE_NAME_LOGS_COMMON).getAbsolutePath();
    }

    public static String getFolderZip() {
        return getFolder(Constants.FOLDER_NAME_ZIP).getAbsolutePath();
    }

    public static String getFileZipLogs() {
        return new File(getFolder(Constants.FOLDER_NAME_ZIP), Constants.FILE_NAME_LOGS_ZIP).getAbsolutePath();
    }

    public static void saveHIDLogs(String tag, String message) {
        // Stored as "tag: message" after the time stamp.
        appendLog(Constants.FILE_NAME_LOGS_HID, tag + ": " + message);
    }

    public static void saveAPILog(String message) {
        appendLog(Constants.FILE_NAME_LOGS_API, message);
    }

    public static void saveCommonLog(Exception exception) {
        // The whole stack trace, including causes, is written as one multi-line entry.
        appendLog(Constants.FILE_NAME_LOGS_COMMON, Log.getStackTraceString(exception));
    }

    /**
     * Appends a time-stamped line to a log file while logging is switched on in the settings.
     * Logging never throws into its caller.
     */
    private static synchronized void appendLog(String fileName, String line) {
        // The method is synchronized on the class, so appends from different threads do not
        // interleave. Every failure, including one reading Preference, ends in Logcat.
        try {
            // The setting is read on each call, so switching logging off takes effect at once.
            if (!Preference.isLogEnabled()) {
                return;
            }
            File folder = getFolder(Constants.FOLDER_NAME_LOGS);
            // If the folder cannot be made, the line is dropped without notice.
            if (!folder.exists() && !folder.mkdirs()) {
                return;
            }
            // The stamp uses the server pattern in the server zone, with its offset, so entries
            // line up with server times.
            SimpleDateFormat format = new SimpleDateFormat(SERVER_DATE_TIME_FORMAT, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone(SERVER_TIME_ZONE));
            // The second argument, true, opens the file for appending, so earlier entries stay.
            java.io.FileWriter writer = new java.io.FileWriter(new File(folder, fileName), true);
            try {
                writer.append(format.format(new Date())).append(' ').append(line).append('\n');
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            // Failures go only to Logcat, because writing them to the file could fail again in the
            // same way.
            Log.e(TAG, "log not written", e);
        }
    }

    /**
     * A folder under the app's folder: on external storage when it is mounted, else in the
     * app's own files.
     */
    private static File getFolder(String name) {
        File base;
        // Each call checks again, so a path can move between external storage and internal files
        // if the storage state changes between calls.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            base = Environment.getExternalStorageDirectory();
        } else {
            base = AppController.getInstance().getFilesDir();
        }
        // The result is base/FOLDER_NAME_TEMP_ROOT/name; nothing is created here.
        return new File(new File(base, Constants.FOLDER_NAME_TEMP_ROOT), name);
    }

    // ------------------------------------------------------------------ image caches

    /**
     * Writes the floor map and stores its path under the floor id, where the map screen and
     * FetchingFloorData look for it.
     */
    public static void saveImageFloorMap(Bitmap bitmap, String floorId) {
        String path = saveImage(bitmap, Constants.TYPE_FLOOR + floorId);
        // The path is stored only when the PNG was written, so a failed save leaves any earlier
        // path in place.
        if (path != null) {
            Preference.setFloorBasedBitmap(floorId, path);
        }
    }

    public static void saveImageCustomObject(Bitmap bitmap, String objectId, String selected) {
        // For objectId "7" and selected "1", the name is TYPE_OBJECT followed by "7_1"; a null
        // selected leaves out the suffix.
        saveImage(bitmap, Constants.TYPE_OBJECT + objectId + (selected != null ? "_" + selected : ""));
    }

    /**
     * Returns the path of the written icon, or null when there is nothing to write.
     */
    public static String saveImageWorkplace(Bitmap bitmap, String mapId, String uniqueCode, String status) {
        return saveImage(bitmap, Constants.TYPE_CHAIR + mapId + "_" + uniqueCode + "_" + status);
    }

    public static void saveUserImage(Bitmap bitmap, String url) {
        // The file is named from the URL's MD5, so any URL gives a valid, fixed-length name.
        saveImage(bitmap, userImageName(url));
    }

    /**
     * The avatar saved for this URL, or null.
     */
    public static Bitmap getImageByUrl(String url) {
        // No sanitising is needed here, because userImageName yields only letters, digits and "_",
        // which saveImage leaves unchanged.
        File file = new File(getFolder(Constants.FOLDER_NAME_IMAGES), userImageName(url) + ".png");
        // decodeFile returns null for a file it cannot decode, so null can also mean a damaged
        // file.
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    public static void deleteImageFiles() {
        File folder = getFolder(Constants.FOLDER_NAME_IMAGES);
        // Only direct files are listed; listFiles returns null when the folder is missing.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.delete()) {
                    Log.e(TAG, "Unable to delete " + file.getAbsolutePath());
                }
            }
        }
    }

    private static String saveImage(Bitmap bitmap, String name) {
        // A null bitmap writes nothing and returns null.
        if (bitmap == null) {
            return null;
        }
        File folder = getFolder(Constants.FOLDER_NAME_IMAGES);
        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }
        // Any character other than letters, digits, ".", "_" and "-" becomes "_"; for example, "a
        // b/c" becomes "a_b_c", so ids cannot reach other folders.
        File file = new File(folder, name.replaceAll("[^A-Za-z0-9._-]", "_") + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                // PNG is lossless, and Android ignores the quality value of 100 for this format.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                // The stream is closed in finally even if compress throws.
                out.close();
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            saveCommonLog(e);
            return null;
        }
    }

    private static String userImageName(String url) {
        try {
            // String.valueOf turns a null URL into "null", so even null gets a fixed name.
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(url).getBytes("UTF-8"));
            // BigInteger(1, …) makes the digest positive, and %032x pads it with zeros to 32 hex
            // digits.
            return "avatar_" + String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            // If MD5 or UTF-8 is unavailable, the fallback is the hex of the string's hashCode.
            return "avatar_" + Integer.toHexString(String.valueOf(url).hashCode());
        }
    }

    public static Bitmap getCircularBitmap(Bitmap bitmap) {
        // Crops the largest centred square; for example, a 200×100 image gives size 100, left 50
        // and top 0.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The filled circle is drawn first as a mask.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // SRC_IN keeps the source pixels only where the circle is already opaque, so the corners
        // stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }

    // ------------------------------------------------------------------ stored data lookups

    /**
     * The floors stored by FetchingFloorData; empty when none are stored.
     */
    public static ArrayList<FloorResponseData> getFloorMapArrayFromJSON() {
        ArrayList<FloorResponseData> floors = null;
        try {
            // Gson returns null for missing JSON; the line below turns that into an empty list.
            floors = new Gson().fromJson(Preference.getFloorData(), new TypeToken<ArrayList<FloorResponseData>>() {
            }.getType());
        } catch (Exception e) {
            saveCommonLog(e);
        }
        return floors != null ? floors : new ArrayList<FloorResponseData>();
    }

    public static FloorResponseData getFloorMapFromArray(String id, ArrayList<FloorResponseData> floors) {
        if (id == null || floors == null) {
            return null;
        }
        for (FloorResponseData floor : floors) {
            // Both sides are compared as text, and the id is trimmed; for example, " 3" finds the
            // floor whose id prints as "3". The first match wins.
            if (String.valueOf(floor.getId()).equals(id.trim())) {
                return floor;
            }
        }
        return null;
    }

    public static FloorResponseData getFloorMapFromId(String id) {
        // Parses the stored JSON on every call; for many lookups, parse once with
        // getFloorMapArrayFromJSON.
        return getFloorMapFromArray(id, getFloorMapArrayFromJSON());
    }

    /**
     * The position of one user among the processed (online) users, or null.
     */
    public static ProcessedUserResponseData getFloorResponse(String userId, ProcessedUserResponse processedUsers) {
        if (userId == null || processedUsers == null || processedUsers.getProcessedTrackingLabels() == null) {
            return null;
        }
        for (ProcessedUserResponseData data : processedUsers.getProcessedTrackingLabels()) {
            // Ids are compared ignoring case, and the first match is returned.
            if (userId.equalsIgnoreCase(data.getId())) {
                return data;
            }
        }
        return null;
    }

    public static CheckUsersResponse getUserFromList(String id, ArrayList<CheckUsersResponse> users) {
        if (id == null || users == null) {
            return null;
        }
        for (CheckUsersResponse user : users) {
            // Ids are compared ignoring case; a null id in a list entry simply does not match.
            if (id.equalsIgnoreCase(user.getId())) {
                return user;
            }
        }
        return null;
    }

    public static WorkPlaceResponseData getReserveChairByID(ArrayList<WorkPlaceResponseData> chairs, int id) {
        if (chairs == null) {
            return null;
        }
        for (WorkPlaceResponseData chair : chairs) {
            // Returns the first chair whose id equals id.
            if (chair.getId() == id) {
                return chair;
            }
        }
        return null;
    }

    /**
     * Copies the room's appointments into the type the meeting screens use; null stays null.
     */
    public static ArrayList<ReservedRoomResponseData> changeMeetingToUser(ArrayList<ReservedRoomResponseDataAppointments> appointments) {
        // A null list returns null, and an empty list returns an empty list.
        if (appointments == null) {
            return null;
        }
        ArrayList<ReservedRoomResponseData> meetings = new ArrayList<>();
        for (ReservedRoomResponseDataAppointments appointment : appointments) {
            // Only the seven appointment fields are copied into each new object; every other field
            // keeps its default.
            ReservedRoomResponseData meeting = new ReservedRoomResponseData();
            meeting.setAppointmentDateFrom(appointment.getAppointmentDateFrom());
            meeting.setAppointmentDateTo(appointment.getAppointmentDateTo());
            meeting.setAppointmentSubject(appointment.getAppointmentSubject());
            meeting.setAppointmentEwsId(appointment.getAppointmentEwsId());
            meeting.setAppointmentOrganizerMail(appointment.getAppointmentOrganizerMail());
            meeting.setAppointmentLocationString(appointment.getAppointmentLocationString());
            meeting.setAppointmentLocationArray(appointment.getAppointmentLocationArray());
            meetings.add(meeting);
        }
        return meetings;
    }

    // ------------------------------------------------------------------ sizes and text

    public static int dpToPx(Context context, int dp) {
        // Scales by density and rounds; for example, at density 2.0, 16 dp gives 32 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static float convertDpToPixel(Context context, float dp) {
        // Scales by densityDpi/160 without rounding; for example, at 480 dpi the factor is 3.0, so
        // 10 dp gives 30.0.
        return dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    /**
     * The height the content shows in the sheet below its toolbar: the content's height (with its
     * vertical margins when asked), at most what the sheet leaves under the toolbar.
     */
    public static float calculateHeight(View content, View toolbar, View sheet, boolean withMargins) {
        float height = content.getHeight();
        // Margins are added only when the layout params carry them.
        if (withMargins && content.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) content.getLayoutParams();
            height += params.topMargin + params.bottomMargin;
        }
        float room = sheet.getHeight() - toolbar.getHeight();
        // When the room is 0 or less, as before layout, no cap applies. For example, content 800,
        // sheet 1000 and toolbar 300 give a room of 700, so the result is 700.
        if (room > 0 && height > room) {
            height = room;
        }
        return height;
    }

    public static String capitalizeString(String text) {
        // Null and "" are returned as they are.
        if (text == null || text.isEmpty()) {
            return text;
        }
        // Only the first character is upper-cased, in the default locale; the rest is unchanged.
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /**
     * Distance in metres estimated from the signal strength and the beacon's calibrated power at
     * one metre; -1 when there is no signal.
     */
    public static double calculateAccuracy(int txPower, double rssi) {
        // A zero reading or zero calibration returns -1, not a distance.
        if (rssi == 0 || txPower == 0) {
            return -1.0;
        }
        // Both values are normally negative dBm, so the ratio is positive. For rssi -59 and
        // txPower -59 the ratio is 1 and the result is 0.89976 + 0.111 ≈ 1.01 m; for rssi -50 the
        // ratio is ≈0.847 and the result is 0.847^10 ≈ 0.19 m.
        double ratio = rssi / txPower;
        if (ratio < 1.0) {
            return Math.pow(ratio, 10);
        }
        return 0.89976 * Math.pow(ratio, 7.7095) + 0.111;
    }

    // ------------------------------------------------------------------ dates

    public static Date getDateFromString(String text, SimpleDateFormat format) {
        try {
            // Parsing uses whatever zone and locale the given format carries.
            return format.parse(text);
        } catch (Exception e) {
            Log.e(TAG, "unparsable date " + text);
            // A null or unparsable text yields the current time instead of throwing.
            return new Date();
        }
    }

    /**
     * Formats in the server's time zone, where the meeting slots are laid out.
     */
    public static String getStringFromDate(Date date, String pattern) {
        // The default locale supplies month and day names, so changeLang affects the output.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone(SERVER_TIME_ZONE));
        return format.format(date);
    }

    /**
     * Moves a time to the 15-minute grid: down for a start (roundDown true), up for an end.
     */
    public static Date getDateRounded15Minutes(Date date, boolean roundDown) {
        long time = date.getTime();
        // The grid is counted on epoch milliseconds; it matches local quarter hours in any zone
        // whose offset is a whole number of quarters. For example, 10:07 has a rest of 7 minutes,
        // so it rounds down to 10:00 and up to 10:15, while 10:15 stays as it is.
        long rest = time % QUARTER_MILLIS;
        if (rest == 0) {
            return new Date(time);
        }
        return new Date(roundDown ? time - rest : time - rest + QUARTER_MILLIS);
    }

    /**
     * How many of the appointments share a quarter-hour slot with this one (itself included), so
     * the slot can be split into that many columns.
     */
    public static int countSameMeetingSlot(ReservedRoomResponseData meeting, ArrayList<ReservedRoomResponseData> meetings) {
        SimpleDateFormat format = serverDateFormat();
        int count = 0;
        try {
            // If this meeting cannot be parsed, no others are counted, and the result falls back
            // to 1.
            long start = getDateRounded15Minutes(format.parse(meeting.getAppointmentDateFrom()), true).getTime();
            long end = getDateRounded15Minutes(format.parse(meeting.getAppointmentDateTo()), false).getTime();
            for (ReservedRoomResponseData other : meetings) {
                try {
                    long otherStart = getDateRounded15Minutes(format.parse(other.getAppointmentDateFrom()), true).getTime();
                    long otherEnd = getDateRounded15Minutes(format.parse(other.getAppointmentDateTo()), false).getTime();
                    // Slots are half-open, so one ending at 10:15 and another starting at 10:15 do
                    // not share a slot. For example, 10:00–10:30 and 10:20–11:00 (rounded to
                    // 10:15–11:00) overlap, giving a count of 2.
                    if (other == meeting || (otherStart < end && start < otherEnd)) {
                        count++;
                    }
                } catch (ParseException e) {
                    Log.e(TAG, "unparsable appointment " + other.getAppointmentDateFrom());
                }
            }
        } catch (ParseException e) {
            Log.e(TAG, "unparsable appointment " + meeting.getAppointmentDateFrom());
        }
        // The result is never below 1, so callers can divide by it.
        return Math.max(count, 1);
    }

    /**
     * The appointment's time as "HH:mm-HH:mm" in the server's time zone.
     */
    public static String toFromDate(ReservedRoomResponseData meeting) {
        SimpleDateFormat format = serverDateFormat();
        SimpleDateFormat hours = new SimpleDateFormat("HH:mm", Locale.US);
        hours.setTimeZone(TimeZone.getTimeZone(SERVER_TIME_ZONE));
        // Any failure, including a null time, gives "".
        try {
            return hours.format(format.parse(meeting.getAppointmentDateFrom())) + "-"
                    + hours.format(format.parse(meeting.getAppointmentDateTo()));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The Monday of the week of a "yyyy-MM-dd" date, as "yyyy-MM-dd".
     */
    public static String getMondayOfCurrentWeek(String date) {
        // A date that cannot be parsed leaves the calendar at the current moment, so the current
        // week is used.
        Calendar calendar = parseDay(date);
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, and (d + 5) % 7 gives the days since
        // Monday. Monday (2) gives 0, Wednesday (4) gives 2, and Sunday (1) gives 6.
        calendar.add(Calendar.DATE, -((calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        return dayFormat().format(calendar.getTime());
    }

    /**
     * The Sunday of the week of a "yyyy-MM-dd" date, as "yyyy-MM-dd".
     */
    public static String getSundayOfCurrentWeek(String date) {
        Calendar calendar = parseDay(date);
        // This adds 6 minus the days since Monday: a Monday moves forward 6 days, and a Sunday
        // stays where it is.
        calendar.add(Calendar.DATE, 6 - ((calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        return dayFormat().format(calendar.getTime());
    }

    /**
     * The later of today and the given "yyyy-MM-dd" date (today when it is missing), as
     * "dd MMMM yyyy" in the default locale, the format the date chooser parses.
     */
    public static String setCurrentDateIfGreaterThanPassedDate(String date) {
        // Today at 00:00 in the default zone, so a passed date at midnight counts as today.
        Calendar today = startOfDay(new Date());
        Date result = today.getTime();
        if (date != null) {
            try {
                Date passed = dayFormat().parse(date);
                // A past or unparsable date leaves today, and a date equal to today is kept.
                if (!passed.before(result)) {
                    result = passed;
                }
            } catch (ParseException e) {
                Log.e(TAG, "unparsable date " + date);
            }
        }
        return new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault()).format(result);
    }

    /**
     * True when the day can still be chosen: it is today or later.
     */
    public static boolean isDateBefore(Date date) {
        // Both sides are cut to the start of the day, so any time today returns true.
        return !startOfDay(date).before(startOfDay(new Date()));
    }

    private static Calendar parseDay(String date) {
        // The calendar uses the default zone; on failure it keeps the current time.
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(dayFormat().parse(date));
        } catch (Exception e) {
            Log.e(TAG, "unparsable date " + date);
        }
        return calendar;
    }

    private static Calendar startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private static SimpleDateFormat dayFormat() {
        // A new instance is made on each call, because SimpleDateFormat keeps mutable state.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    }

    private static SimpleDateFormat serverDateFormat() {
        SimpleDateFormat format = new SimpleDateFormat(SERVER_DATE_TIME_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone(SERVER_TIME_ZONE));
        return format;
    }

    // ------------------------------------------------------------------ dialogs

    /**
     * Shows the from/to time chooser over the bookable hours of the settings
     * (ewsAppointmentCreationHoursRangeMin..Max, in quarter hours, at most
     * maxRoomBookDurationMinutes long) with fromTime and toTime ("HH:mm") selected.
     */
    public void showTimeChooserDialog(final FullPageBottomTimeChooser dialog, FragmentActivity activity, OnDateSetListener listener,
                                      final String fromTime, final String toTime) {
        // The hour and duration settings are stored as strings and are parsed here.
        SettingResponse settings = new GsonBuilder().create().fromJson(Preference.getSettings(), SettingResponse.class);
        final int minHour = Integer.parseInt(settings.getEwsAppointmentCreationHoursRangeMin());
        final int maxHour = Integer.parseInt(settings.getEwsAppointmentCreationHoursRangeMax());
        // The range is at least 1 hour. For example, min 8 and max 20 give 12.
        final int hours = Math.max(maxHour - minHour, 1);
        // Minutes are rounded up to whole hours, kept between 1 and the range. For example, 90
        // gives (90 + 59) / 60 = 2, and 0 gives 1.
        final int maxDurationHours = Math.min(Math.max((Integer.parseInt(settings.getMaxRoomBookDurationMinutes()) + 59) / 60, 1), hours);

        dialog.datesetListener = listener;
        // The dialog is set up only when it calls onLoad, so the listeners must be assigned before
        // show.
        dialog.listener = new OnDialogLoadInterface() {
            @Override
            public void onLoad() {
                // Today at minHour:00.00 is the first choosable time.
                Calendar start = Calendar.getInstance();
                start.set(Calendar.HOUR_OF_DAY, minHour);
                start.set(Calendar.MINUTE, 0);
                start.set(Calendar.SECOND, 0);
                start.set(Calendar.MILLISECOND, 0);
                dialog.setMaxTimeDuration(maxDurationHours);
                // Offers `hours` hours from the start in 15-minute steps.
                dialog.setTimeRange(start.getTime(), hours, 15);
                dialog.setTime(fromTime, toTime, String.valueOf(minHour), String.valueOf(maxHour));
            }
        };
        dialog.show(activity.getSupportFragmentManager(), "time_chooser");
    }
}
