package com.obtebex.naviginesdk;

/** A point in metres on one sublocation of one location. */
public class LocationPoint
{
    public int   location    = 0;
    public int   subLocation = 0;
    public float x           = 0.0f;
    public float y           = 0.0f;
    
    public LocationPoint() {}
    
    public LocationPoint(int location, int subLocation, float x, float y)
    {
        this.location    = location;
        this.subLocation = subLocation;
        this.x           = x;
        this.y           = y;
    }
    
    public LocationPoint(LocationPoint p)
    {
        this(p.location, p.subLocation, p.x, p.y);
    }
    
    /** Euclidean distance in metres; the ids are not compared. */
    public float distanceTo(LocationPoint p)
    {
        return (float)Math.hypot(x - p.x, y - p.y);
    }
}
