package com.obtebex.naviginesdk;

/**
 * Decides which Wi-Fi access points take part in the measurements. Names and addresses come
 * upper-cased. Dropped: points without a BSSID and networks whose owners opted out of location
 * use by the "_NOMAP" suffix.
 */
public class FilterAP
{
    public static boolean filter(String ssid, String bssid)
    {
        if (bssid == null || bssid.length() == 0) return false;
        return ssid == null || !ssid.endsWith("_NOMAP");
    }
}
