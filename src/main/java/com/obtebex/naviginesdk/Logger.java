package com.obtebex.naviginesdk;

import android.util.Log;

/**
 * SDK log: a message goes to android.util.Log when its level is at most the current log level
 * (1 error, 2 info, 3 debug, 4 verbose). Level 0 (the "debug_level" default) logs nothing.
 */
public class Logger
{
    private static volatile int mLogLevel = 0;
    
    public static void setLogLevel(int level)
    {
        mLogLevel = level;
    }
    
    public static void d(String tag, int level, String msg)
    {
        if (level > mLogLevel || msg == null) return;
        switch (level)
        {
            case 1:  Log.e(tag, msg); break;
            case 2:  Log.i(tag, msg); break;
            case 3:  Log.d(tag, msg); break;
            default: Log.v(tag, msg); break;
        }
    }
}
