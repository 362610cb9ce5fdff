package com.evtelin.calanderWithscrollableMonths;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * One DateFragment page per month of the list. The flag is handed to each page as its
 * "show the year in the header" setting.
 */
public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Calendar> months;
    private boolean showYear;

    public ViewPagerAdapter(FragmentManager fragmentManager, ArrayList<Calendar> months, boolean showYear) {
        super(fragmentManager);
        this.months = months;
        this.showYear = showYear;
    }

    @Override
    public Fragment getItem(int position) {
        return DateFragment.newInstance(String.valueOf(months.get(position).getTimeInMillis()), showYear);
    }

    @Override
    public int getCount() {
        return months.size();
    }
}
