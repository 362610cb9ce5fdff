package com.obtebex.naviginesdk;

/** A GPS position in degrees; the default one (NaN, NaN) stands for "unknown". */
public class GlobalPoint
{
    public double latitude  = Double.NaN;
    public double longitude = Double.NaN;
    
    public GlobalPoint() {}
    
    public GlobalPoint(double latitude, double longitude)
    {
        this.latitude  = latitude;
        this.longitude = longitude;
    }
}
