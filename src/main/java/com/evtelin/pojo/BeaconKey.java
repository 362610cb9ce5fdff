/*
 * Identifies a beacon by proximity UUID, major and minor for use as a hash key or in comparisons.
 * The MAC address is carried along and printed by toString but ignored by equals and hashCode. Two
 * readings with the same UUID, major and minor but different MACs therefore count as the same key.
 */
package com.evtelin.pojo;

import com.kontakt.sdk.android.common.profile.IBeaconDevice;

public class BeaconKey {

    private String uuid;

    private int major;

    private int minor;

    private String mac;

    public BeaconKey(String uuid, int major, int minor, String mac) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.mac = mac;
    }

    public BeaconKey(IBeaconDevice beacon) {
        // The UUID is stored in its toString form, so keys built from devices and from strings
        // match only when both use the same text form.
        this(beacon.getProximityUUID().toString(), beacon.getMajor(), beacon.getMinor(), beacon.getAddress());
    }

    public String getUuid() {
        return uuid;
    }

    public String getMac () { return mac; }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        BeaconKey beacon = (BeaconKey) o;
        // uuid must be non-null here and in hashCode, otherwise a NullPointerException is thrown.
        return major == beacon.major && minor == beacon.minor && uuid.equals(beacon.uuid);

    }

    @Override
    public int hashCode() {
        int result = uuid.hashCode();
        result = 31 * result + major;
        result = 31 * result + minor;
        return result;
    }

    @Override
    public String toString() {
        return String.format("uuid=%s;major=%s;minor=%s;mac=%s", uuid, major, minor, mac);
    }
}
