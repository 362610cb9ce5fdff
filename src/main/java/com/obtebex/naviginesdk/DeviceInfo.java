package com.obtebex.naviginesdk;

import java.util.ArrayList;
import java.util.List;

/**
 * DeviceInfo class holds information about user's device, wich includes user's location point/zone 
 * and path.
 * 
 */
public class DeviceInfo
{
    /** Device identifier */
    public String id = "";
    
    /** Location identifier  */
    public int location = 0;
    
    /** Sublocation identifier  */
    public int subLocation = 0;
    
    /** Last timestamp  */
    public long time = 0;
    
    /** X-coordinate */
    public float x = 0.0f;
    
    /** Y-coordinate */
    public float y = 0.0f;

    /** Accuracy radius */
    public float r = 0.0f;

    /** Azimuth */
    public float azimuth = 0.0f;
    
    /** Step length */
    public float stepLength = 0.0f;
    
    /** Step count */
    public int stepCount = 0;
    
    /** Last error code */
    public int errorCode = 0;
    
    /** Latitude coordinate */
    double latitude = Double.NaN;
    
    /** Longitude coordinate */
    double longitude = Double.NaN;
    
    /** List of zones where user is currently located */
    public List<Zone> zones = new ArrayList<Zone>();
    
    /** Route paths */
    public List<RoutePath> paths = new ArrayList<RoutePath>();
    
    /**
     * Class with listener to receive updates DeviceInfo
     */
    public static class Listener {
        /**
         * Empty default, so subclasses override only what they need.
         */
        public void onUpdate(DeviceInfo deviceInfo) {}
    }
    
    /** DeviceInfo default constructor
     */
    public DeviceInfo() { }
    
    /** DeviceInfo copy constructor */
    public DeviceInfo(DeviceInfo obj)
    {
        id = obj.id;
        location = obj.location;
        subLocation = obj.subLocation;
        time = obj.time;
        
        x = obj.x;
        y = obj.y;
        r = obj.r;
        azimuth = obj.azimuth;
        stepLength = obj.stepLength;
        stepCount = obj.stepCount;
        
        errorCode = obj.errorCode;
        
        // Routes and zones are copied element by element, so the copy's lists do not share objects
        // with the source.
        for (int i = 0; i < obj.paths.size(); i++)
            paths.add(new RoutePath(obj.paths.get(i)));
        
        for (int i = 0; i < obj.zones.size(); i++)
            zones.add(new Zone(obj.zones.get(i)));
        
        // Latitude and longitude are package-private but still copied. A source with no global
        // position keeps NaN here.
        latitude = obj.latitude;
        longitude = obj.longitude;
    }
    
    /** Check that DeviceInfo is correct and ready to use */
    public boolean isValid()
    {
        // Needs positive location, subLocation and time and an errorCode of 0. A
        // default-constructed DeviceInfo is therefore invalid.
        return location > 0 && subLocation > 0 && time > 0 && errorCode == 0;
    }
    
    /** Returns user's location point */
    public LocationPoint getLocationPoint()
    {
        // Returns null whenever isValid() fails, so callers must check for null.
        if (isValid())
            return new LocationPoint(location, subLocation, x, y);
        return null;
    }
    
    /** Returns user's globa position */
    public GlobalPoint getGlobalPoint()
    {
        // Validity does not cover latitude and longitude. A valid DeviceInfo can still yield a
        // GlobalPoint holding NaN values.
        if (isValid())
            return new GlobalPoint(latitude, longitude);
        return null;
    }
    
    /** Returns true if user is currently located at the zone with given id */
    public boolean inZone(int zoneId)
    {
        // Linear scan that stops at the first zone with this id. An empty list gives false.
        for (int i = 0; i < zones.size(); i++)
            if (zones.get(i).id == zoneId) return true;
        return false;
    }
    
    /** Returns true if user is currently located at the zone with given alias */
    public boolean inZone(String zoneAlias)
    {
        // Exact, case-sensitive alias comparison. An empty zone list gives false.
        for (int i = 0; i < zones.size(); i++)
            if (zones.get(i).alias.equals(zoneAlias)) return true;
        return false;
    }
}
