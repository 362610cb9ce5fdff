package com.obtebex.naviginesdk;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;

/**
 * Default uncaught-exception handler installed when "crash_messages_enabled" is set: writes the
 * crash (thread name and stack trace) to a file in the crash directory, then hands the exception
 * to the handler that was the default before.
 */
public class SentryExceptionHandler implements Thread.UncaughtExceptionHandler
{
    private final String mCrashDir;
    private final Thread.UncaughtExceptionHandler mPrevious;
    
    public SentryExceptionHandler(String crashDir)
    {
        mCrashDir = crashDir;
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // The three SDK threads may each install one; chaining to another of ours would write
        // the crash twice.
        mPrevious = (previous instanceof SentryExceptionHandler) ?
            ((SentryExceptionHandler)previous).mPrevious : previous;
    }
    
    @Override
    public void uncaughtException(Thread thread, Throwable e)
    {
        try
        {
            long time = ObtebexSDK.currentTimeMillis();
            new File(mCrashDir).mkdirs();
            FileWriter writer = new FileWriter(new File(mCrashDir, "crash-" + time + ".txt"));
            writer.write(ObtebexSDK.timeToString(time) + " thread " + thread.getName() + "\n");
            writer.write(Log.getStackTraceString(e));
            writer.close();
        }
        catch (Throwable ignored) {}
        if (mPrevious != null) mPrevious.uncaughtException(thread, e);
    }
}
