/*
 * Watches how many REST calls succeeded in a recent time window and opens the no-connection error
 * screen when the rate drops too low. onCreate reads the settings JSON and takes the window length
 * from it. It then starts a Timer whose task posts the successRateCheck Runnable to the
 * main-thread handler. Each check reads the hits stored in the RestApiStatistics singleton, keeps
 * those inside the window, compares their success percentage with the configured minimum and may
 * call Utility.actionOnError. If setup fails, the service stops itself and starts again 5 s later;
 * onDestroy cancels the timer.
 */
package com.evtelin.apiTraking;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.Gson;
import com.evtelin.R;
import com.evtelin.activity.CommonErrorActivity;
import com.evtelin.server_request.SettingResponse;
import com.evtelin.utils.Preference;
import com.evtelin.utils.Utility;
import com.evtelin.utils.Constants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ApiTrackerService extends Service
{
    /**
     * Created in onCreate and cancelled in onDestroy; while it runs, each tick only hands work to
     * mHandler.
     */
    public Timer mTimer = null;
    /**
     * Built while the service is constructed, which Android does on the main thread, so posted
     * Runnables run there.
     */
    private Handler mHandler = new Handler();

    Runnable successRateCheck = null;
    /**
     * Length of the window in seconds; a hit counts only if it is stamped no earlier than now
     * minus this many seconds.
     */
    int notifyPeriod = 0;
    boolean isErrorWindowShown = false;

    @Override
    public void onCreate()
    {
        super.onCreate();
        try {
            SettingResponse settingResponseObj;
            String settings = Preference.getSettings();
            // Any parse failure or missing setting falls into the catch below, which restarts this
            // service one check period later.
            settingResponseObj = new Gson().fromJson(settings, SettingResponse.class);

            notifyPeriod = settingResponseObj.getRestApiCallsStatisticPeriodSeconds();
            // Both branches leave a fresh Timer in mTimer, and any earlier timer is cancelled
            // before it is replaced.
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = new Timer();
            } else {
                mTimer = new Timer();
            }

            successRateCheck = new Runnable() {
                @Override
                public void run() {
                    SettingResponse settingResponseObjNew;
                    int totalCount, totalSuccessCount;
                    float successPercentage = 0;
                    float minSuccessPercentage;
                    Queue<RestApiHitResult> modifiedQueue;

                    // This is the singleton's live list, not a copy; the filtering below works on
                    // its own queue, so the stored list keeps every entry.
                    ArrayList<RestApiHitResult> apiArray = (ArrayList<RestApiHitResult>) RestApiStatistics.getInstance().getRestApiHitResults();

                    Log.d("APITracker", "api Array Size " + apiArray.size());

                    // Example: with notifyPeriod 60 and the time now 10:00:00, the cutoff becomes
                    // 09:59:00, and hits stamped before it are dropped.
                    Calendar currentCal = (Calendar) Calendar.getInstance().clone();
                    currentCal.add(Calendar.SECOND,-notifyPeriod);
                    modifiedQueue=getApiArrayAfterDeleteDataBeforeReducedTime((Calendar)currentCal.clone(),apiArray);

                    ArrayList<RestApiHitResult> reducedArray = new ArrayList<>();
                    reducedArray.addAll(modifiedQueue);

                    Log.d("APITracker", "api Array Size after reducing" + apiArray.size());

                    totalCount = reducedArray.size();
                    totalSuccessCount = getTotalSuccessCount(reducedArray);

                    // The float cast avoids integer division: 7 successes out of 10 give 70.0
                    // rather than 0. An empty window counts as 100, so no error is raised.
                    if (totalCount != 0)
                        successPercentage = (totalSuccessCount / (float) totalCount) * 100;
                    else
                        successPercentage = 100;

                    // If the settings object can't supply the minimum, it becomes 0, and since a
                    // percentage is never below 0 the error branch can't fire.
                    try {
                        settingResponseObjNew = settingResponseObj;
                        minSuccessPercentage = settingResponseObjNew.getRestApiCallsMinSuccessPercentage();
                    } catch (Exception e) {
                        minSuccessPercentage = 0;
                    }

                    // This tests the whole stored list, not the time window; with no hits recorded
                    // at all, nothing is checked.
                    if (RestApiStatistics.getInstance().getRestApiHitResults().size() > 0) {
                        // All three must hold: the rate is below the minimum, the app is in the
                        // foreground, and the error activity is not already open.
                        if (successPercentage < minSuccessPercentage && !Utility.isAppIsInBackground(getApplicationContext()) & !CommonErrorActivity.isActivityRunning()) {

                            // Records the no-internet error in preferences before
                            // Utility.actionOnError handles it.
                            Preference.setCommonErrorInstance(Constants.ERROR_NO_INTERNET,false);

                            Utility.actionOnError(getApplicationContext(), Constants.ERROR_NO_INTERNET, getString(R.string.no_connection));
                        }
                    }

                    Log.d("APITracker", "api successPercentage " + successPercentage);
                }
            };

            // No initial delay, then every 5000 ms. The task only posts successRateCheck to the
            // main-thread handler.
            mTimer.scheduleAtFixedRate(new TimeDisplayTimerTask(), 0, Constants.API_TRACKER_SECOND_INTERVAL);
        } catch (Exception e) {
            // Setup failed, for example unparsable settings: stop this service and queue a restart
            // on the main looper.
            e.printStackTrace();
            getApplicationContext().stopService(new Intent(getApplicationContext(), ApiTrackerService.class));
            // The posted Runnable outlives this instance's onDestroy, so the restart still happens
            // after stopService.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getApplicationContext().startService(new Intent(getApplicationContext(), ApiTrackerService.class));
                }
            }, 5000);

        }
    }

    /**
     * Copies the hits into a ConcurrentLinkedQueue, whose weakly consistent iterator allows
     * remove() during the for-each without a ConcurrentModificationException. It removes hits
     * stamped strictly before the cutoff, so a hit exactly at the cutoff is kept. The caller's
     * list is left unchanged.
     */
    private Queue<RestApiHitResult> getApiArrayAfterDeleteDataBeforeReducedTime(Calendar calendar, ArrayList<RestApiHitResult> restApiHitResults){
        Queue<RestApiHitResult> restApiHitResultQueue=new ConcurrentLinkedQueue<>();
        restApiHitResultQueue.addAll(restApiHitResults);

        Calendar apiCall;
        for (RestApiHitResult restApiHitResult : restApiHitResultQueue) {
            apiCall=(Calendar)Calendar.getInstance().clone();
            apiCall.setTime(restApiHitResult.getEventDateTime());

            if(apiCall.before(calendar)){
                restApiHitResultQueue.remove(restApiHitResult);
            }
        }

        return restApiHitResultQueue;
    }

    /**
     * Counts the hits flagged successful; the result over the filtered size gives the success
     * rate.
     */
    private int getTotalSuccessCount(ArrayList<RestApiHitResult> restApiHitResults){
        int count=0;

        for (RestApiHitResult restApiHitResult : restApiHitResults) {
            if(restApiHitResult.isHitResultSuccessfull()){
                count++;
            }
        }
        return count;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this a stopped tracker keeps checking next to the one started after it.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        // Started service only: binding returns no interface.
        return null;
    }

    /**
     * Runs on the Timer's own thread, so it only posts the check to the main-thread handler, where
     * starting an error activity is allowed.
     */
    class TimeDisplayTimerTask extends TimerTask {

        @Override
        public void run() {
            mHandler.post(successRateCheck);
        }
    }
}
