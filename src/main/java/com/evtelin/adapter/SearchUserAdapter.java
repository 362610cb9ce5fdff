/*
 * Shows a filterable list of search results (people, meeting rooms and custom objects) and hands
 * the tapped entry back to the calling screen as an activity result. The constructor parses the
 * signed-in user from preferences once, and its uid later becomes the Basic credentials for avatar
 * downloads. onBindViewHolder uses the item's type string and post to choose margins, which name
 * view shows, the status icons and the avatar. For each avatar URL it starts a LoadUserImage task
 * that registers with AppController while running and, when done, draws the bitmap only if the
 * image view's tag still points at the same item.
 */
package com.evtelin.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaderFactory;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.FutureTarget;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evtelin.R;
import com.evtelin.activity.SearchUserListActivity;
import com.evtelin.custom.BottomSheetOnHome;
import com.evtelin.custom.CircularImageView;
import com.evtelin.data.AppController;
import com.evtelin.server_request.CheckSMSResponse;
import com.evtelin.server_request.CheckUsersResponse;
import com.evtelin.utils.Preference;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.auth.BasicScheme;

public class SearchUserAdapter extends RecyclerView.Adapter<SearchUserAdapter.ViewHolder> {

    /**
     * Backs every adapter position; setFilter replaces it with a new list, so later edits to the
     * list the caller passed do not change what is displayed.
     */
    public ArrayList<CheckUsersResponse> searchUsePojos;
    Context con;
    BottomSheetOnHome bottomSheetFilters = new BottomSheetOnHome();
    FragmentManager fragmentManager;
    /**
     * Signed-in user parsed from the stored JSON; LoadUserImage reads its uid to build the
     * Authorization header.
     */
    CheckSMSResponse userDataa;

    /**
     * The context must be the SearchUserListActivity, because the row click handler casts it to
     * Activity and to that class.
     */
    public SearchUserAdapter(ArrayList<CheckUsersResponse> searchUsePojos, Context con, FragmentManager fragmentManager) {
        this.searchUsePojos = searchUsePojos;
        this.con = con;
        this.fragmentManager = fragmentManager;
        String json = Preference.getUserData();
        Gson gson = new GsonBuilder().create();
        userDataa = gson.fromJson(json, CheckSMSResponse.class);
    }

    @Override
    public SearchUserAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_user_items, parent, false);
        return new SearchUserAdapter.ViewHolder(v);
    }

    /**
     * Copies the given items into a fresh list and redraws every row; passing an empty list
     * empties the view.
     */
    public void setFilter(List<CheckUsersResponse> searchUsePojos) {
        this.searchUsePojos = new ArrayList<>();
        this.searchUsePojos.addAll(searchUsePojos);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(SearchUserAdapter.ViewHolder holder, final int position) {
        final CheckUsersResponse searchUsePojo = searchUsePojos.get(position);
        // The tag ties the image view to the item it shows, so a LoadUserImage task that finishes
        // after the row was recycled can tell its result is stale.
        holder.user_img.setTag(searchUsePojo);

        // Meeting rooms have no avatar, so the name and role views get a left margin and drop any
        // rules relative to the image. Only the left margin goes through dp conversion; the other
        // margins are raw pixels. For example, at density 2.0 the 20 dp becomes 40 px, while 10
        // and 125 stay 10 px and 125 px.
        if (searchUsePojo.getTypeOfUserSearched().equalsIgnoreCase("meeting_room")) {
            holder.userName.setText(searchUsePojo.getName());
            holder.userNameTwo.setText(searchUsePojo.getName());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int dimensionInPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, con.getResources().getDisplayMetrics());
            layoutParams.setMargins(dimensionInPixel, 10, 125, 0);
            holder.userName.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams2.setMargins(dimensionInPixel, 10, 125, 0);
            layoutParams2.addRule(RelativeLayout.BELOW, R.id.user_name);
            holder.userJobRole.setLayoutParams(layoutParams2);
        } else {
            // Other types place the text to the right of the avatar: the name is aligned to its
            // top, the role sits below the name, and userNameTwo is centred vertically for the
            // one-line case.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(42, 6, 125, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.user_img);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.user_img);

            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams2.setMargins(42, 10, 125, 0);
            layoutParams2.addRule(RelativeLayout.RIGHT_OF, R.id.user_img);
            layoutParams2.addRule(RelativeLayout.BELOW, R.id.user_name);

            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams1.setMargins(46, 10, 125, 0);
            layoutParams1.addRule(RelativeLayout.RIGHT_OF, R.id.user_img);
            // RelativeLayout treats -1 as TRUE for verb rules like CENTER_VERTICAL.
            layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL, -1);

            holder.userName.setLayoutParams(layoutParams);
            holder.userName.setText(searchUsePojo.getName());
            holder.userJobRole.setLayoutParams(layoutParams2);

            holder.userNameTwo.setText(searchUsePojo.getName());
            holder.userNameTwo.setLayoutParams(layoutParams1);
        }

        holder.userJobRole.setText(searchUsePojo.getPost());
        // An empty post switches to the single centred name; otherwise the name and job role are
        // shown as two lines. Exactly one layout is visible in either case.
        if (searchUsePojo.getPost().equalsIgnoreCase("")) {
            holder.userNameTwo.setVisibility(View.VISIBLE);
            holder.userName.setVisibility(View.GONE);
            holder.userJobRole.setVisibility(View.GONE);
        } else {
            holder.userNameTwo.setVisibility(View.GONE);
            holder.userName.setVisibility(View.VISIBLE);
            holder.userJobRole.setVisibility(View.VISIBLE);
        }

        // Rooms and custom objects show neither status icon; for people, isVisible picks the
        // online or offline icon.
        if (searchUsePojo.getTypeOfUserSearched().equalsIgnoreCase("meeting_room")||searchUsePojo.getTypeOfUserSearched().equalsIgnoreCase("custom_objects")) {
            holder.onlineStatus.setVisibility(View.GONE);
            holder.offlineStatus.setVisibility(View.GONE);
        } else {
            if (searchUsePojo.isVisible()) {
                holder.onlineStatus.setVisibility(View.VISIBLE);
                holder.offlineStatus.setVisibility(View.GONE);


            } else {
                holder.onlineStatus.setVisibility(View.GONE);
                holder.offlineStatus.setVisibility(View.VISIBLE);
            }
        }
        if (searchUsePojo.getTypeOfUserSearched().equalsIgnoreCase("meeting_room")) {
            holder.user_img.setVisibility(View.GONE);
        } else {
            holder.user_img.setVisibility(View.VISIBLE);
            // A null or empty URL shows the placeholder at once. Otherwise the download runs on
            // the thread pool so several rows can load at the same time, and the view keeps its
            // current drawable until that task's onPostExecute runs.
            if (searchUsePojo.getAvatarImageUrl() != null) {
                if (searchUsePojo.getAvatarImageUrl().equalsIgnoreCase("")) {
                    holder.user_img.setImageResource(R.drawable.ic_empty_avatar);
                } else {
                    try {

                        new LoadUserImage(holder.user_img, searchUsePojo).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, searchUsePojo.getAvatarImageUrl());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                holder.user_img.setImageResource(R.drawable.ic_empty_avatar);
            }
        }
        // The tapped item goes back under the "user_detail" extra with RESULT_OK. The keyboard is
        // hidden before finish() closes the search screen.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("user_detail", searchUsePojo);
                ((Activity) con).setResult(Activity.RESULT_OK, intent);
                ((SearchUserListActivity) con).hideInputKey();
                ((Activity) con).finish();

            }
        });
    }

    @Override
    public int getItemCount() {
        return searchUsePojos.size();
    }

    /**
     * The String result is not used: the decoded bitmap travels from doInBackground to
     * onPostExecute through the theBitmap field.
     */
    class LoadUserImage extends AsyncTask<String, Void, String> {

        CircularImageView user_img;
        Bitmap theBitmap = null;
        CheckUsersResponse checkUsersResponse;

        public LoadUserImage(CircularImageView user_circle_img, CheckUsersResponse checkUsersResponse1) {
            this.checkUsersResponse = checkUsersResponse1;
            this.user_img = user_circle_img;
            // Registered under its identity string so AppController can track running loads;
            // onPostExecute removes the same key.
            AppController.getInstance().addTask(toString(), this);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                LazyHeaders lazyHeaders = new LazyHeaders.Builder()
                        .addHeader("Authorization", new BasicAuthorization(userDataa.getUid(), userDataa.getUid())).build();
                // The first character of the relative path is dropped before it is appended to the
                // app base URL, so a path like "/a/b.png" becomes base + "a/b.png".
                String avatrURL = Preference.getAPPURL() + strings[0].substring(1, strings[0].length());
                FutureTarget<Bitmap> futureBitmap = Glide.with(con).load(new GlideUrl(avatrURL, lazyHeaders)).asBitmap()
                        .into(-1, -1);
                // get() blocks this background thread until Glide delivers or fails. Any exception
                // is printed and leaves theBitmap null, which onPostExecute turns into the
                // placeholder.
                theBitmap = futureBitmap.get();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            AppController.getInstance().removeTask(toString());
            // If the view was rebound to another item meanwhile, the result is discarded so it
            // does not overwrite the newer row's image.
            if (user_img.getTag() != checkUsersResponse) {
                return;
            }
            // When the download failed, the view shows the empty avatar placeholder.
            if (theBitmap == null) {
                user_img.setImageResource(R.drawable.ic_empty_avatar);
            } else {
                user_img.setImageBitmap(theBitmap);
                // Custom objects get a grey circular background behind the image; other types have
                // any background left by a recycled row cleared.
                if (checkUsersResponse.getTypeOfUserSearched().equalsIgnoreCase("custom_objects"))
                    user_img.setBackground(con.getResources().getDrawable(R.drawable.small_circle_grey));
                else
                    user_img.setBackground(null);

            }
        }

    }

    /**
     * Looks the row views up once per inflated layout so binding does not repeat the findViewById
     * calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        CircularImageView user_img;
        TextView userName;
        ImageView onlineStatus;
        ImageView offlineStatus;
        TextView userNameTwo;
        TextView userJobRole;

        public ViewHolder(View itemView) {
            super(itemView);
            user_img = (CircularImageView) itemView.findViewById(R.id.user_img);
            userName = (TextView) itemView.findViewById(R.id.user_name);
            userNameTwo = (TextView) itemView.findViewById(R.id.user_name_two);
            userJobRole = (TextView) itemView.findViewById(R.id.user_job_role);
            onlineStatus = (ImageView) itemView.findViewById(R.id.online_status);
            offlineStatus = (ImageView) itemView.findViewById(R.id.offline_status);
        }
    }

    /**
     * Glide calls buildHeader when it makes the request. BasicScheme encodes "username:password"
     * as UTF-8 base64 behind the "Basic " prefix, the false flag makes it a non-proxy header, and
     * only the header value is returned.
     */
    public class BasicAuthorization implements LazyHeaderFactory {
        private final String username;
        private final String password;

        public BasicAuthorization(String username, String password) {
            this.username = username;
            this.password = password;
        }

        @Override
        public String buildHeader() {
            return BasicScheme.authenticate(new UsernamePasswordCredentials(username, password), "UTF-8", false).getValue();
        }
    }
}
