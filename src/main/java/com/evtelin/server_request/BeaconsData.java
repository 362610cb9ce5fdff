/*
 * Plain bean that Gson turns into one JSON object. Each field's @SerializedName gives its key, and
 * @Expose keeps the field when Gson is set to write only exposed fields. It is filled through the
 * setters and has no logic of its own.
 */
package com.evtelin.server_request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One beacon in the beaconsData array of rest/putBeaconData: its identity and the filtered
 * signal values of the last sending period.
 */
public class BeaconsData {

    @SerializedName("uid")
    @Expose
    private String uid;

    @SerializedName("mac")
    @Expose
    private String mac;

    @SerializedName("major")
    @Expose
    private int major;

    @SerializedName("minor")
    @Expose
    private int minor;

    /**
     * The int fields hold whole numbers only, so a fractional filtered reading such as -71.6 has
     * to be narrowed to an int before setRssi.
     */
    @SerializedName("rssi")
    @Expose
    private int rssi;

    /**
     * The float keeps fractions, so a filtered distance such as 2.37 goes out unchanged.
     */
    @SerializedName("distance")
    @Expose
    private float distance;

    @SerializedName("txPower")
    @Expose
    private int txPower;

    @SerializedName("kontaktIoId")
    @Expose
    private String kontaktIoId;

    @SerializedName("batteryPower")
    @Expose
    private int batteryPower;

    /**
     * Primitive fields start at 0, so an unset major, minor, rssi, txPower or batteryPower is sent
     * as 0, not left out. An unset String stays null, and Gson omits it unless serializeNulls is
     * on.
     */
    public BeaconsData() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getMajor() {
        return major;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public int getTxPower() {
        return txPower;
    }

    public void setTxPower(int txPower) {
        this.txPower = txPower;
    }

    public String getKontaktIoId() {
        return kontaktIoId;
    }

    public void setKontaktIoId(String kontaktIoId) {
        this.kontaktIoId = kontaktIoId;
    }

    public int getBatteryPower() {
        return batteryPower;
    }

    public void setBatteryPower(int batteryPower) {
        this.batteryPower = batteryPower;
    }
}
