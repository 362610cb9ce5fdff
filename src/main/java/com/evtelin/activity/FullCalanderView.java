/*
 * Reads the "year", "day" and "month" extras as text and resolves the month sentinel -1 before
 * initializing a FullPageCalendarView. Tapping a month returns its time through sendData, and the
 * back icon returns a null value.
 */
package com.evtelin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtelin.R;
import com.evtelin.utils.Utility;

import example.enuke.fullpagecalendar.interfaces.CalenderClick;
import example.enuke.fullpagecalendar.view.FullPageCalendarView;

import java.util.Calendar;

/**
 * Full-page calendar that returns the tapped month's date, in epoch milliseconds, under "callBackData".
 */
public class FullCalanderView extends AppCompatActivity {


    private FullPageCalendarView mCalendarView;
    private TextView mCalTitle;
    private ImageView mIconBack;

    int currentDate, currentMonth, currentYear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(R.layout.activity_full_calander_view);
        // All three extras must be present and numeric; otherwise Integer.parseInt throws and
        // onCreate fails.
        currentYear = Integer.parseInt(getIntent().getStringExtra("year"));

        currentDate = Integer.parseInt(getIntent().getStringExtra("day"));
        currentMonth = Integer.parseInt(getIntent().getStringExtra("month"));
        Log.d("666666","Current Month : "+currentMonth);
        // -1 means no month was chosen. For the current year it becomes the current 0-based month,
        // for example 4 in May, and for any other year it becomes 0, January. Any other value is
        // kept as given.
        if(currentMonth==-1 && currentYear== Calendar.getInstance().get(Calendar.YEAR)){
            currentMonth= Calendar.getInstance().get(Calendar.MONTH);
        }
        else if(currentMonth==-1 && currentYear!= Calendar.getInstance().get(Calendar.YEAR)){
            currentMonth= 0;
        }
        initView();

    }

    /**
     * Always sets RESULT_OK, even when data is null, so the caller must check "callBackData" for
     * null to tell a back press from a month pick.
     */
    private void sendData(String data) {
        Intent intent = new Intent();
        intent.putExtra("callBackData", data);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initView() {
        mIconBack = (ImageView) findViewById(R.id.iconBack);
        mCalendarView = (FullPageCalendarView) findViewById(R.id.calendarView);
        // The view takes the 0-based month as it is.
        mCalendarView.init(currentYear, currentDate,currentMonth);

        mIconBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendData(null);
            }
        });

        mCalendarView.calenderClickEvent = new CalenderClick() {
            @Override
            public void onMonthClick(Calendar mcal) {
                sendData(String.valueOf(mcal.getTimeInMillis()));
            }
        };
        mCalTitle = (TextView) findViewById(R.id.calTitle);
        // Capitalizes whatever title text the layout supplied.
        mCalTitle.setText(Utility.capitalizeString(mCalTitle.getText().toString()));

    }
}
