package com.obtebex.naviginesdk;

import java.util.ArrayList;
import java.util.List;

/**
 * A location (building) as read from its archive: config.xml gives the sublocations (floors),
 * the other entries fill in beacons, venues, zones and categories.
 */
public class Location
{
    public int    id          = 0;
    public int    version     = 0;
    public String name        = "";
    public String description = "";
    public List<SubLocation>    subLocations = new ArrayList<SubLocation>();
    public List<Venue.Category> categories   = new ArrayList<Venue.Category>();
    
    String mapFile     = "";  // Location archive
    String updateFile  = "";  // Update archive
    String actionsFile = "";  // Actions file
    
    /** One entry of the server's location list (maps.xml). */
    public static class Info
    {
        public int    id          = 0;
        public int    version     = 0;
        public String name        = "";
        public String description = "";
    }
    
    /** Receives the progress of ObtebexSDK.loadLocationInBackground on the UI thread. */
    public static class LoadListener
    {
        public void onFinished() {}
        public void onFailed(int error) {}
        public void onUpdate(int progress) {}
    }
    
    public SubLocation getSubLocation(int id)
    {
        for (int i = 0; i < subLocations.size(); i++)
            if (subLocations.get(i).id == id) return subLocations.get(i);
        return null;
    }
    
    public Venue.Category getVenueCategory(int id)
    {
        for (int i = 0; i < categories.size(); i++)
            if (categories.get(i).id == id) return categories.get(i);
        return null;
    }
    
    /** Searches the zones of every sublocation. */
    public Zone getZone(int id)
    {
        for (int i = 0; i < subLocations.size(); i++)
        {
            Zone zone = subLocations.get(i).getZone(id);
            if (zone != null) return zone;
        }
        return null;
    }
}
