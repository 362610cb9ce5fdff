/*
 * Collects accelerometer, magnetometer, gyroscope and barometer readings on a dedicated thread and
 * keeps a rolling three-second buffer of them for other threads to read. The constructor starts
 * the thread. run looks up the first sensor of each type, registers a listener for each one found,
 * and then loops, dropping buffered results older than STORAGE_TIMEOUT. When terminate sets the
 * stop flag, the loop ends and run unregisters the listeners. Listener callbacks go through
 * updateSensor and updateAccuracy, which keep the latest value and accuracy per sensor and append
 * timestamped SensorResult entries; readers take the same object lock and receive new arrays or
 * copies.
 */
package com.obtebex.naviginesdk;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SensorThread extends Thread
{
    public static final String   TAG                      = "OBTEBEX_SDK.SensorThread";
    
    /**
     * Pause between purge passes in the run loop: 100 ms while sensors are enabled, 1000 ms
     * otherwise.
     */
    public static final int      SLEEP_TIMEOUT_ACTIVE     = 100;
    public static final int      SLEEP_TIMEOUT_PASSIVE    = 1000;
    /**
     * Age after which a buffered result is removed. It is measured with
     * ObtebexSDK.currentTimeMillis, the same clock that stamps the results.
     */
    public static final int      STORAGE_TIMEOUT          = 3000; // in milliseconds
    
    private Context                  mContext             = null;
    /**
     * Volatile because terminate is called from another thread while run polls the flag.
     */
    private volatile boolean         mStopFlag            = false;
    /**
     * Set by the first processed reading of each type and never reset; the matching vector getter
     * returns null until then.
     */
    private boolean                  mHasAccel            = false;
    private boolean                  mHasMagnet           = false;
    private boolean                  mHasGyro             = false;
    private boolean                  mHasBaro             = false;
    private float[]                  mAcValues            = new float[3];
    private float[]                  mMgValues            = new float[3];
    private float[]                  mGyValues            = new float[3];
    private float[]                  mOrValues            = new float[3];
    private float[]                  mBarValues           = new float[1];
    /**
     * Latest accuracy status per sensor from onAccuracyChanged. It is attached to every later
     * reading of that type and stays 0 until the first callback.
     */
    private int                      mAcAccuracy          = 0;
    private int                      mMgAccuracy          = 0;
    private int                      mGyAccuracy          = 0;
    private int                      mBarAccuracy         = 0;
    private SensorManager            mSensorManager       = null;
    /**
     * Kept in append order, which is time order because each entry is stamped at delivery. The
     * purge loop relies on this to remove only a prefix. Guarded by this object's lock.
     */
    private List<SensorResult>       mSensorResults       = new ArrayList<SensorResult>();
    
    private SensorEventListener      mAccelListener       = null;
    private SensorEventListener      mMagnetListener      = null;
    private SensorEventListener      mGyroListener        = null;
    private SensorEventListener      mBaroListener        = null;
    
    private Sensor                   mAccelerometer       = null;
    private Sensor                   mMagnetometer        = null;
    private Sensor                   mGyroscope           = null;
    private Sensor                   mBarometer           = null;
    
    /**
     * Only gates updateSensor. Listeners stay registered either way, so disabling drops incoming
     * readings rather than unregistering the sensors.
     */
    private boolean                  mSensorsEnabled      = false;
    
    /**
     * Construction starts the thread at once, so run can begin before the constructor returns.
     */
    public SensorThread(Context context)
    {
        mContext = context;
        if (ObtebexSDK.getParameter(mContext, "crash_messages_enabled", false))
        {
            // Replaces the default uncaught exception handler for every thread in the process, not
            // just this one.
            Thread.setDefaultUncaughtExceptionHandler(
                new SentryExceptionHandler(ObtebexSDK.getCrashDir()));
        }
        super.start();
    }
    
    /**
     * Only requests a stop. run notices the flag after its current sleep, which is at most one
     * second, then unregisters the listeners.
     */
    public void terminate()
    {
        mStopFlag = true;
    }
    
    public void setSensorsEnabled(boolean newSensorsEnabled)
    {
        Logger.d(TAG, 2, "Sensors enabled: " + newSensorsEnabled);
        mSensorsEnabled = newSensorsEnabled;
    }
    
    /**
     * Copies each result stamped at or after time, then sorts the copies by time and, for equal
     * times, by sensor type via SensorResult.compareTo. Results older than three seconds are
     * already purged, so an older time returns the whole buffer.
     */
    public List<SensorResult> getSensorResults(long time)
    {
        List<SensorResult> results = new ArrayList<SensorResult>();
        // Copying under the lock keeps the buffer from being purged or appended while it is read;
        // the sort then works on private copies outside the lock.
        synchronized(this)
        {
            for (int i = 0; i < mSensorResults.size(); ++i)
            {
                try
                {
                    SensorResult sensor = mSensorResults.get(i);
                    if (sensor.time >= time)
                        results.add(new SensorResult(sensor));
                }
                catch (Throwable e) {}
            }
        }
        Collections.sort(results);
        return results;
    }
    
    /**
     * Counts only unpurged results, so roughly the last three seconds of readings.
     */
    public int getSensorResultsNumber()
    {
        synchronized(this)
        {
            return mSensorResults.size();
        }
    }
    
    public float[] getAccelVector()
    {
        synchronized(this)
        {
            // Four entries: x, y and z, then the accuracy status as a float.
            return (mHasAccel) ? new float[] {mAcValues[0], mAcValues[1], mAcValues[2], mAcAccuracy} :
                                 null;
        }
    }
    
    public float[] getMagnetVector()
    {
        synchronized(this)
        {
            return (mHasMagnet) ? new float[] {mMgValues[0], mMgValues[1], mMgValues[2], mMgAccuracy} :
                                  null;
        }
    }
    
    public float[] getGyroVector()
    {
        synchronized(this)
        {
            return (mHasGyro) ? new float[] {mGyValues[0], mGyValues[1], mGyValues[2], mGyAccuracy} :
                                null;
        }
    }
    
    public float[] getBaroVector()
    {
        synchronized(this)
        {
            // The barometer has one value, so pressure fills the x, y and z slots and the accuracy
            // status fills the fourth.
            return (mHasBaro) ? new float[] {mBarValues[0], mBarValues[0], mBarValues[0], mBarAccuracy} :
                                null;
        }
    }
    
    private void updateSensor(int type, float[] values, long nsec)
    {
        // If sensors are disabled - dont process updates
        if (!mSensorsEnabled) return;
        
        // Readings are stamped with ObtebexSDK.currentTimeMillis at delivery; the event's
        // nanosecond timestamp is passed in but not used.
        long msec = ObtebexSDK.currentTimeMillis();
        
        try
        {
            // The lock keeps the cached arrays and the buffer consistent with the getters and with
            // the purge loop in run.
            synchronized(this)
            {
                switch (type)
                {
                    case Sensor.TYPE_ACCELEROMETER:
                    {
                        Logger.d(TAG, 3, "Update ACCELEROMETER: " + values[0] + ", " + values[1] + ", " + values[2]);
                        mHasAccel = true;
                        mAcValues[0] = values[0];
                        mAcValues[1] = values[1];
                        mAcValues[2] = values[2];
                        // Each reading is cached as the latest value and also appended to the
                        // buffer with the current accuracy.
                        mSensorResults.add(new SensorResult(SensorResult.TYPE_ACCELEROMETER, msec,
                                mAcValues[0], mAcValues[1], mAcValues[2], mAcAccuracy));
                        break;
                    }
                    case Sensor.TYPE_MAGNETIC_FIELD:
                    {
                        Logger.d(TAG, 3, "Update MAGNETOMETER: " + values[0] + ", " + values[1] + ", " + values[2]);
                        mHasMagnet = true;
                        mMgValues[0] = values[0];
                        mMgValues[1] = values[1];
                        mMgValues[2] = values[2];
                        mSensorResults.add(new SensorResult(SensorResult.TYPE_MAGNETOMETER, msec,
                                mMgValues[0], mMgValues[1], mMgValues[2], mMgAccuracy));
                        break;
                    }
                    case Sensor.TYPE_GYROSCOPE:
                    {
                        Logger.d(TAG, 3, "Update GYROSCOPE: " + values[0] + ", " + values[1] + ", " + values[2]);
                        mHasGyro = true;
                        mGyValues[0] = values[0];
                        mGyValues[1] = values[1];
                        mGyValues[2] = values[2];
                        mSensorResults.add(new SensorResult(SensorResult.TYPE_GYROSCOPE, msec,
                                mGyValues[0], mGyValues[1], mGyValues[2], mGyAccuracy));
                        break;
                    }
                    case Sensor.TYPE_PRESSURE:
                    {
                        Logger.d(TAG, 3, "Update BAROMETER: " + values[0]);
                        mHasBaro = true;
                        mBarValues[0] = values[0];
                        // Pressure is repeated in all three vector slots so its SensorResult has
                        // the same shape as the three-axis sensors.
                        mSensorResults.add(new SensorResult(SensorResult.TYPE_BAROMETER, msec,
                                mBarValues[0], mBarValues[0], mBarValues[0], mBarAccuracy));
                        break;
                    }
                }
            }
        }
        catch (Throwable e)
        {
            Logger.d(TAG, 1, Log.getStackTraceString(e));
        }
    }
    
    /**
     * Types other than the four handled ones are ignored.
     */
    private void updateAccuracy(int type, int status)
    {
        switch (type)
        {
            case Sensor.TYPE_ACCELEROMETER:
                mAcAccuracy = status;
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                mMgAccuracy = status;
                break;
            case Sensor.TYPE_GYROSCOPE:
                mGyAccuracy = status;
                break;
            case Sensor.TYPE_PRESSURE:
                mBarAccuracy = status;
                break;
        }
    }

    // Determine if the device hasGyroscope functionality
    public boolean hasGyroscope()
    {
        // mSensorManager is set only inside run, so this and the three checks below return false
        // until run has obtained it, whatever the hardware has.
        return (mSensorManager != null && mSensorManager.getSensorList(Sensor.TYPE_GYROSCOPE).size() > 0);
    }

    // Determine if the device hasBarometer functionality
    public boolean hasBarometer()
    {
        return (mSensorManager != null && mSensorManager.getSensorList(Sensor.TYPE_PRESSURE).size() > 0);
    }

    // Determine if the device hasAccelerometer functionality
    public boolean hasAccelerometer()
    {
        return (mSensorManager != null && mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).size() > 0);
    }

    // Determine if the device hasMagnetometer functionality
    public boolean hasMagnetometer()
    {
        return (mSensorManager != null && mSensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD).size() > 0);
    }
    
    @Override
    public void run()
    {
        // Initializing the looper
        Looper.prepare();
        
        // Trying to initialize sensor manager, under synchronized block protected by lock
        synchronized(this)
        {
            try
            {
                // Setup runs under the object lock, so getters called meanwhile wait until the
                // sensors and listeners are in place.
                mSensorManager = (SensorManager)mContext.getSystemService(Context.SENSOR_SERVICE);
                if (mSensorManager != null)
                {
                    List<Sensor> sensorList = null;
                    // Only the first sensor of each type is used. A missing type leaves its field
                    // null, and every later step skips it.
                    sensorList = mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
                    if (sensorList.size() > 0)
                        mAccelerometer = sensorList.get(0);
                    sensorList = mSensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
                    if (sensorList.size() > 0)
                        mMagnetometer = sensorList.get(0);
                    sensorList = mSensorManager.getSensorList(Sensor.TYPE_GYROSCOPE);
                    if (sensorList.size() > 0)
                        mGyroscope = sensorList.get(0);
                    sensorList = mSensorManager.getSensorList(Sensor.TYPE_PRESSURE);
                    if (sensorList.size() > 0)
                        mBarometer = sensorList.get(0);
                    
                    if (mAccelerometer != null)
                    {
                        // The four listeners have the same body. The event's own sensor type
                        // decides which cached values updateSensor changes.
                        mAccelListener = new SensorEventListener() {
                            @Override
                            public void onSensorChanged(SensorEvent event)
                            {
                                int    type   = event.sensor.getType();
                                float[] values = event.values;
                                long   nsec   = event.timestamp;
                                updateSensor(type, values, nsec);
                            }
                            @Override
                            public void onAccuracyChanged(Sensor sensor, int status)
                            {
                                int type = sensor.getType();
                                updateAccuracy(type, status);
                            }
                        };
                    }
                    
                    if (mMagnetometer != null)
                    {
                        mMagnetListener = new SensorEventListener() {
                            @Override
                            public void onSensorChanged(SensorEvent event)
                            {
                                int    type   = event.sensor.getType();
                                float[] values = event.values;
                                long   nsec   = event.timestamp;
                                updateSensor(type, values, nsec);
                            }
                            @Override
                            public void onAccuracyChanged(Sensor sensor, int status)
                            {
                                int type = sensor.getType();
                                updateAccuracy(type, status);
                            }
                        };
                    }
                    
                    if (mGyroscope != null)
                    {
                        mGyroListener = new SensorEventListener() {
                            @Override
                            public void onSensorChanged(SensorEvent event)
                            {
                                int    type   = event.sensor.getType();
                                float[] values = event.values;
                                long   nsec   = event.timestamp;
                                updateSensor(type, values, nsec);
                            }
                            @Override
                            public void onAccuracyChanged(Sensor sensor, int status)
                            {
                                int type = sensor.getType();
                                updateAccuracy(type, status);
                            }
                        };
                    }
                    
                    if (mBarometer != null)
                    {
                        mBaroListener = new SensorEventListener() {
                            @Override
                            public void onSensorChanged(SensorEvent event)
                            {
                                int    type   = event.sensor.getType();
                                float[] values = event.values;
                                long   nsec   = event.timestamp;
                                updateSensor(type, values, nsec);
                            }
                            @Override
                            public void onAccuracyChanged(Sensor sensor, int status)
                            {
                                int type = sensor.getType();
                                updateAccuracy(type, status);
                            }
                        };
                    }
                    
                    // Listeners are registered only after all of them are built. SENSOR_DELAY_GAME
                    // asks for a fast update rate.
                    if (mAccelerometer != null)
                        mSensorManager.registerListener(mAccelListener, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
                    if (mMagnetometer != null)
                        mSensorManager.registerListener(mMagnetListener, mMagnetometer, SensorManager.SENSOR_DELAY_GAME);
                    if (mGyroscope != null)
                        mSensorManager.registerListener(mGyroListener, mGyroscope, SensorManager.SENSOR_DELAY_GAME);
                    if (mBarometer != null)
                        mSensorManager.registerListener(mBaroListener, mBarometer, SensorManager.SENSOR_DELAY_GAME);
                }
            }
            catch (Throwable e)
            {
                // A failure here leaves any sensors already registered working, and the loop below
                // still runs.
                Logger.d(TAG, 1, Log.getStackTraceString(e));
            }
        }
        
        // Main thread loop: until stop flag is set to true
        while (!mStopFlag)
        {
            // Example: at time 10000 with entries stamped 6500, 7200 and 8000. 6500+3000 is not
            // above 10000, so that entry is outdated. 7200+3000 is above 10000, so the scan stops
            // with pos at 1 and only the first entry is cleared.
            long time = ObtebexSDK.currentTimeMillis();
            synchronized(this)
            {
                int pos = 0;
                while (pos < mSensorResults.size())
                {
                    // getting the iterator cell
                    SensorResult sr = mSensorResults.get(pos);
                    
                    // Stop at the first result that is not outdated yet
                    if (time < sr.time + STORAGE_TIMEOUT)
                        break;
                    pos++;
                }
                // Clearing the subList removes the whole outdated prefix in one operation.
                if (pos > 0)
                    mSensorResults.subList(0, pos).clear();
            }
            // Purging runs more often while sensors are enabled, when the buffer grows fastest.
            ObtebexSDK.sleep(mSensorsEnabled ? SLEEP_TIMEOUT_ACTIVE : SLEEP_TIMEOUT_PASSIVE);
        }
        
        // Finishing.
        synchronized(this)
        {
            try
            {
                // Each listener is unregistered only if its sensor was found, matching the
                // registration above. Errors are swallowed per listener so one failure doesn't
                // stop the rest.
                if (mSensorManager != null)
                {
                    if (mAccelerometer != null)
                    {
                        try { mSensorManager.unregisterListener(mAccelListener); } catch (Throwable e) {}
                    }
                    if (mMagnetometer != null)
                    {
                        try { mSensorManager.unregisterListener(mMagnetListener); } catch (Throwable e) {}
                    }
                    if (mGyroscope != null)
                    {
                        try { mSensorManager.unregisterListener(mGyroListener); } catch (Throwable e) {}
                    }
                    if (mBarometer != null)
                    {
                        try { mSensorManager.unregisterListener(mBaroListener); } catch (Throwable e) {}
                    }
                }
            }
            catch (Throwable e)
            {
                Logger.d(TAG, 1, Log.getStackTraceString(e));
            }
        }
        // Releases the Looper prepared at the start of run.
        Looper.myLooper().quit();
        Logger.d(TAG, 2, "Stopped");
    }
}
