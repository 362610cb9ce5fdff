/*
 * Downloads floor-map or object images from the app server and saves them through Utility.
 * onHandleIntent reads the floor id and one or two image paths. With two paths it saves a "normal"
 * and a "selected" image for the same id; with one it saves a floor map. Each image gets its own
 * LoadBitmap task on the shared thread pool, which runs a blocking Glide load in the background
 * and saves the bitmap in onPostExecute on the main thread.
 */
package com.evtelin.service;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaderFactory;
import com.bumptech.glide.load.model.LazyHeaders;
import com.evtelin.data.AppController;
import com.evtelin.utils.Preference;
import com.evtelin.utils.Utility;

import org.apache.http.Header;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.auth.BasicScheme;

public class LoadingBitmapService extends IntentService {

    /**
     * Overwritten by each intent; each task receives its own copies as arguments.
     */
    String floorId,floorURL,imageURLTwo;
    public LoadingBitmapService() {
        super("LoadingBitmapService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        floorId=intent.getStringExtra("floor_id");
        floorURL=intent.getStringExtra("image_url");
        imageURLTwo=intent.getStringExtra("image_url_two");

        // The branch depends on the second path alone. The floor-map case passes a null type,
        // which later routes the save to saveImageFloorMap.
        if(imageURLTwo!=null){
            loadingBitmapFromURL(floorURL,floorId,"normal");
            loadingBitmapFromURL(imageURLTwo,floorId,"selected");
        }else{
            loadingBitmapFromURL(floorURL,floorId,null);
        }
    }

    private void loadingBitmapFromURL(final String floorURL, final String floorId, String type) {
        LoadBitmap loadBitmap=new LoadBitmap();
        // executeOnExecutor with the thread pool lets both images load in parallel, and
        // onHandleIntent returns without waiting for them.
        loadBitmap.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, floorId,floorURL,type);
    }

    class LoadBitmap extends AsyncTask<String,Void,String>{
        Bitmap theBitmap;
        /**
         * Set only after the download succeeds, together with theBitmap.
         */
        String mapId,type;

        public LoadBitmap() {
            // The task is registered with AppController under its toString key until onPostExecute
            // removes it.
            AppController.getInstance().addTask(this.toString(), this);
        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                LazyHeaders authHeaders = new LazyHeaders.Builder()
                        .addHeader("Authorization", new BasicAuthorization("YOUR_USERNAME", "YOUR_PASSWORD"))
                        .build();
                // the image path starts with "/", which the app URL already ends with
                String imageUrl = Preference.getAPPURL() + strings[1].substring(1, strings[1].length());

                // get() blocks this background thread until Glide delivers the bitmap or fails.
                theBitmap = Glide.with(LoadingBitmapService.this)
                        .load(new GlideUrl(imageUrl, authHeaders)).asBitmap()
                        .format(DecodeFormat.PREFER_ARGB_8888).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .skipMemoryCache(true).into(-1, -1).get();
                mapId = strings[0];
                type = strings[2];
            } catch (Exception ignored) {

            }

            // Any exception above is swallowed and leaves theBitmap null, so onPostExecute saves
            // nothing.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            AppController.getInstance().removeTask(this.toString());
            if(theBitmap!=null){
                if(type==null){
                    SaveImage(theBitmap,mapId);
                }else{
                    SaveImageForObjects(theBitmap,mapId,type);
                }
            }
        }
    }

    private void SaveImage(Bitmap finalBitmap, String id) {
        Utility.saveImageFloorMap(finalBitmap,id);
    }
    private void SaveImageForObjects(Bitmap finalBitmap, String customObject, String selectedObject) {
        Utility.saveImageCustomObject(finalBitmap,customObject,selectedObject);
    }


    public class BasicAuthorization implements LazyHeaderFactory {
        private final String username;
        private final String password;

        public BasicAuthorization(java.lang.String username, java.lang.String password) {
            this.username = username;
            this.password = password;
        }

        @Override
        public java.lang.String buildHeader() {
            UsernamePasswordCredentials creds = new UsernamePasswordCredentials(username, password);
            BasicScheme basicAuthorizationScheme = new BasicScheme();
            Header basicAuthorizationHeader = basicAuthorizationScheme.authenticate(creds, "UTF-8", false);
            return  basicAuthorizationHeader.getValue();

        }
    }
}
