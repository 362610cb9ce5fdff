/*
 * Lists the user search results passed in the launching intent, under a toolbar whose back arrow
 * closes the screen. A floating button returns to HomeActivity. onCreate reads the "search_result"
 * extra, then settingToolbar and initView set up the toolbar and a RecyclerView backed by
 * SearchUserAdapter.
 */
package com.evtelin.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;

import com.evtelin.R;
import com.evtelin.adapter.SearchUserAdapter;
import com.evtelin.server_request.CheckUsersResponse;
import com.evtelin.utils.Utility;

import java.util.ArrayList;

public class SearchResult extends AppCompatActivity implements View.OnClickListener {
    private RecyclerView searchUsers;
    private SearchUserAdapter searchUserAdapter;
    private LinearLayoutManager linearLayoutManager;
    Intent intent;
    private FloatingActionButton tripMapFab;

    /**
     * Stays null when the "search_result" extra is absent, and is handed to the adapter as is.
     */
    ArrayList<CheckUsersResponse> searchUsePojos;
    private Toolbar toolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.changeLang("ru", SearchResult.this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.search_result);
        intent = getIntent();
        if (intent.hasExtra("search_result")) {
            searchUsePojos = (ArrayList<CheckUsersResponse>) intent.getSerializableExtra("search_result");
        }
        settingToolbar();
        initView();
    }

    private void settingToolbar() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setSubtitleTextColor(getResources().getColor(R.color.white));
        // setSupportActionBar must come before the getSupportActionBar calls below, which
        // configure the toolbar now acting as the action bar.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("ABC");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setSubtitle("Software Developer");
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        // The back arrow is tinted white with SRC_ATOP, so only its visible pixels take the color.
        final Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {

        searchUsers = (RecyclerView) findViewById(R.id.search_users);

        tripMapFab = (FloatingActionButton) findViewById(R.id.trip_map_fab);

        linearLayoutManager = new LinearLayoutManager(this);
        searchUsers.setLayoutManager(linearLayoutManager);
        searchUserAdapter = new SearchUserAdapter(searchUsePojos, this, getSupportFragmentManager());
        searchUsers.setAdapter(searchUserAdapter);

        tripMapFab.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.trip_map_fab:
                Intent intent = new Intent(SearchResult.this, HomeActivity.class);
                // With CLEAR_TOP, an existing HomeActivity in the task has the activities above it
                // removed. Calling finish afterward also closes this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
        }
    }
}
