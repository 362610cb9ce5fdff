/*
 * Collects the app's shared constants in one class. These include relative REST endpoint paths
 * starting with rest/, local key names, JSON field names read from server responses, server error
 * codes in both int and string form, folder and file names for logs, images and zips, and assorted
 * timing and request codes. Every member is static, so callers read them as Constants.NAME without
 * creating an instance. Nearly all are final; DEFAULT_URL and IS_WEEK_SELECTED are not, so they
 * act as process-wide mutable state.
 */
package com.evtelin.utils;

/**
 * this class hold different app constants
 */
public class Constants {
    /**
     * Base server address that ends in a slash, so a relative path such as rest/getSettings can be
     * appended directly without adding a separator. Unlike the other strings here it is not final,
     * so any code can reassign it, and every later reader sees the new value.
     */
    public static String DEFAULT_URL = "https://smartoffice.example/";
    // api call names
    public static final String AUTO_ON = "auto_on";
    /**
     * Entries beginning with rest/ are relative endpoint paths with no leading slash. Mixed among
     * them are plain names such as auto_on, mobile_key, setting and floor_id_set, which are not
     * paths and must not be appended to a base URL.
     */
    public static final String GET_RESERVED_WORKPLACE_DICTIONARY = "rest/getWorkplacesReserved";
    public static final String CUSTOM_OBJECT_DICTIONARY_DATA = "rest/getCustomObjectsDictionaryData";
    public static final String GET_WORKPLACE_DICTIONARY = "rest/getWorkplacesDictionaryData";
    public static final String ASSIGN_DPA = "rest/assignDPA";
    public static final String REQUEST_OTP = "rest/getSMSUserCode";
    public static final String RESERVED_EWS_ROOM_DICTIONARY_DATA = "rest/getEwsRoomAppointments";
    public static final String FLOOR = "rest/getFloorMapsDictionaryData";
    public static final String TRACKED_USERS = "rest/getLabelsDictionaryData";
    public static final String PROCESSED_USERS = "rest/getProcessedLabelsData";
    public static final String SETTINGS = "rest/getSettings";
    public static final String CHECK_SMS = "rest/checkSMSUserCode";
    public static final String MOBILE_KEY = "mobile_key";
    public static final String OTP_HIT = "otp_head";
    public static final String BEACONS_DATA = "rest/putBeaconData";
    public static final String BOOK_ROOM = "rest/putEwsAppointment";
    public static final String CANCEL_ROOM = "rest/cancelEwsAppointment";
    public static final String CANCEL_WORKPLACE = "rest/cancelWorkplaceReserve";
    public static final String SET_WORKPLACE = "rest/setWorkplaceReservedState";
    public static final String SEND_OBTEBEX_DATA = "rest/putObtebexData";
    public static final String FIND_EWS_FREE_ROOMS = "rest/findEwsFreeRooms";
    public static final String ROOM_DICTIONARY_DATA = "rest/getRoomsDictionaryData";
    public static final String BUILDING_DATA = "building_data";
    public static final String CUSTOM_OBJECTS = "custom_objects";
    public static final String FLOOR_ID_SET = "floor_id_set";
    public static final String WRITE_STORAGE = "write_storage";
    public static final String RESERVED_EWS_ROOM_USER_DICTIONARY_DATA = "rest/getEwsUserAppointments";
    /**
     * NUMBER_OF_FLOORS and FLOOR_ID hold the identical string "-5000", so an equals check against
     * either one also matches the other.
     */
    public static final String NUMBER_OF_FLOORS = "-5000";
    public static final String FLOOR_ID = "-5000";
    public static final String GET_BUILDINGS = "rest/getBuildingsDictionaryData";
    public static final String SETTING = "setting";
    public static final String IS_APP_STARTED = "app_started";
    public static final String IS_CheckDenied = "checkbox_denied";
    public static final int ACTIVITY_SPLASH_DURATION_TIME = 3000;


    /**
     * The leading dot in the root folder name makes it a hidden folder on Unix-style file systems
     * such as Android's. The Logs, Images and ZIP names and the log file names are plain relative
     * names meant to sit beneath it.
     */
    public static final String FOLDER_NAME_TEMP_ROOT = ".SmartOffice";
    public static final String FOLDER_NAME_LOGS = "Logs";
    public static final String FOLDER_NAME_IMAGES = "Images";
    public static final String FOLDER_NAME_ZIP = "ZIP";
    public static final String FILE_NAME_LOGS_COMMON = "smart_office_common.log";
    public static final String FILE_NAME_LOGS_API = "smart_office_api.log";
    public static final String FILE_NAME_LOGS_HID = "smart_office_hid.log";
    public static final String FILE_NAME_LOGS_ZIP = "logs.zip";
    public static final String SMART_OFFICE_SUPPORT_EMAIL_BY_DEFAULT = "helpdesk@smartoffice.example";
    public static final String SMART_OFFICE_SUPPORT_PHONE_BY_DEFAULT = "+70000000000";
    /**
     * Field names as they appear in JSON response bodies; they must match the server's spelling
     * and case exactly. For example, ERROR_CODE is upper case while tokenUUID is camel case.
     */
    public static final String REST_RESPONSE_JSON_KEY_TOKEN_UUID = "tokenUUID";
    public static final String REST_RESPONSE_JSON_KEY_WIFI_SSID = "wifiSSID";
    public static final String REST_RESPONSE_JSON_KEY_ERROR_CODE = "ERROR_CODE";
    public static final String REST_RESPONSE_JSON_KEY_RESULT_SUCCESS = "RESULT_SUCCESS";
    public static final String REST_RESPONSE_JSON_KEY_RESULT_FAILURE = "RESULT_FAILURE";
    public static final String REST_RESPONSE_JSON_KEY_EXCEPTION = "EXCEPTION";
    public static final String REST_RESPONSE_JSON_KEY_SETTINGS_SUPPORT_MAILS = "supportMails";
    public static final String REST_RESPONSE_JSON_KEY_SETTINGS_SUPPORT_PHONE = "supportPhone";
    public static final String REST_RESPONSE_JSON_KEY_SETTINGS_LOG_SENDER_MAILS = "logSenderMails";
    public static final String REST_RESPONSE_JSON_KEY_SETTINGS_APPOINTMENT_HOURS_MIN_RANGE = "ewsAppointmentCreationHoursRangeMin";

    /**
     * Server error codes as ints, running consecutively from 5001 to 5013. The ERROR_ strings
     * below carry the same digits for comparing against a code that arrives as text.
     */
    public static final int REST_RESPONSE_ERROR_CODE_SERVER_EXCEPTION = 5001;
    public static final int REST_RESPONSE_ERROR_CODE_WRONG_REQUEST_DATA = 5002;
    public static final int REST_RESPONSE_ERROR_CODE_REQUEST_PROCESSING_ERROR = 5003;
    public static final int REST_RESPONSE_ERROR_CODE_TOKEN_BLOCKED_HARD = 5004;
    public static final int REST_RESPONSE_ERROR_CODE_TOKEN_BLOCKED_SOFT = 5005;
    public static final int REST_RESPONSE_ERROR_CODE_TOKEN_NOT_MASTER = 5006;
    public static final int REST_RESPONSE_ERROR_CODE_WRONG_LABEL_CATEGORY = 5007;
    public static final int REST_RESPONSE_ERROR_CODE_WRONG_DPA_VERSION = 5008;
    public static final int REST_RESPONSE_ERROR_CODE_WRONG_LABEL_STATUS = 5009;
    public static final int REST_RESPONSE_ERROR_CODE_WRONG_WIFI_SSID = 5010;
    public static final int REST_RESPONSE_ERROR_CODE_LABEL_IS_BLOCKED = 5011;
    public static final int REST_RESPONSE_ERROR_CODE_LABEL_IS_NOT_EXISTS = 5012;
    public static final int REST_RESPONSE_ERROR_CODE_WRONG_SMS_CODE = 5013;
    /**
     * Text forms of the codes 5001 through 5012, for string comparison. For example, a code read
     * as the text "5010" equals ERROR_WRONG_WIFI_SSID, but it cannot be compared with the int
     * REST_RESPONSE_ERROR_CODE_WRONG_WIFI_SSID without parsing first.
     */
    public static final String ERROR_SERVER_EXCEPTION = "5001";
    public static final String ERROR_WRONG_REQUEST_DATA = "5002";
    public static final String ERROR_REQUEST_PROCESSING_ERROR = "5003";
    public static final String ERROR_TOKEN_BLOCKED_HARD = "5004";
    public static final String ERROR_TOKEN_BLOCKED_SOFT = "5005";
    public static final String ERROR_TOKEN_NOT_MASTER = "5006";
    public static final String ERROR_WRONG_LABEL_CATEGORY = "5007";
    public static final String ERROR_WRONG_DPA_VERSION = "5008";
    public static final String ERROR_WRONG_LABEL_STATUS = "5009";
    public static final String ERROR_WRONG_WIFI_SSID = "5010";
    public static final String ERROR_LABEL_IS_BLOCKED = "5011";
    public static final String ERROR_LABEL_IS_NOT_EXISTS = "5012";
    /**
     * Sits outside the 5001 to 5013 range used above, so it never equals any of the server codes
     * listed in this class.
     */
    public static final String ERROR_NO_INTERNET = "786";
    public static final String LOG_FILES_SUPPORT_EMAIL_1 = "helpdesk@smartoffice.example";
    public static final String LOG_FILES_SUPPORT_EMAIL_2 = "support@vendor.example";

    /**
     * From here on most strings are local key names rather than endpoint paths. Some rest/ paths
     * still appear among them, such as GET_ALL_USER_MESSAGES, CREATE_HID_INVITATION_CODE and
     * MASTER_USER.
     */
    public static final String SETTING_TIME = "setting_time";
    public static final String DPA_AUTO_REFRESH_TIME = "dpa_refresh_time";
    public static final String OBJECTS_DATA = "objectsData";
    public static final String CHAIRS_DATA = "chairsData";
    public static final String FLOOR_DATA = "floor_data";
    public static final String TRACKED_DATA = "tracked_dictionary";
    public static final String ROOM_DATA = "room_data";
    public static final String LISTING_OF_SSID = "ssid";
    public static final String MEETING_ROOM = "meeting_room";
    public static final String DPA_DOC = "dpa_doc";
    public static final String APP_URL = "app_url";
    public static final String AUTO_REFRESH_TIME = "auto_refresh_time";
    public static final String BEACON_SENDING_PERIOD = "beacon_sending_data";
    public static final String USER_DATA = "user_data";
    public static final String ERROR_TYPE = "type";
    public static final String ERROR_INTERNET = "internet_error";
    public static final String ERROR_SERVER = "server_error";
    public static final String AVTAR_USERS = "avtar_users";
    public static final String IS_REMOVING_CACHE = "cache_removing";
    public static final String INSTANCE_COMMON_ERROR = "instacne_common_error";
    public static final String MASTER_PAGE_VISIT = "master_page_visit";
    public static final String ENCODED_CREDENTIALS_BEFORE_LOGIN = "cmUtzGtuDELurawfQMOyzLEnyG8b";
    public static final String MOBILE_NUMBER_GENERATION_STATUS = "mobile_number_login";
    /**
     * Plain year and month counts. Combining them gives month spans; for example,
     * CALENDAR_BACK_YEAR_LIMIT times MONTH_IN_ONE_YEAR is 5 * 12 = 60 months.
     */
    public static final int CALENDAR_PRECEDING_YEAR_LIMIT = 2;
    public static final int CALENDAR_BACK_YEAR_LIMIT = 5;
    public static final int MONTH_IN_ONE_YEAR = 12;
    public static final int START_ACTIVITY_IN_MENU_AFTER_DELAY = 1000;
    public static final String NO_DAYS = "no_days";
    public static final String GET_ALL_USER_MESSAGES = "rest/getChatUserMessages";
    public static final String INVITATION_CODE = "invitation_code";
    public static final String USER_CHANGED = "is_user_changed";
    public static final String USER_VERIFIED = "user_verifed";
    public static final String INVITATION_ERROR = "invitation_error";
    public static final String AAMK_APP_ID = "YOUR_AAMK_APP_ID";
    public static final String AAMK_APP_ID_DESCRIPTION = "Smart Office virtual card";
    public static final String CARD_ISSUED_SUCCESS = "card_issued_success";
    public static final String CARD_ISSUED_FAILURE = "card_issued_failure";
    public static final String CARD_ISSUED_EXCEPTION = "card_issued_exception";
    public static final String CARD_ISSUED_RESPONSE = "card_issued_response";
    public static final String HID_ENABLED = "is_hid_enabled";
    public static final String CREATE_HID_INVITATION_CODE = "rest/createHidInvitationCode";
    public static final String RESPONSE_ACTION = "invitation_response";
    public static final String USER_DATA_HID = "user_data_hid";
    public static final String USER_MESSAGES = "user_messages";
    public static final String MSG_DELIVERED_STATUS = "rest/setUserMessageDeliveredStatus";
    public static final String MESSAGE_SEND = "rest/addNewUserMessage";
    public static final String GET_LAST_USER_MESSAGES = "rest/getLastUserMessages";
    public static final String GET_USER_MESSAGES = "rest/getNewUserMessages";
    public static final String GET_ALL_WEB_USER_MESSAGES = "rest/getWebUserMessages";
    /**
     * Local key spelled token_uuid, which differs from the JSON field name tokenUUID declared
     * above, so the two strings are not interchangeable.
     */
    public static final String TOKEN_UUID = "token_uuid";
    //Total message count in app
    public static final String MSG_COUNT = "msg_count";

    public static final String PREFERENCE_HID_RSSI_SENSITIVITY = "hid_rssi_sensitivity";
    public static final String SET_USER_READ_MESSAGE = "rest/setUserMessageReadStatus";

    public static final String PROCESSED = "processed";
    public static final String TRACKED = "tracked";

    /**
     * Prefixes that each end in an underscore, which keeps the prefix apart from any text appended
     * to it. For example, "floor_" followed by "12" gives "floor_12".
     */
    public static final String TYPE_CHAIR = "chairs_";
    public static final String TYPE_OBJECT = "objects_";
    public static final String TYPE_FLOOR = "floor_";
    public static final String ONLINE_USERS = "online_users";

    /**
     * Direction flags with the values 0 and 1.
     */
    public static final int INCOMING = 0;
    public static final int OUTGOING = 1;
    public static final String CHAT_COUNT = "chat_count";

    /**
     * Small int request codes. SMS_READ_REQUEST, declared further down, holds the same value 2 as
     * LOCK_SERVICE_CODE.
     */
    public static final int MESSAGE_REQUEST = 4;
    public static final int OTP_REQUEST = 1;
    public static final int LOCK_SERVICE_CODE = 2;

    /**
     * Mutable static flag, false until some code assigns it; a single value is shared by every
     * reader in the process.
     */
    public static boolean IS_WEEK_SELECTED;
    public static final String INSTANCE_DPA = "instance_dpa";
    public static final String MASTER_USER = "rest/setTokenMaster";

    /**
     * Selects between the two message sources with the values 0 and 1.
     */
    public static final int MOBILE_MESSAGE_SERVER = 0;
    public static final int WEB_MESSAGE_SERVER = 1;

    public static final int SMS_READ_REQUEST = 2;
    public static final long API_TRACKER_SECOND_INTERVAL = 5000;

    public static final String GET_LAST_DPA = "rest/getLastDPA";
    public static final String CHECK_LAST_DPA = "rest/checkLastDPA";

    /**
     * Written as 4 * 1000, which the compiler folds into the constant 4000.
     */
    public static final int HID_MOBILE_KEY_INITIALIZATION_TIMEOUT = 4 * 1000;
    public static final int HID_MOBILE_CONNECTION_OPEN_VIBRATION_TIME = 500;
    // zip buffer size
    public static final int ZIP_BUFFER_SIZE = 1024;

    // intent extra names
    public static final String INTENT_EXTRA_NAME_DATA = "data";
    public static final String INTENT_EXTRA_NAME_ERROR = "error";

    /**
     * Fields declared in an interface are implicitly public, static and final, so these two action
     * strings are constants even without the final keyword.
     */
    public interface ACTION {
        public static String STARTFOREGROUND_ACTION = "com.evtelin.office.action.startforeground";
        public static String STOPFOREGROUND_ACTION = "com.evtelin.office.action.stopforeground";
    }
}
