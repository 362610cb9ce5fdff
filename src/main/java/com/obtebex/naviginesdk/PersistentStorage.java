/*
 * Keeps a bounded, time-ordered log of string messages in memory and persists it to a private
 * SharedPreferences file on demand. Each message is keyed by its arrival time as a 13-digit
 * zero-padded millisecond string, so the TreeMap's string order matches time order. The oldest
 * entries are evicted first when the size limit is exceeded. Mutators only mark the map dirty;
 * sync writes the whole map as "key:value" strings, and the constructor reads them back. Range
 * queries and removals use a half-open time interval.
 */
package com.obtebex.naviginesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

class PersistentStorage
{
    private static final String        TAG                 = "OBTEBEX_SDK.PersistentStorage";
    
    private Context                    mContext            = null;
    private int                        mMaxSize            = 1000;
    private SharedPreferences          mSettings           = null;
    /**
     * Values are Base64 without line wraps. The Base64 alphabet has no ':', so each stored pair
     * splits into exactly two parts on reload.
     */
    private TreeMap<String,String>     mMessageMap         = new TreeMap<String,String>();
    private boolean                    mSynchronized       = true;
    private long                       mSyncTime           = 0;
    
    public PersistentStorage(Context context, String name, int maxSize)
    {
        mContext = context;
        mMaxSize = maxSize;
        mSettings = mContext.getSharedPreferences("ObtebexSDK.PersistentStorage." + name, Context.MODE_PRIVATE);
        mSyncTime = ObtebexSDK.currentTimeMillis();
        
        Set<String> messages = mSettings.getStringSet("messages", null);
        if (messages != null)
        {
            for (String pair : messages)
            {
                String[] items = pair.split(":");
                // Stored entries that don't split into exactly two parts are skipped.
                if (items.length == 2)
                {
                    mMessageMap.put(items[0], items[1]);
                }
            }
        }
        
        while (mMessageMap.size() > mMaxSize)
        {
            mMessageMap.remove(mMessageMap.firstKey());
            // Marks the trimmed map dirty so the next sync persists the smaller set.
            mSynchronized = false;
        }
    }
    
    public synchronized void addMessage(String msg)
    {
        // For example, time 42 becomes "0000000000042". Two messages in the same millisecond share
        // a key, so the later one replaces the earlier.
        String timeString = String.format("%013d", ObtebexSDK.currentTimeMillis());
        mMessageMap.put(timeString, Base64.encodeToString(msg.getBytes(), Base64.NO_WRAP));
        while (mMessageMap.size() > mMaxSize)
        {
            mMessageMap.remove(mMessageMap.firstKey());
        }
        mSynchronized = false;
    }
    
    public synchronized List<String> getMessages(long minTime, long maxTime)
    {
        String minTimeString = String.format("%013d", minTime);
        String maxTimeString = String.format("%013d", maxTime);
        
        List<String> messages = new ArrayList<String>();
        Set<Map.Entry<String,String>> entrySet = mMessageMap.entrySet();
        Iterator<Map.Entry<String,String>> iterator = entrySet.iterator();
        while (iterator.hasNext())
        {
            Map.Entry<String,String> entry = iterator.next();
            // Includes minTime and excludes maxTime. String comparison equals numeric comparison
            // here because both sides are padded to 13 digits.
            if (entry.getKey().compareTo(minTimeString) >= 0 &&
                entry.getKey().compareTo(maxTimeString) <  0)
            {
                messages.add(new String(Base64.decode(entry.getValue(), Base64.NO_WRAP)));
            }
        }
        return messages;
    }
    
    public synchronized void removeMessages(long minTime, long maxTime)
    {
        String minTimeString = String.format("%013d", minTime);
        String maxTimeString = String.format("%013d", maxTime);
        
        Set<Map.Entry<String,String>> entrySet = mMessageMap.entrySet();
        Iterator<Map.Entry<String,String>> iterator = entrySet.iterator();
        while (iterator.hasNext())
        {
            Map.Entry<String,String> entry = iterator.next();
            if (entry.getKey().compareTo(minTimeString) >= 0 &&
                entry.getKey().compareTo(maxTimeString) <  0)
            {
                mSynchronized = false;
                iterator.remove();
            }
        }
    }
    
    public synchronized int size()
    {
        return mMessageMap.size();
    }
    
    public synchronized long getSyncTime()
    {
        return mSyncTime;
    }
    
    public synchronized void sync()
    {
        // Nothing changed since the last write, so only the sync time is refreshed.
        if (mSynchronized)
        {
            mSyncTime = ObtebexSDK.currentTimeMillis();
            return;
        }
        
        Set<String> msgSet = new TreeSet<String>();
        for (Map.Entry<String,String> entry : mMessageMap.entrySet())
        {
            msgSet.add(entry.getKey() + ":" + entry.getValue());
        }
        
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putStringSet("messages", msgSet);
        // commit writes synchronously, so the calling thread waits until the preferences are
        // stored.
        editor.commit();
        mSynchronized = true;
        mSyncTime = ObtebexSDK.currentTimeMillis();
    }
}
