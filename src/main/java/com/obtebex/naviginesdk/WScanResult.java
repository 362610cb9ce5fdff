/*
 * Holds one radio scan sample: network name and hardware address, a source type from the three
 * TYPE constants, signal readings, estimated distance and timestamp. Instances sort by time, then
 * type, then BSSID, so a sorted list is chronological with ties grouped by source.
 */
package com.obtebex.naviginesdk;

/****************************************************************/
/** Structure for WScanResult */
/****************************************************************/
public class WScanResult implements Comparable<WScanResult>
{
	public	static final int TYPE_WIFI   = 1;
	public	static final int TYPE_BLE    = 2;
	public	static final int TYPE_BEACON = 3;

	public	String SSID      = "";
	public	String BSSID     = "";
	public	int    type      = 0;
	public	int    level     = 0;
	public	int    power     = 0;
	public	int    battery   = 0;
	public	int    frequency = 0;
	public	float  distance  = 0.0f;
	public	long   time      = 0;
	/**
	 * Package-private; the special constructor leaves it true, while the copy constructor carries
	 * the source's value over.
	 */
	boolean		real      = true;

	/** Constructs WScanResult */
	public WScanResult()
	{
	}

	/** Copy constructor */
	public WScanResult(WScanResult s)
	{
		SSID      = s.SSID;
		BSSID     = s.BSSID;
		type      = s.type;
		level     = s.level;
		power     = s.power;
		battery   = s.battery;
		frequency = s.frequency;
		distance  = s.distance;
		time      = s.time;
		real      = s.real;
	}

	/** Special constructor */
	public WScanResult(String ssid, String bssid, int macType, int dBm, int txPower, int batteryCharge, int freq, float dist, long msec)
	{
		// Null names become empty strings, so compareTo's BSSID comparison never meets a null for
		// objects built here.
		SSID      = ssid == null ? "" : ssid;
		BSSID     = bssid == null ? "" : bssid;
		type      = macType;
		level     = dBm;
		power     = txPower;
		battery   = batteryCharge;
		frequency = freq;
		distance  = dist;
		time      = msec;
	}

	@Override
	/** Compares WScanResults by time, type and BSSID */
	public int compareTo(WScanResult s)
	{
		if (time < s.time) return -1;
		if (time > s.time) return 1;
		if (type < s.type) return -1;
		if (type > s.type) return 1;
		return BSSID.compareTo(s.BSSID);
	}
};
