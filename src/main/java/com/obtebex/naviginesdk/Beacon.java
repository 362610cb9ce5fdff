package com.obtebex.naviginesdk;

/** Beacon class wraps information from Bluetooth LE beacon */
public class Beacon {
    /** Internal ID of a beacon. */
    public int id = 0;

    /** Location id where beacon was installed. */
    public int location = 0;

    /** Linked sublocation id. */
    public int subLocation = 0;

    /** First part of beacon identifier. */
    public int major = 0;

    /** Second part of beacon identifier. */
    public int minor = 0;

    /** Beacon UUID. */
    public String uuid = "";

    /** Beacon name. */
    public String name = "";

    /** Beacon transmit power. */
    public int power = 0;

    /** X coordinate in the location. */
    public float x = 0.0f;

    /** Y coordinate in the location. */
    public float y = 0.0f;

    public Beacon() { /* empty */ }

    /**
     * Field-by-field copy. A field added to Beacon must be added here too, or copies silently keep
     * its default.
     */
    public Beacon(Beacon obj) {
        id = obj.id;
        location = obj.location;
        subLocation = obj.subLocation;

        major = obj.major;
        minor = obj.minor;
        uuid = obj.uuid;
        name = obj.name;
        power = obj.power;

        x = obj.x;
        y = obj.y;
    }

    /** Beacon is considered as set up if it has valid id, location and subLocation */
    public boolean isValid() {
        // All three ids must be positive. Because the defaults are 0, a freshly built Beacon is
        // never valid.
        return id > 0 && location > 0 && subLocation > 0;
    }
}
