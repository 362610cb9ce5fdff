package com.obtebex.naviginesdk;

/**
 * Ordered by time, then by type. Two results with equal time and type compare as equal whatever
 * their values.
 */
public class SensorResult implements Comparable<SensorResult>
{
    /**
     * Accelerometer (in m/s^2 of x, y and z axis)
     *
     * @see hasAccelerometer
     */
    public static final int TYPE_ACCELEROMETER    = 101;

    /**
     * Magnetometer (in uT of x, y and z axis)
     *
     * @see hasMagnetometer
     */
    public static final int TYPE_MAGNETOMETER     = 102;

    /**
     * Gyroscope (in radian/second of x, y and z axis)
     *
     * @see hasGyroscope
     */
    public static final int TYPE_GYROSCOPE        = 103;

    /**
     * Barometer (in hPa)
     *
     * @see hasBarometer
     */
    public static final int TYPE_BAROMETER        = 104;

    public int             type              = 0;

    public long            time              = 0;

    /**
     * Sensor values vector (x, y, z and accuracy)
     */
    public double[]        values = new double[] {0.0, 0.0, 0.0, 0.0};

    public SensorResult()
    {
    }

    /**
     * Accuracy is stored as the fourth vector element, after x, y and z.
     */
    public SensorResult(int _type, long _time, double _x, double _y, double _z, double _accuracy)
    {
        type = _type;
        time = _time;
        values[0] = _x;
        values[1] = _y;
        values[2] = _z;
        values[3] = _accuracy;
    }

    /**
     * Copy constructor
     *
     * @param source - source object
     */
    public SensorResult(SensorResult source)
    {
        // Values are copied element by element, so the copy does not share the source's array.
        type = source.type;
        time = source.time;
        values[0] = source.values[0];
        values[1] = source.values[1];
        values[2] = source.values[2];
        values[3] = source.values[3];
    }

    @Override
    public int compareTo(SensorResult other)
    {
        if (time  < other.time)  return -1;
        if (time  > other.time)  return  1;
        if (type  < other.type)  return -1;
        if (type  > other.type)  return  1;
        return 0;
    }
};
