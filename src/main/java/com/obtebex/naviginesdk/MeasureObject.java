/*
 * Plain mutable record of one measured object. Every field is public and starts at zero or an
 * empty value, and entries starts as an empty list rather than null. The copy constructor
 * duplicates an existing object field by field.
 */
package com.obtebex.naviginesdk;

import java.util.ArrayList;
import java.util.List;

/**
 * A measured point (type 1) or beacon (type 2) of a sublocation, as kept in measure.xml and
 * beacons.xml. Status: 0 none, 1 new, 2 mod, 3 del.
 */
public class MeasureObject
{
    public int    id          = 0;
    public int    type        = 0;
    public int    location    = 0;
    public int    subLocation = 0;
    public int    major       = 0;
    public int    minor       = 0;
    public int    power       = 0;
    public int    quality     = 0;
    public int    duration    = 0;
    public int    status      = 0;
    public float  kx          = 0.0f;
    public float  ky          = 0.0f;
    public String name        = "";
    public String uuid        = "";
    public String timeLabel   = "";
    public List<String> entries = new ArrayList<String>();
    
    public MeasureObject() {}
    
    public MeasureObject(MeasureObject obj)
    {
        id          = obj.id;
        type        = obj.type;
        location    = obj.location;
        subLocation = obj.subLocation;
        major       = obj.major;
        minor       = obj.minor;
        power       = obj.power;
        quality     = obj.quality;
        duration    = obj.duration;
        status      = obj.status;
        kx          = obj.kx;
        ky          = obj.ky;
        name        = obj.name;
        uuid        = obj.uuid;
        timeLabel   = obj.timeLabel;
        // The entries go into a new ArrayList, so adding to or removing from the copy leaves the
        // source list alone; the String elements themselves are shared, and String is immutable.
        entries     = new ArrayList<String>(obj.entries);
    }
}
