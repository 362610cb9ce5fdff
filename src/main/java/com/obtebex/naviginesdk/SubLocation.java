/*
 * Holds one sublocation's metadata and its lists of measure objects, beacons, venues and zones,
 * and reads its map images out of the archive named by mapFile through native calls. Each image
 * accessor reads the entry named by svgFile, pngFile or jpgFile, logs failures and returns null
 * for them. getBitmap prefers PNG over JPG and downsamples the image to fit a pixel budget.
 * Coordinate conversion is delegated to native code keyed by this sublocation's id, and the
 * lookups scan their lists in order and return the first match.
 */
package com.obtebex.naviginesdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Picture;
import android.util.Log;

import com.caverock.androidsvg.SVG;

import java.util.ArrayList;
import java.util.List;

public class SubLocation
{
    public int id;            // Sublocation ID
    public int location;      // Parent location ID
    public String name;       // Sublocation name
    public String svgFile;    // SVG file
    public String pngFile;    // PNG file
    public String jpgFile;    // JPG file
    public float width;       // Sublocation width
    public float height;      // Sublocation height
    public float azimuth;     // Azimuth
    public double latitude;   // Latitude
    public double longitude;  // Longitude
    public List<MeasureObject> measureList;
    public List<Beacon> beacons;
    public List<Venue> venues;
    public List<Zone> zones;
    
    /**
     * mapFile names the archive that every image accessor opens; the copy constructor carries it
     * over together with the other two package-private paths.
     */
    String mapFile;           // Map file
    String updateFile;        // Update file
    String actionsFile;       // Actions file
    
    /**
     * Starts with empty strings and empty lists so that the lookups and the empty-name checks
     * never meet null fields; id and location stay 0, so isValid returns false until both are set.
     */
    public SubLocation()
    {
        name = "";
        svgFile = "";
        pngFile = "";
        jpgFile = "";
        measureList = new ArrayList<>();
        beacons = new ArrayList<>();
        venues = new ArrayList<>();
        zones = new ArrayList<>();
        mapFile = "";
        updateFile = "";
        actionsFile = "";
    }
    
    /**
     * Measure objects, beacons, venues and zones are copied element by element, so editing those lists or
     * their items leaves the source untouched; strings are shared.
     */
    public SubLocation(SubLocation other)
    {
        // The lists are created fresh so the copy never shares a list instance with other, and
        // each element below goes through its own copy constructor.
        measureList = new ArrayList<>();
        beacons = new ArrayList<>();
        venues = new ArrayList<>();
        zones = new ArrayList<>();
        
        id        = other.id;
        location  = other.location;
        name      = other.name;
        svgFile   = other.svgFile;
        pngFile   = other.pngFile;
        jpgFile   = other.jpgFile;
        width     = other.width;
        height    = other.height;
        azimuth   = other.azimuth;
        latitude  = other.latitude;
        longitude = other.longitude;
        
        for (int i = 0; i < other.measureList.size(); i++)
            this.measureList.add(new MeasureObject(other.measureList.get(i)));
        for (int i = 0; i < other.beacons.size(); i++)
            this.beacons.add(new Beacon(other.beacons.get(i)));
        for (int i = 0; i < other.venues.size(); i++)
            this.venues.add(new Venue(other.venues.get(i)));
        for (int i = 0; i < other.zones.size(); i++)
            this.zones.add(new Zone(other.zones.get(i)));
        
        mapFile     = other.mapFile;
        updateFile  = other.updateFile;
        actionsFile = other.actionsFile;
    }
    
    public boolean isValid()
    {
        // Both IDs must be positive; a default-constructed instance, with both at 0, fails this
        // check.
        return (id > 0 && location > 0);
    }
    
    // Get SVG image (ZIP)
    public byte[] getSvgImage()
    {
        try
        {
            byte[] buffer = NativeUtils.jniZipReadFile(mapFile, this.svgFile);
            // An empty buffer is treated like a missing entry, so callers only need to test for
            // null.
            return (buffer == null || buffer.length == 0) ? null : buffer;
        }
        catch (Throwable e)
        {
            // Any Throwable, including errors raised from the native read, is logged and turned
            // into null, so this accessor never throws to its caller.
            Logger.d("OBTEBEX_SDK.Navigation", 1, Log.getStackTraceString(e));
            return null;
        }
    }
    
    // Get PNG image (ZIP)
    public byte[] getPngImage()
    {
        try
        {
            byte[] buffer = NativeUtils.jniZipReadFile(mapFile, this.pngFile);
            return (buffer == null || buffer.length == 0) ? null : buffer;
        }
        catch (Throwable e)
        {
            Logger.d("OBTEBEX_SDK.Navigation", 1, Log.getStackTraceString(e));
            return null;
        }
    }
    
    // Get JPG image (ZIP)
    public byte[] getJpgImage()
    {
        try
        {
            byte[] buffer = NativeUtils.jniZipReadFile(mapFile, this.jpgFile);
            return (buffer == null || buffer.length == 0) ? null : buffer;
        }
        catch (Throwable e)
        {
            Logger.d("OBTEBEX_SDK.Navigation", 1, Log.getStackTraceString(e));
            return null;
        }
    }
    
    // Get picture from SVG image
    public Picture getPicture()
    {
        // With no SVG entry named, the method returns null without calling the native reader.
        if (this.svgFile == null || this.svgFile.length() == 0)
            return null;
        
        try
        {
            byte[] buffer = NativeUtils.jniZipReadFile(mapFile, this.svgFile);
            // The bytes become a String in the platform default charset before they are parsed and
            // rendered to a Picture.
            return (buffer == null || buffer.length == 0) ? null :
                SVG.getFromString(new String(buffer)).renderToPicture();
        }
        catch (Throwable e)
        {
            Logger.d("OBTEBEX_SDK.Navigation", 1, Log.getStackTraceString(e));
            return null;
        }
    }
    
    // Get bitmap image (default size)
    public Bitmap getBitmap()
    {
        // BITMAP_MAX_SIZE is read on each call, so a change to that static field affects every
        // later call to this overload.
        return getBitmap(BITMAP_MAX_SIZE);
    }
    
    // Get bitmap image (with custom size limit)
    public Bitmap getBitmap(int maxSize)
    {
        // When both names are set, the PNG entry wins and the JPG entry is ignored.
        String imageFile = null;
        
        // Check for PNG image
        if (pngFile != null && pngFile.length() > 0)
            imageFile = pngFile;
        
        // Check for JPG image
        else if (jpgFile != null && jpgFile.length() > 0)
            imageFile = jpgFile;
        
        // Nothing found
        if (imageFile == null)
            return null;
        
        // Reading PNG/JPG image
        byte[] buffer = NativeUtils.jniZipReadFile(mapFile, imageFile);
        if (buffer == null || buffer.length == 0)
        {
            Logger.d("OBTEBEX_SDK.Navigation", 1, "Unable to read file " + imageFile);
            return null;
        }
        
        try
        {
            // Reading image dimensions
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first decode only fills outWidth and outHeight without allocating pixels, so
            // the size check costs little memory.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(buffer, 0, buffer.length, options);
            int width  = options.outWidth;
            int height = options.outHeight;
            int sampleSize = 1;
            // The sample size grows by one until the downsampled pixel count fits maxSize; for an
            // 8000x6000 image and the default budget of 17,572,864 pixels, sample size 1 gives
            // 48,000,000 pixels and sample size 2 gives 4000x3000, which is 12,000,000, so the
            // loop stops at 2.
            for (; width * height > maxSize; width = options.outWidth / sampleSize, height = options.outHeight / sampleSize)
            {
                ++sampleSize;
            }
            
            // Decoding PNG/JPG image
            while (true)
            {
                try
                {
                    Logger.d("OBTEBEX_SDK.Navigation", 2, "Decoding image '" + imageFile + "' to size " +
                        width + "x" + height + ", sampleSize=" + sampleSize);
                    options.inPreferQualityOverSpeed = true;
                    // The bounds-only flag must be turned off here, or this decode would return no
                    // bitmap.
                    options.inJustDecodeBounds = false;
                    options.inSampleSize = sampleSize;
                    options.inMutable = false;
                    return BitmapFactory.decodeByteArray(buffer, 0, buffer.length, options);
                }
                catch (OutOfMemoryError e)
                {
                    Logger.d("OBTEBEX_SDK.Navigation", 1, Log.getStackTraceString(e));
                    sampleSize *= 2;
                    width  /= 2;
                    height /= 2;
                }
            }
        }
        catch (Throwable e)
        {
            // Errors other than OutOfMemoryError escape the retry loop and land here, which logs
            // them and returns null.
            Logger.d("OBTEBEX_SDK.Navigation", 1, Log.getStackTraceString(e));
            Logger.d("OBTEBEX_SDK.Navigation", 1, "Invalid or corrupted image file: " + imageFile);
            return null;
        }
    }
    
    // Get global coordinates from local ones
    public GlobalPoint getGlobalCoordinates(LocationPoint localPos)
    {
        // A point tagged with another location or sublocation gets an empty GlobalPoint instead of
        // a conversion.
        if (localPos.location != location || localPos.subLocation != id)
            return new GlobalPoint();
        
        double[] coords = NativeUtils.jniGlobalCoordinates(id, localPos.x, localPos.y);
        // A NaN in either returned coordinate marks a failed conversion and yields an empty
        // GlobalPoint.
        if (Double.isNaN(coords[0]) || Double.isNaN(coords[1]))
            return new GlobalPoint();
        
        return new GlobalPoint(coords[0], coords[1]);
    }
    
    // Get local coordinates from global ones
    public LocationPoint getLocationCoordinates(GlobalPoint globalPos)
    {
        double[] coords = NativeUtils.jniLocalCoordinates(id, globalPos.latitude, globalPos.longitude);
        if (Double.isNaN(coords[0]) || Double.isNaN(coords[1]))
            return new LocationPoint();
        
        // The result is tagged with this location and sublocation id, and the coordinates are
        // narrowed from double to float.
        return new LocationPoint(location, id, (float)coords[0], (float)coords[1]);
    }
    
    /**
     * Scans the beacons in list order and returns the first one with the given id, or null when
     * none matches; venues and zones are looked up the same way below.
     */
    public Beacon getBeacon(int id)
    {
        for (int i = 0; i < beacons.size(); i++)
        {
            Beacon beacon = beacons.get(i);
            if (beacon.id == id)
                return beacon;
        }
        return null;
    }
        
    public Venue getVenue(int id)
    {
        for (int i = 0; i < venues.size(); i++)
        {
            Venue venue = venues.get(i);
            if (venue.id == id)
                return venue;
        }
        return null;
    }
    
    public Zone getZone(int id)
    {
        for (int i = 0; i < zones.size(); i++)
        {
            Zone zone = zones.get(i);
            if (zone.id == id)
                return zone;
        }
        return null;
    }
    
    public Zone getZone(String alias)
    {
        for (int i = 0; i < zones.size(); i++)
        {
            Zone zone = zones.get(i);
            // The alias must match exactly and case-sensitively, and the first zone that matches
            // is returned.
            if (zone.alias.equals(alias))
                return zone;
        }
        return null;
    }
    
    // Constants
    public static int BITMAP_MAX_SIZE = 4192 * 4192;
}
