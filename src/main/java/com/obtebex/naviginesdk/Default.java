package com.obtebex.naviginesdk;

/**
 * This class contains some basic settings for the SDK.
 */
public final class Default
{
/**
 * Default server configuration
 */
  
  /// Timeout [sec] for config loader
  public static final int CONFIG_LOADER_TIMEOUT = 30;
  
  /// Timeout [sec] after failed config loading attempt
  public static final int CONFIG_RETRY_TIMEOUT = 5 * 60;
  
  /// Timeout [sec] for periodic config updates (1 hour by default)
  public static final int CONFIG_UPDATE_TIMEOUT = 60 * 60;
  
  /// Applies the configuration received from the server
  public static final boolean APPLY_SERVER_CONFIG_ENABLED = false;
  

/**
 * Default settings for 'notifications'
 */
  
  /// Enables notifications
  public static final boolean NOTIFICATIONS_ENABLED = false;
  
  /// Timeout [sec] for sending/delivering notifications
  public static final int NOTIFICATION_TIMEOUT = 30;
  

/**
 * Default settings for location loading
 */
  
  /// Timeout [sec] for location loader
  public static final int LOCATION_LOADER_TIMEOUT = 90;
  
  /// Timeout [sec] after failed location loading attempt
  public static final int LOCATION_RETRY_TIMEOUT = 5 * 60;
  
  /// Timeout [sec] for periodic location updates (1 hour by default)
  public static final int LOCATION_UPDATE_TIMEOUT = 60 * 60;
  
  /// Enables location updates
  public static final boolean LOCATION_UPDATES_ENABLED = true;
  

/**
 * Default settings for Actions loading
 */
  
  /// Timeout [sec] for Actions loader
  public static final int ACTIONS_LOADER_TIMEOUT = 30;
  
  /// Timeout [sec] after failed Actions loading attempt
  public static final int ACTIONS_RETRY_TIMEOUT = 5 * 60;
  
  /// Timeout [sec] for periodic Actions updates (1 hour by default)
  public static final int ACTIONS_UPDATE_TIMEOUT = 60 * 60;
  
  /// Enables Actions updates
  public static final boolean ACTIONS_UPDATES_ENABLED = true;
  

/**
 * Default settings for posting beacons
 */
  
  /// URL for posting beacons
  public static final String POST_BEACONS_URL = "/v0/locations/byBeacon";
  
  /// Enables posting beacons
  public static final boolean POST_BEACONS_ENABLED = true;
  
  /// Timeout [sec] for beacons loader
  public static final int POST_BEACONS_LOADER_TIMEOUT = 30;
  
  /// Timeout [sec] after failed beacons posting attempt
  public static final int POST_BEACONS_RETRY_TIMEOUT = 5 * 60;
  
  /// Timeout [sec] between beacons posts
  public static final int POST_BEACONS_TIMEOUT = 5 * 60;
  

/**
 * Default settings for posting messages
 */
  
  /// URL for posting messages
  public static final String POST_MESSAGES_URL = "/xmlParserInsert";
  
  /// Enables posting messages
  public static final boolean POST_MESSAGES_ENABLED = true;
  
  /// Timeout [sec] for messages loader
  public static final int POST_MESSAGES_LOADER_TIMEOUT = 30;
  
  /// Timeout [sec] between messages posts
  public static final int POST_MESSAGES_TIMEOUT = 10;
  

/**
 * Default settings for Obtebex Service (used internally by SDK to run navigation in the 
 * background mode)
 */
  
  /// Use Obtebex service to poll user's location
  public static final boolean OBTEBEX_SERVICE_ENABLED = false;

  /// Service activation timetable, one character per timeslot
  public static final String OBTEBEX_SERVICE_TIMETABLE = "++++++++++++++++++++++++";
  
  /// Interval for checking wakeup condition (see OBTEBEX_SERVICE_TIMETABLE)
  public static final int OBTEBEX_SERVICE_WAKEUP_INTERVAL = 60;
  
  /// Length of one service activation timeslot [seconds] (see OBTEBEX_SERVICE_TIMETABLE)
  public static final int OBTEBEX_SERVICE_WAKEUP_TIMEOUT = 10;
  

/**
 * Obtebex SDK economic settings
 */
  
  /// Enables bluetooth low energy scanning
  public static final boolean ECONOMIC_BLUETOOTH_SCAN_ENABLED = true;
  
  /// Enables Wi-Fi scanning in the economic mode
  public static final boolean ECONOMIC_WIFI_SCAN_ENABLED = false;
  
  /// Enables sensors activity (accelerometer, magnetometer, gyroscope)
  public static final boolean ECONOMIC_SENSORS_ENABLED = false;
  
  /// Enables GPS updates for determining user's globalPosition
  public static final boolean ECONOMIC_GPS_ENABLED = false;
  
  /// Enables navigation in the economic mode
  public static final boolean ECONOMIC_NAVIGATION_ENABLED = false;
  
  /// Period of active phase (with enabled navigation) in ECONOMIC mode [seconds]
  public static final int ECONOMIC_ACTIVE_PHASE_TIMEOUT = 10;
  
  /// Period of sleep phase (with disabled navigation) in ECONOMIC mode [seconds]
  public static final int ECONOMIC_SLEEP_PHASE_TIMEOUT = 30;
  

/**
 * Obtebex SDK NORMAL settings
 */
  
  /// Enables bluetooth low energy scanning
  public static final boolean NORMAL_BLUETOOTH_SCAN_ENABLED = true;
  
  /// Enables Wi-Fi scanning in the NORMAL mode
  public static final boolean NORMAL_WIFI_SCAN_ENABLED = true;
  
  /// Enables sensors activity (accelerometer, magnetometer, gyroscope)
  public static final boolean NORMAL_SENSORS_ENABLED = true;
  
  /// Enables GPS updates for determining user's globalPosition
  public static final boolean NORMAL_GPS_ENABLED = true;
  

/**
 * Obtebex SDK SCAN settings
 */
  
  /// Enables bluetooth low energy scanning
  public static final boolean SCAN_BLUETOOTH_SCAN_ENABLED = true;
  
  /// Enables Wi-Fi scanning in the SCAN mode
  public static final boolean SCAN_WIFI_SCAN_ENABLED = true;
  
  /// Enables sensors activity (accelerometer, magnetometer, gyroscope)
  public static final boolean SCAN_SENSORS_ENABLED = true;
  
  /// Enables GPS updates for determining user's globalPosition
  public static final boolean SCAN_GPS_ENABLED = true;
  

/**
 * Default settings for sending crash messages
 */
  
  /// Enables sending crash messages
  public static final boolean CRASH_MESSAGES_ENABLED = false;
}
