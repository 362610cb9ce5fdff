/*
 * Opens a scrollable month calendar on the date given in the "date" extra and returns the picked
 * date as epoch milliseconds. A tap on the root view closes the screen without a result.
 */
package com.evtelin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;

import com.evtelin.R;
import com.evtelin.calanderWithscrollableMonths.ScrollableMonthCalendar;
import com.evtelin.calanderWithscrollableMonths.SelectDate;
import com.evtelin.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateChooserActivity extends AppCompatActivity  {

    private RelativeLayout mRootView;
    private ScrollableMonthCalendar mMyCal;

    long currentDateinMilliSec;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_chooser);

        String dateStr=getIntent().getStringExtra("date");
        // The pattern uses the device's default locale, so the month name in the extra must be in
        // that language. getTime is then called directly on the parsed result.
        SimpleDateFormat format = new SimpleDateFormat("dd MMMM yyyy");
        Date startDate = Utility.getDateFromString(dateStr, format);
        currentDateinMilliSec= startDate.getTime();
        initView();

    }

    private void initView() {
        mMyCal = (ScrollableMonthCalendar) findViewById(R.id.my_cal);

        Calendar today = (Calendar) Calendar.getInstance().clone();
        // The page shown is today's month, while setDate selects the passed date, so the two can
        // differ.
        int date = mMyCal.getPositionByCalendarInstance(today);

        mMyCal.setMonth(date);
        Calendar startCal= Calendar.getInstance();
        startCal.setTimeInMillis(currentDateinMilliSec);
        mMyCal.setDate(startCal);
        // tempmyCal gets its own copy, so later changes to it leave startCal untouched.
        mMyCal.tempmyCal = (Calendar) startCal.clone();
        mMyCal.selectDateEvent=new SelectDate() {
            @Override
            public void onSlelectedDate(Date selectedDate) {
            }

            @Override
            public void onDateSelect(Date selectedDate) {
                Intent intent=new Intent();
                // The picked date is returned twice, as epoch milliseconds: as text under
                // "callbackData" and as a long under "intData".
                intent.putExtra("callbackData",String.valueOf(selectedDate.getTime()));
                Calendar c=Calendar.getInstance();
                c.setTime(selectedDate);
                intent.putExtra("intData",c.getTimeInMillis());
                setResult(RESULT_OK,intent);
                finish();
            }
        };
        mRootView = (RelativeLayout) findViewById(R.id.rootView);

        // Finishing without setResult gives the caller RESULT_CANCELED.
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });
    }
}
