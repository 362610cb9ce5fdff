/*
 * Resets the app's cached data in the background behind a non-cancelable progress dialog, then
 * reopens HomeActivity. doInBackground blanks each floor's bitmap preference and the cached
 * preferences, cancels FetchingSettings' static timers, deletes image files, stops whichever
 * listed services are running and then starts all of them again except LoadingBitmapService. The
 * task is registered with AppController when constructed and removed from it in onPostExecute.
 */
package com.evtelin.utils;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.evtelin.R;
import com.evtelin.activity.HomeActivity;
import com.evtelin.apiTraking.ApiTrackerService;
import com.evtelin.data.AppController;
import com.evtelin.server_request.FloorResponseData;
import com.evtelin.service.BuildindApiService;
import com.evtelin.service.FetchingCustomObjectsDictionaryData;
import com.evtelin.service.FetchingFloorData;
import com.evtelin.service.FetchingProcessedTrackedUsers;
import com.evtelin.service.FetchingReservedWorkPlace;
import com.evtelin.service.FetchingRoomDictionaryData;
import com.evtelin.service.FetchingSettings;
import com.evtelin.service.FetchingTrackedUsers;
import com.evtelin.service.FetchingUserMessages;
import com.evtelin.service.FetchingWorkPlaceDictionaryData;
import com.evtelin.service.LoadingBitmapService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class CacheManager extends AsyncTask {

    Context context;
    ProgressDialog progressDialog;

    public CacheManager(Context context) {
        // Registered under its toString key; onPostExecute removes it with the same key.
        AppController.getInstance().addTask(toString(), this);
        this.context = context;
        // The context must be able to show a dialog, since onPreExecute shows this one.
        this.progressDialog = new ProgressDialog(context);
    }

    @Override
    protected void onPreExecute() {
        progressDialog.setMessage(context.getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        ArrayList<FloorResponseData> floorMapArrayFromJSON = Utility.getFloorMapArrayFromJSON();
        // A null floor list just skips the per-floor reset; otherwise each floor's bitmap entry,
        // keyed by its id, is set to an empty string.
        if (floorMapArrayFromJSON != null)
            for (FloorResponseData floorData :
                    floorMapArrayFromJSON) {
                Preference.setFloorBasedBitmap(String.valueOf(floorData.getId()), "");
            }
        Preference.setOnlineUsers("");
        Preference.setRoomData("");
        Preference.setObjectsData("");
        Preference.setChairsData("");
        Preference.setFloorData("");
        Preference.setLastFloorId("");
        Preference.setBuildingData("");
        Preference.setSettings("");


        if (FetchingSettings.mTimer != null)
            FetchingSettings.mTimer.cancel();
        if (FetchingSettings.mTimer1 != null)
            FetchingSettings.mTimer1.cancel();

        // The static timers are cancelled and cleared here, before FetchingSettings itself is
        // stopped and started again below.
        FetchingSettings.mTimer = null;
        FetchingSettings.mTimer1 = null;

        Utility.deleteImageFiles();


        Class[] stopServices = {FetchingFloorData.class, BuildindApiService.class, LoadingBitmapService.class
                , FetchingTrackedUsers.class, FetchingProcessedTrackedUsers.class, FetchingWorkPlaceDictionaryData.class
                , FetchingReservedWorkPlace.class, FetchingUserMessages.class, FetchingRoomDictionaryData.class, FetchingCustomObjectsDictionaryData.class, FetchingSettings.class, ApiTrackerService.class};

        ArrayList<Class> services = new ArrayList<>();
        services.addAll(Arrays.asList(stopServices));

        for (Class cls : services) {
            // Only services reported as running are stopped.
            if (AppController.getInstance().isMyServiceRunning(cls))
                context.stopService(new Intent(AppController.getInstance(), cls));
        }

        // LoadingBitmapService is not restarted below
        services.remove(LoadingBitmapService.class);

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Lists running services to the debug log only; nothing below depends on it.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            Log.d("ssssss", " Running Services" + service.service.getShortClassName());
        }

        for (Class cls : services) {
            // Running is checked again, so a service still reported as running is not started a
            // second time.
            if (!AppController.getInstance().isMyServiceRunning(cls))
                context.startService(new Intent(context, cls));
        }


        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        AppController.getInstance().removeTask(toString());
        progressDialog.dismiss();
        // The removing-cache flag stays true when the device is offline at the end of the reset.
        if (Utility.isInternetConnected(context)) {
            Preference.setRemovingCache(false);
        } else {
            Preference.setRemovingCache(true);
        }

        Intent intent = new Intent(context, HomeActivity.class);
        // CLEAR_TOP drops any activities above an existing HomeActivity, and NEW_TASK lets the
        // start work when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    void deleteFileRecursivily(File dir) {
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            // Children are deleted before their directory, since a directory must be empty before
            // delete can remove it.
            for (File child : children)
                deleteFileRecursivily(child);
        }

        dir.delete();
    }
}
