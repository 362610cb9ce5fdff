/*
 * Loads people, meeting rooms and custom objects from the local Room database in a background task
 * and merges them into one list of CheckUsersResponse rows. The rows are shown in a RecyclerView
 * that the search box filters as the user types. LoadUsers.doInBackground reads the users and tags
 * each as "avtar_users". It marks a user visible when its id appears in the online-users JSON kept
 * in Preference, then appends custom objects and rooms. onPostExecute stores the merged list in
 * searchUsePojos and builds the adapter. Until then the list is empty and the adapter null, so
 * typing only toggles the clear button.
 */
package com.evtelin.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evtelin.R;
import com.evtelin.adapter.SearchUserAdapter;
import com.evtelin.data.AppController;
import com.evtelin.roomdatabase.YotaDataBase;
import com.evtelin.server_request.CheckUsersResponse;
import com.evtelin.server_request.CustomObjectDictionaryData;
import com.evtelin.server_request.ProcessedUserResponse;
import com.evtelin.server_request.ProcessedUserResponseData;
import com.evtelin.server_request.RoomDictionaryData;
import com.evtelin.utils.Preference;
import com.evtelin.utils.Utility;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class SearchUserListActivity extends AppCompatActivity implements View.OnClickListener{
    private RecyclerView searchUsers;
    /**
     * Full, unfiltered result list. It starts empty in initView and is replaced in
     * LoadUsers.onPostExecute. The filter always reads from here, not from what the adapter
     * currently shows, so each keystroke filters the whole set.
     */
    ArrayList<CheckUsersResponse> searchUsePojos;
    private SearchUserAdapter searchUserAdapter;
    private LinearLayoutManager linearLayoutManager;
    EditText searchUser;
    ImageView backKey,closeResult;
    private RelativeLayout firstRelative;
    YotaDataBase yotaDataBase;
    private FloatingActionButton tripMapFab;
    ProgressBar progressBar;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.changeLang("ru", this);

        // Lets this window appear over the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.search_users);
        // Must be set before initView, because initView starts LoadUsers, which reads yotaDataBase
        // on a pool thread.
        yotaDataBase = YotaDataBase.getYotaDatabase(SearchUserListActivity.this);
        // Looked up before initView so it is ready for onPostExecute, which hides it once data
        // arrives.
        progressBar=(ProgressBar)findViewById(R.id.progressBar);
        initView();
    }

    private void initView() {
        searchUsers = (RecyclerView)findViewById(R.id.search_users);
        searchUser = (EditText)findViewById(R.id.searchUsers) ;
        closeResult=(ImageView)findViewById(R.id.closeResult);
        backKey =(ImageView)findViewById(R.id.backd);
        backKey.setOnClickListener(this);
        linearLayoutManager = new LinearLayoutManager(this);
        searchUsers.setLayoutManager(linearLayoutManager);
        searchUsePojos = new ArrayList<CheckUsersResponse>();
        managingUsers();
        firstRelative =(RelativeLayout)findViewById(R.id.bottom_bar_search);
        firstRelative.setOnClickListener(this);
        closeResult.setOnClickListener(this);
    }
    /**
     * Maps each RoomDictionaryData to a row carrying the room name, the description in the sixth
     * constructor argument and the id as a string. Called from doInBackground, so it runs off the
     * main thread. A null or empty DAO result yields an empty list.
     */
    public ArrayList<CheckUsersResponse> gettingRooms(){
        ArrayList<CheckUsersResponse> roomDictionaryData = new ArrayList<>();
        ArrayList<RoomDictionaryData> getRoomData = (ArrayList<RoomDictionaryData>) yotaDataBase.roomDictionaryDataDao().getRooms();
        if (getRoomData!=null&&getRoomData.size()>0){
            for (RoomDictionaryData room :getRoomData){
                roomDictionaryData.add(new CheckUsersResponse("",room.getName(),"","","",room.getDescription(),"",String.valueOf(room.getId()),false,false,""));
            }
        }
        // Tags every room row so it can be told apart from "avtar_users" and "custom_objects" rows
        // in the merged list.
        for (CheckUsersResponse searchUsePojo:roomDictionaryData){
            searchUsePojo.setTypeOfUserSearched("meeting_room");
        }
        Collections.sort(roomDictionaryData, byName());
        return roomDictionaryData;
    }
    /**
     * Builds one row per custom object. The object's description goes in the second argument, its
     * name in the sixth, and its HTML text, image URL and the "custom_objects" tag are passed
     * directly. A null DAO result gives an empty list. Sorting uses getName of the built rows.
     */
    public ArrayList<CheckUsersResponse> gettingCustomObjects(){
        ArrayList<CheckUsersResponse> customObjectResponsess = new ArrayList<CheckUsersResponse>();
        ArrayList<CustomObjectDictionaryData> customObjectResponse = (ArrayList<CustomObjectDictionaryData>) yotaDataBase.customObjectDictionaryDao().getCustomObjects();
        if (customObjectResponse!=null) {
            for (CustomObjectDictionaryData customObjectResponse1 : customObjectResponse) {
                customObjectResponsess.add(new CheckUsersResponse("", customObjectResponse1.getDescription(), customObjectResponse1.getHtmlText(), "", "", customObjectResponse1.getName(), "", String.valueOf(customObjectResponse1.getId()),false, false, "", "",customObjectResponse1.getImageNormalUrl(), "custom_objects"));
            }
            }
            Collections.sort(customObjectResponsess, SearchUserListActivity.byName());
            return customObjectResponsess;
        }
    private void managingUsers() {
        new LoadUsers().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        tripMapFab = (FloatingActionButton) findViewById(R.id.trip_map_fab);
        tripMapFab.setOnClickListener(this);
        searchUser.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
               // filter never returns null; it always builds a new list, so only a missing adapter
               // skips the update.
               final List<CheckUsersResponse> filteredList = filter(searchUsePojos,text);
                if (filteredList != null){
                    if (searchUserAdapter != null) {
                        searchUserAdapter.setFilter(filteredList);
                    }
                }
                // The clear button is visible only while the box holds text.
                if (text.toString().length() > 0) {
                    closeResult.setVisibility(View.VISIBLE);
                } else {
                    closeResult.setVisibility(View.GONE);
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Hides the soft keyboard for whichever view has focus; it does nothing when no view is
     * focused.
     */
    public void hideInputKey() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Case-insensitive substring match against name or post, using the default locale's
     * lower-casing. An empty query matches every row, because any string contains "". Example:
     * typing "Ан" gives "ан", which matches a row named "Анна".
     */
    private List<CheckUsersResponse> filter(List<CheckUsersResponse> searchUsePojos, CharSequence cs) {
        String query = cs.toString().toLowerCase();
        final List<CheckUsersResponse> filteredSearchUsePojos = new ArrayList<CheckUsersResponse>();
        for (CheckUsersResponse searchUsePojo :searchUsePojos){
            final String name = searchUsePojo.getName().toLowerCase();
            final String post = searchUsePojo.getPost().toLowerCase();
            if (name.contains(query) || post.contains(query)){
                filteredSearchUsePojos.add(searchUsePojo);
            }
        }
        return filteredSearchUsePojos;
    }
    /**
     * Runs the database reads and the online-status merge off the main thread, then hands the
     * merged list to the UI in onPostExecute.
     */
    class LoadUsers extends AsyncTask<Void,Void,ArrayList<CheckUsersResponse>>{
        ArrayList<CheckUsersResponse> userResponseUpdate=new ArrayList<>();
        ArrayList<CheckUsersResponse> roomUsers=new ArrayList<>();
        ArrayList<CheckUsersResponse> customObjects=new ArrayList<>();
        ProcessedUserResponse processedUserResponse = null;

        public LoadUsers() {
            // Registers itself with AppController under its toString key. onPostExecute removes it
            // with the same key.
            AppController.getInstance().addTask(LoadUsers.this.toString(), LoadUsers.this);
        }
        @Override
        protected ArrayList<CheckUsersResponse> doInBackground(Void... voids) {
            ArrayList<CheckUsersResponse> userResponse=(ArrayList<CheckUsersResponse>) yotaDataBase.checkUserResponseDao().getUsers();
            Collections.sort(userResponse, SearchUserListActivity.byName());
            // When the DAO returns users, userResponseUpdate becomes that same list object, so the
            // flag updates and addAll below modify it. Otherwise it stays the empty list from the
            // field initialiser.
            if(userResponse!=null && userResponse.size()>0){
                userResponseUpdate.clear();
                userResponseUpdate = userResponse;
            }
            roomUsers=gettingRooms();
            customObjects=gettingCustomObjects();
            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder.create();
            // Gson returns null for a null or empty string, which sends every user down the
            // offline branch.
            processedUserResponse = gson.fromJson(Preference.getOnlineUsers(), ProcessedUserResponse.class);
            if (processedUserResponse!=null){
                ArrayList<ProcessedUserResponseData> testUsers=processedUserResponse.getProcessedTrackingLabels();
                if(testUsers.size()>0){
                    // Each user is compared with the online labels by id, ignoring case. The first
                    // match marks the user visible. Example: 200 users and 30 online ids take up
                    // to 6000 comparisons.
                    for (CheckUsersResponse checkUsersResponse:userResponseUpdate){
                        boolean userStatus=false;
                        for (ProcessedUserResponseData fProcessedUserResponseData:testUsers){
                            if (checkUsersResponse.getId().equalsIgnoreCase(fProcessedUserResponseData.getId())){
                                userStatus=true;
                                checkUsersResponse.setVisible(true);
                                checkUsersResponse.setTypeOfUserSearched("avtar_users");
                                break;
                            }
                        }
                        if (!userStatus) {
                            checkUsersResponse.setVisible(false);
                            checkUsersResponse.setTypeOfUserSearched("avtar_users");
                        }
                    }
                }else {
                    for (CheckUsersResponse checkUsersResponse : userResponseUpdate) {
                        checkUsersResponse.setVisible(false);
                        checkUsersResponse.setTypeOfUserSearched("avtar_users");
                    }
                }
            }else {
                for (CheckUsersResponse checkUsersResponse:userResponseUpdate){
                    checkUsersResponse.setTypeOfUserSearched("avtar_users");
                    checkUsersResponse.setVisible(false);
                }
            }
            // Final order is users, then custom objects, then rooms. Each group was sorted on its
            // own, and the merged list is not re-sorted.
            userResponseUpdate.addAll(customObjects);
            userResponseUpdate.addAll(roomUsers);
            return userResponseUpdate;
        }


        @Override
        protected void onPostExecute(ArrayList<CheckUsersResponse> checkUsersResponses) {
            super.onPostExecute(checkUsersResponses);

            AppController.getInstance().removeTask(LoadUsers.this.toString());
            progressBar.setVisibility(View.GONE);
            // Runs on the main thread, so swapping the list and creating a fresh adapter cannot
            // race with the text watcher.
            searchUsePojos= checkUsersResponses;
            searchUserAdapter = new SearchUserAdapter(searchUsePojos, SearchUserListActivity.this,getSupportFragmentManager());
            searchUsers.setAdapter(searchUserAdapter);

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.trip_map_fab:
                finish();
                break;
            case R.id.closeResult:
                // Setting empty text fires the watcher, which refilters to every row.
                searchUser.setText("");
                closeResult.setVisibility(View.GONE);
                break;
            case R.id.backd:
                View view1 = this.getCurrentFocus();
                if (view1 != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(view1.getWindowToken(), 0);
                }
                finish();
                break;
        }
    }
    /**
     * Rows are ordered by String.compareTo on the lower-cased names, which compares char codes.
     * For example, "ёлка" sorts after "яблоко" because 'ё' (U+0451) comes after 'я' (U+044F).
     */
    private static Comparator<CheckUsersResponse> byName() {
        return new Comparator<CheckUsersResponse>() {
            @Override
            public int compare(CheckUsersResponse checkUsersResponse, CheckUsersResponse t1) {
                Collator instance = Collator.getInstance(new Locale("ru"));
                instance.setStrength(Collator.PRIMARY);

                return checkUsersResponse.getName().toLowerCase().compareTo(t1.getName().toLowerCase());
            }
        };
    }

}
