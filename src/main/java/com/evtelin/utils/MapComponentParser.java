/*
 * Converts server dictionary records into the indoor map view's drawable objects: custom objects,
 * workplace chairs, tracked users and rooms. Custom objects, workplaces and rooms map one record
 * to one object, while users are filtered by floor and must have a locally stored record marked
 * visible. For workplaces, getImageBitmap fetches a state icon through Glide with a Basic
 * Authorization header built from the stored user data. saveImage then writes it to a file, and
 * the resulting path is stored on the record and written to the database so later calls reuse it
 * instead of downloading again.
 */
package com.evtelin.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaderFactory;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.FutureTarget;
import com.example.indoormapview.mapview.components.ChairObj;
import com.example.indoormapview.mapview.components.CustomObjects;
import com.example.indoormapview.mapview.components.RoomObject;
import com.example.indoormapview.mapview.components.UsersObj;
import com.example.indoormapview.mapview.utils.utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evtelin.R;
import com.evtelin.pojo.PinObject;
import com.evtelin.roomdatabase.YotaDataBase;
import com.evtelin.server_request.CheckSMSResponse;
import com.evtelin.server_request.CheckUsersResponse;
import com.evtelin.server_request.CustomObjectDictionaryData;
import com.evtelin.server_request.ProcessedUserResponseData;
import com.evtelin.server_request.RoomDictionaryData;
import com.evtelin.server_request.WorkPlaceResponseData;

import java.util.ArrayList;

import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.auth.BasicScheme;

public class MapComponentParser {


    /**
     * Builds both icons for each record from its byte arrays. When selectedObject has the same id,
     * the normal icon is replaced by the selected one, so that object draws highlighted. A null
     * selectedObject skips the check.
     */
    public static ArrayList<CustomObjects> parseCustomObjectDictionaryDataArray(ArrayList<CustomObjectDictionaryData> data, CustomObjects selectedObject) {

        ArrayList<CustomObjects> geometryList = new ArrayList<>();
        for (CustomObjectDictionaryData datum : data) {
            CustomObjects objects = new CustomObjects();
            objects.setId(String.valueOf(datum.getId()));
            PointF pointF = new PointF(datum.getX(), datum.getY());
            objects.setPoint(pointF);
            objects.setSelectedIcon(utils.bytesToBitmap(datum.getImageSelectedBytes(), 0.3f));
            objects.setIcon(utils.bytesToBitmap(datum.getImageNormalBytes(), 0.3f));


            // Ids are compared as strings, since each record's numeric id is converted with
            // String.valueOf before it is stored.
            if (selectedObject != null && selectedObject.getId().equals(objects.getId())) {
                objects.setIcon(objects.getSelectedIcon());
            }

            geometryList.add(objects);
        }

        return geometryList;
    }

    public static ArrayList<ChairObj> parseWorkPlaceResponseData(ArrayList<WorkPlaceResponseData> data, Context context, String currentMapId){
        String imagePath;
        ArrayList<ChairObj> geometryList = new ArrayList<>();
        for (WorkPlaceResponseData datum : data) {
            ChairObj obj = new ChairObj();
            obj.setId(String.valueOf(datum.getId()));

            PointF pointF = new PointF(datum.getX(), datum.getY());
            obj.setPoint(pointF);

            obj.setName(datum.getUniqueCode());
            obj.setTableHeight(datum.getTableHeight());
            obj.setTableWidth(datum.getTableWidth());

            obj.setTableX(datum.getTableX());
            obj.setTableY(datum.getTableY());
            obj.setCurrentMapId(currentMapId);

            // download and cache the icon for the workplace state unless it is already stored
            if (datum.isSelf()) {
                if (datum.getImageReservedByMeBytes() == null){
                    imagePath = saveImage(getImageBitmap(datum.getImageReservedByMeUrl(),context),currentMapId,datum.getUniqueCode(),"self");
                    datum.setImageReservedByMeBytes(imagePath);
                } else {
                    imagePath = datum.getImageReservedByMeBytes();
                }
            } else if (datum.isReservedWorkPlace()) {
                if (datum.getImageReservedByUserBytes() == null){
                    imagePath = saveImage(getImageBitmap(datum.getImageReservedByUserUrl(),context),currentMapId,datum.getUniqueCode(),"user");
                    datum.setImageReservedByUserBytes(imagePath);
                } else {
                    imagePath = datum.getImageReservedByUserBytes();
                }
            } else if (datum.getImageFreeBytes() == null){
                imagePath = saveImage(getImageBitmap(datum.getImageFreeUrl(),context),currentMapId,datum.getUniqueCode(),"free");
                datum.setImageFreeBytes(imagePath);
            } else {
                imagePath = datum.getImageFreeBytes();
            }
            // Writes the record back so a newly saved path persists for the next parse; this runs
            // for every record, including ones whose path was already set.
            YotaDataBase.getYotaDatabase(context).workPlaceResponseDataDao().updateWorkPlace(datum);
            // BitmapFactory.decodeFile returns null when the file cannot be decoded, in which case
            // the chair gets a null icon.
            obj.setIcon(BitmapFactory.decodeFile(imagePath));
        geometryList.add(obj);
    }
    return geometryList;
}

    /**
     * Keeps only users on the requested floor who also have a local CheckUsersResponse marked
     * visible. Each kept user becomes a UsersObj at the record's x and y coordinates.
     */
    public static ArrayList<UsersObj> parseUserResponseData(ArrayList<ProcessedUserResponseData> data, String floorMapId, Context context, String openedYotaGUY, PinObject clickedPin) {


        ArrayList<UsersObj> geometryList = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {

            // Reset on every pass so a match from a previous record cannot leak into this one.
            CheckUsersResponse checkUsersResponse = null;
            // An empty floorMapId selects records whose floor id reads "1". Otherwise the floor id
            // is compared as text, ignoring case. For example, floorMapId "7" matches a record
            // with floor 7, while "" matches only records on floor 1.
            if (floorMapId.equalsIgnoreCase("")) {

                if (String.valueOf(data.get(i).getFloorMapId()).equalsIgnoreCase("1")) {
                    checkUsersResponse = YotaDataBase.getYotaDatabase(context).checkUserResponseDao().getUser(data.get(i).getId());
                }
            } else if (String.valueOf(data.get(i).getFloorMapId()).equalsIgnoreCase(floorMapId)) {

                checkUsersResponse = YotaDataBase.getYotaDatabase(context).checkUserResponseDao().getUser(data.get(i).getId());

            }


            if (checkUsersResponse != null) {
                if (checkUsersResponse.isVisible()) {
                    final PinObject object = new PinObject();
                    object.setTitle(checkUsersResponse.getName());
                    object.setPin_user_id(checkUsersResponse.getId());
                    object.setMarkerName(checkUsersResponse.getMarkerName());

                    object.setIcon_base_64(checkUsersResponse.getAvatarImageUrl());
                    // The user whose id matches openedYotaGUY gets the white_cir drawable as its
                    // pin id.
                    if (checkUsersResponse.getId().equalsIgnoreCase(openedYotaGUY)) {
                        object.setPinId(R.drawable.white_cir);
                    }
                    // Reassigning clickedPin only changes this method's parameter, not the
                    // caller's reference; the pin that was built is marked as clicked.
                    if (clickedPin != null && checkUsersResponse.getId().equalsIgnoreCase("" + clickedPin.getPin_user_id())) {
                        object.setIs_pin_click(true);
                        clickedPin = object;
                    }


                if (data.get(i) != null) {

                    PointF pointF = new PointF(data.get(i).getX(), data.get(i).getY());
                    object.setPinCord(pointF);
                    UsersObj obj = new UsersObj();
                    obj.setPoint(pointF);
                    obj.setId(checkUsersResponse.getId());
                    // The avatar URL travels as the object's uri, while the drawn icon is always
                    // the same blue round vector drawable, whichever user it is.
                    obj.setUri(object.getIcon_base_64());
                    obj.setIcon(utils.getBitmapFromVectorDrawable(context,R.drawable.ic_yota_guy_round_blue));



                    geometryList.add(obj);
                }
            }
        }

        }
return geometryList;
}

    /**
     * Copies only the id, size and position of each room; no icon is attached.
     */
    public static ArrayList<RoomObject> parseRoomDictonaryResponse(ArrayList<RoomDictionaryData> data) {


        ArrayList<RoomObject> geometryList = new ArrayList<>();

        for (RoomDictionaryData datum : data) {
            RoomObject obj = new RoomObject();
            obj.setId(String.valueOf(datum.getId()));

            obj.setHeight(datum.getHeight());
            obj.setWidth(datum.getWidth());
            obj.setxPos(datum.getX());
            obj.setyPos(datum.getY());

            geometryList.add(obj);
        }



        return geometryList;
    }

    /**
     * Drops the first character of s before appending it to the stored app URL. For example, with
     * a base ending in a slash and s = "/img/a.png", the URL becomes the base followed by
     * "img/a.png". An empty s makes substring throw, and this happens outside the try block.
     */
    public static Bitmap getImageBitmap(String s, Context context) {
        String currentAPPURL = Preference.getAPPURL();

        String url = currentAPPURL + s.substring(1, s.length());
        Bitmap fetchedImage = null;
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        String jsonUserData = Preference.getUserData();
        CheckSMSResponse userData = gson.fromJson(jsonUserData, CheckSMSResponse.class);
        // The stored user's uid serves as both the username and the password in the Basic header.
        String username = userData.getUid();
        String password = userData.getUid();

        LazyHeaders header = new LazyHeaders.Builder()
                .addHeader("Authorization", new BasicAuthorization(username, password))
                .build();

        GlideUrl glideUrl = new GlideUrl(url, header);
        try {
            // future.get() blocks the calling thread until Glide finishes loading the image. Any
            // failure is caught and the method returns null, which then goes on to saveImage.
            FutureTarget<Bitmap> future = Glide.with(context).load(glideUrl).asBitmap().into(-1, -1);
            fetchedImage = future.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fetchedImage;
    }

    /**
     * Passes the status tag ("self", "user" or "free") to Utility.saveImageWorkplace together with
     * the map id and unique code, and returns the path string it produces.
     */
    private static String saveImage(Bitmap bgImage, String currentMapId, String uniqueCode, String status) {
        return Utility.saveImageWorkplace(bgImage,currentMapId,uniqueCode,status);
    }

    /**
     * Glide calls buildHeader when the request is made, so the credentials are only encoded at
     * load time.
     */
    public static class BasicAuthorization implements LazyHeaderFactory {
        private final String username;
        private final String password;

        public BasicAuthorization(String username, String password) {
            this.username = username;
            this.password = password;
        }

        @Override
        public String buildHeader() {
            Credentials creds = new UsernamePasswordCredentials(username, password);

            // Apache's BasicScheme builds the header from "username:password", Base64-encoded as
            // UTF-8 and prefixed with "Basic ". Passing false yields the plain Authorization
            // header rather than the proxy variant, and getValue returns only the value part.
            return BasicScheme.authenticate(creds, "UTF-8", false).getValue();
        }
    }


}
