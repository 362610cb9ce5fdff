/*
 * Bottom-sheet confirmation dialog for a booking, with one of three modes chosen by its arguments.
 * In "time_info" mode it asks the user to confirm a reduced duration, and OK sends new slot data
 * to NewMeetingInfo. In "hours_passed" mode it lists duration choices in 15-minute steps, capped
 * by both the settings maximum and the passed limit. Otherwise it shows the scheduled date and
 * time with a single OK button. setupDialog parses settings and arguments and builds the slot list
 * before initView, because initView branches on those fields. A static reference to the live
 * instance lets other code reach it through getInstance.
 */
package com.evtelin.custom;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evtelin.R;
import com.evtelin.activity.MeetingRoomSearch;
import com.evtelin.activity.NewMeetingInfo;
import com.evtelin.adapter.HoursAdapter;
import com.evtelin.callbacks.BottomUserDialogDismiss;
import com.evtelin.custom_fonts.RobotoRegularButton;
import com.evtelin.custom_fonts.RobotoRegularTextView;
import com.evtelin.horizontal_cal_lib.utils.CalendarUtils;
import com.evtelin.pojo.HourPojo;
import com.evtelin.roomdatabase.YotaDataBase;
import com.evtelin.server_request.SettingResponse;
import com.evtelin.utils.Preference;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class BottomSheetForBookingChangeDuration extends BottomSheetDialogFragment {
    Dialog dialog;
    private RobotoRegularButton ok;
    private RobotoRegularTextView cancel;
    private RobotoRegularTextView bookingText;
    private FrameLayout framelayout;
    /**
     * Upper bound in minutes from the "maxLimitDuration" argument. With zero, no slot list is
     * built.
     */
    private int maxLimitDuration;
    BottomUserDialogDismiss dialogDismiss;

    RelativeLayout design_bottom_sheet;
    /**
     * True whenever an "action" argument is present, whatever its value. It changes what OK does
     * and stops a tap on the sheet container from closing it.
     */
    boolean isSearch;
    /**
     * Starts as the settings maximum booking minutes and is then reused as the running slot value
     * while the list is built.
     */
    int settingDuration;
    RelativeLayout manageLayout;
    String hoursPassed, timeDuration, timeInfo, currentId, previousId;
    int hourSlots, newSelectedCount;
    ProgressDialog progress_dialog;
    /**
     * Set in onCreate and cleared in onDestroy only while it still points to this instance. A
     * sheet destroyed later therefore does not clear the reference held by a newer one.
     */
    public static BottomSheetForBookingChangeDuration bottomSheetForBookingChangeDuration;
    RecyclerView hoursRecycler;
    ArrayList<HourPojo> hoursArray;
    HoursAdapter hoursAdapter;
    String datePassed = null;
String timeRange,roomId;
    /**
     * Returns null when no sheet is alive.
     */
    public static BottomSheetForBookingChangeDuration getInstance() {
        return bottomSheetForBookingChangeDuration;
    }
YotaDataBase yotaDataBase;
    SettingResponse settingResponse;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bottomSheetForBookingChangeDuration = this;
        yotaDataBase = YotaDataBase.getYotaDatabase(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bottomSheetForBookingChangeDuration == this) {
            bottomSheetForBookingChangeDuration = null;
        }
    }

    /**
     * updating UI on changing dates
     */
    public void updateUIOnDateChange(int updatedMinutes,int previousId) {
        // Needs a live NewMeetingInfo instance. It forwards the previous id and minutes there,
        // then closes this sheet.
        NewMeetingInfo.getInstance().updateMeetingRenderingAfterChange(previousId,updatedMinutes);
        dismiss();
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(final Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        this.dialog = dialog;
        View contentView = View.inflate(getContext(), R.layout.user_time_booking, null);
        progress_dialog = new ProgressDialog(getActivity());
        progress_dialog.setMessage(getString(R.string.please_wait));

        hoursArray = new ArrayList<>();
        hoursArray.clear();


        Gson gson = new GsonBuilder().create();
        // The settings JSON comes from Preference. Its max duration string must parse as an int,
        // or Integer.parseInt throws.
        settingResponse = gson.fromJson(Preference.getSettings(), SettingResponse.class);
        settingDuration = Integer.parseInt(settingResponse.getMaxRoomBookDurationMinutes());

        // "time_info" takes precedence over "hours_passed", which takes precedence over the
        // default info mode, so only one mode's fields are filled.
        if (getArguments() != null) {
            if (getArguments().getString("action") != null) {
                isSearch = true;
            }
            if (getArguments().getString("time_info") != null) {
                timeInfo = getArguments().getString("time_info");
                timeDuration = getArguments().getString("time_duration");
                currentId = getArguments().getString("current_id");
                previousId = getArguments().getString("previous_id");
                newSelectedCount = getArguments().getInt("newCount");
            }  else if (getArguments().getString("hours_passed") != null) {
                hoursPassed = getArguments().getString("hours_passed");
                currentId = getArguments().getString("current_id");
                maxLimitDuration = getArguments().getInt("maxLimitDuration");
            } else {
                timeRange = getArguments().getString("time_range");
                roomId = getArguments().getString("room_id");
                if (getArguments().getString("date_set") != null) {
                    datePassed = getArguments().getString("date_set");
                }

            }

        }

        // Both conditions are plain field reads, so the list is built only in hours_passed mode
        // with a nonzero limit.
        if ((hoursPassed != null) & (maxLimitDuration != 0)) {

            // Uses the smaller of the two limits. For example, a settings maximum of 120 and a
            // limit of 90 give 90.
            int bookingDuration = settingDuration;

            if (maxLimitDuration < bookingDuration) {
                bookingDuration = maxLimitDuration;
            }

            // one 15-minute slot per entry, settingDuration ends as the largest slot
            if (maxLimitDuration > 0) {
                hoursArray.add(new HourPojo(15, 1));
                settingDuration = 15;
                // Adds bookingDuration/15 - 1 entries after the first. With 90 that is 5 more
                // entries, 30 to 90 with indexes 2 to 6. Integer division drops any remainder, so
                // 100 also stops at 90.
                for (int index = 0; index < bookingDuration / 15 - 1; index++) {
                    settingDuration = settingDuration + 15;
                    hoursArray.add(new HourPojo(settingDuration, index + 2));
                }
                // The largest duration ends up first. initView stacks the layout from the end, so
                // the list is anchored at the bottom.
                Collections.reverse(hoursArray);
            }
        }

        initView(contentView);

        // Sends dialog dismissal through the fragment's dismiss, so the fragment's onDismiss
        // callback runs.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                dismiss();
            }
        });
        dialog.setContentView(contentView);
        Window window = getDialog().getWindow();
        // Makes the sheet container transparent so the inflated layout's own background shows.
        window.findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);

        // Once shown, the sheet opens fully expanded. Skipping the collapsed state means dragging
        // it down hides it rather than collapsing it.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialog;

                FrameLayout bottomSheet = (FrameLayout) bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                BottomSheetBehavior.from(bottomSheet).setSkipCollapsed(true);

                BottomSheetBehavior.from(bottomSheet).setHideable(true);


            }
        });


        // This must follow setContentView, since only then does contentView have the sheet
        // container as its parent. A peek height equal to the screen height keeps the whole sheet
        // visible even in the collapsed state, and the callback closes the fragment once the sheet
        // is hidden.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
            ((BottomSheetBehavior) behavior).setState(BottomSheetBehavior.STATE_COLLAPSED);
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int screenHeight = displaymetrics.heightPixels;
            ((BottomSheetBehavior) behavior).setPeekHeight(screenHeight);
        }

    }


    /**
     * Parses a "yyyy-MM-dd" string with outFormat and renders it as "dd MMMM yyyy" with inFormat,
     * with the month name in the default locale. On a parse failure the trace is printed and then
     * formatting a null Date throws.
     */
    public String convertedDateMonths(String date) {

        SimpleDateFormat inFormat = new SimpleDateFormat("dd MMMM yyyy");
        SimpleDateFormat outFormat = new SimpleDateFormat("yyyy-MM-dd");

        Date date12 = null;
        try {
            date12 = outFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return inFormat.format(date12);
    }


    /**
     * Initializing views from id
     */
    private void initView(View view) {
        framelayout = view.findViewById(R.id.framelayout);
        bookingText = view.findViewById(R.id.bookingText);
        ok = view.findViewById(R.id.ok);
        cancel = view.findViewById(R.id.cancel);
        design_bottom_sheet = view.findViewById(R.id.design_bottom_sheet);
        manageLayout = view.findViewById(R.id.manageLayout);

        hoursRecycler = view.findViewById(R.id.hoursRecycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Anchoring items to the bottom keeps the largest-first slot list against the buttons'
        // edge of the sheet.
        layoutManager.setStackFromEnd(true);
        hoursRecycler.setLayoutManager(layoutManager);
        hoursRecycler.setItemAnimator(new DefaultItemAnimator());

        // hours_passed mode hides manageLayout and shows the slot list. HoursAdapter also receives
        // hoursPassed.
        if (timeInfo == null) {
            if (hoursPassed != null) {
                manageLayout.setVisibility(View.GONE);
                hoursRecycler.setVisibility(View.VISIBLE);

                hoursAdapter = new HoursAdapter(hoursArray, getActivity(), hoursPassed);
                hoursRecycler.setAdapter(hoursAdapter);
            }
        }
        // Info mode gives OK a fixed size of 280 by 100 pixels, centers it and hides cancel.
        // roomId and timeRange must be present: roomId must parse as an int, and timeRange splits
        // at its first "-" into start and end, so "10:00-11:00" shows from 10:00 till 11:00. With
        // no "date_set", the date is the ISO text of CalendarUtils.selectedDateTime's local date,
        // which matches the format convertedDateMonths expects.
        if (timeInfo == null && hoursPassed == null) {

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(280,
                    100);
            params.setMargins(0, 50, 0, 90);
            params.gravity = Gravity.CENTER;
            ok.setLayoutParams(params);
            ok.setText(getString(R.string.ok_));
            cancel.setVisibility(View.GONE);
            yotaDataBase.roomDictionaryDataDao().getRoom(Integer.parseInt(roomId));
            bookingText.setText(getString(R.string.The_meeting_is_scheduled_for) + " " + getString(R.string._for) + " " + convertedDateMonths(datePassed != null ? datePassed : CalendarUtils.selectedDateTime.toLocalDate() + "") + " " + getString(R.string._from) + " " + timeRange.split("-", 2)[0] + " " + getString(R.string.till) + " " + timeRange.split("-", 2)[1]);
        }
        // Keeps the raw minute string before timeDuration is rewritten for display.
        final String durationMinutes = timeDuration;
        if (timeInfo != null) {
            // After this step timeDuration reads "1 <hours>" for "60" and "<n> <minutes>"
            // otherwise. The start time and DEFAULT_MIN use the minutes passed in.
            if (timeDuration.equalsIgnoreCase("60")) {
                timeDuration = "1" + " " + getString(R.string.hours);
            } else {
                timeDuration = timeDuration + " " + getString(R.string.minutes);
            }
            // The start time shown is the first part of timeInfo moved back by the duration. For
            // example, "10:30 - 11:30" with "45" shows 09:45.
            bookingText.setText(getString(R.string.do_you_really_want) + " " + calculateBackTimeByDifference(timeInfo.split("-")[0].trim(), durationMinutes.trim()) + " " + getString(R.string.till) + " " + timeInfo.split("-", 2)[1] + " " + getString(R.string.and_reduce) + " " + timeDuration);

        }

        // OK closes the sheet first. In search mode it closes the booking in MeetingRoomSearch or
        // finishes any other activity. Otherwise, only in time_info mode, it sends currentId and
        // newSelectedCount to NewMeetingInfo and sets DEFAULT_MIN to the raw minutes. Outside
        // these cases OK only closes the sheet.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (isSearch) {
                    FragmentActivity fragmentActivity = getActivity();
                    if (fragmentActivity != null) {
                        if (fragmentActivity instanceof MeetingRoomSearch) {
                            ((MeetingRoomSearch) fragmentActivity).closeBookingProcess();
                        } else {
                            fragmentActivity.finish();
                        }
                    }
                } else {
                    if(timeInfo!=null) {
                        NewMeetingInfo.getInstance().setNewSlots(currentId, newSelectedCount);
                        NewMeetingInfo.getInstance().DEFAULT_MIN = Integer.parseInt(durationMinutes.trim());
                    }
                }

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // A tap on the sheet container closes it, except in search mode.
        design_bottom_sheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSearch)
                    dismiss();
            }
        });


    }

    /**
     * Closes the fragment once the user drags the sheet into the hidden state.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };

    public BottomUserDialogDismiss getDialogDismiss() {
        return dialogDismiss;
    }

    public void setDialogDismiss(BottomUserDialogDismiss dialogDismiss) {
        this.dialogDismiss = dialogDismiss;
    }

    /**
     * Notifies the callback after the base dismissal. The callback must be set through
     * setDialogDismiss before the sheet closes.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (dialogDismiss != null)
            dialogDismiss.onDialogDismiss();
    }

    /**
     * The progress dialog exists only after setupDialog has run. It cannot be cancelled by the
     * user while shown.
     */
    public void showProgressDialog() {
        if (progress_dialog != null) {
            progress_dialog.show();
            progress_dialog.setCancelable(false);
        }
    }

    public void hideProgressDialog() {

        if (progress_dialog != null) {
            progress_dialog.dismiss();
        }
    }

    /**
     * Subtracts timeDiffMinutes from an "H:mm" string. When the difference fits within the start's
     * minutes, hour is 0 for minute values under 60, so the hour stays as given and unpadded:
     * "9:30" less 15 gives "9:15". Otherwise it works in total minutes and pads the hour: "10:30"
     * less 45 gives 600+30-45=585, which is "09:45".
     */
    private String calculateBackTimeByDifference(String startTime, String timeDiffMinutes) {

        String backTime = "";
        int minutesDiff = Integer.parseInt(timeDiffMinutes);
        int hour = minutesDiff / 60;
        int remainingMinutes = minutesDiff % 60;
        int fetchedHour = Integer.parseInt(startTime.split(":")[0]);
        int fetchedMinutes = Integer.parseInt(startTime.split(":")[1]);


        if (minutesDiff <= fetchedMinutes) {
            int remainingMins = fetchedMinutes - minutesDiff;
            int hours = fetchedHour - hour;
            if (remainingMins < 10) {
                backTime = hours + ":0" + remainingMins;
            } else {
                backTime = hours + ":" + remainingMins;
            }
        } else {
            int totalMinutes = fetchedHour * 60 + fetchedMinutes - minutesDiff;
            int remainingMins = totalMinutes % 60;
            int hours = totalMinutes / 60;
            if (hours < 10) {
                backTime = "0" + hours;
            } else {
                backTime = hours + "";

            }
            if (remainingMins < 10) {
                backTime = backTime + ":0" + remainingMins;
            } else {
                backTime = backTime + ":" + remainingMins;
            }
        }
        return backTime;

    }


}
