/*
 * Shows one column of time labels in a vertical RecyclerView whose LinearSnapHelper centers one
 * item. It highlights the centered label and reports its adapter position through scrollListener.
 * The isFrom XML attribute, true by default, decides where setData puts a null row: first for a
 * from column, last for a to column. A global layout listener reports the centered item once after
 * each to-column reload, guarded by val, and the idle scroll state reports every later settle.
 */
package example.enuke.timeintervalchooser.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import example.enuke.timeintervalchooser.R;
import example.enuke.timeintervalchooser.ScrollListener;
import example.enuke.timeintervalchooser.adapter.TimeRepresenterAdapter;

import java.util.ArrayList;

class TimeRepresenter extends RelativeLayout {
    private RecyclerView mDateList;
    private TimeRepresenterAdapter adapter;
    /**
     * getAdapter hands this same list object to the adapter. setData only refills it in place and
     * never reassigns it, so getData returns that object.
     */
    private ArrayList<String> data = new ArrayList<>();
    private LinearLayoutManager lm;
    public ScrollListener scrollListener;
    private SnapHelper snapHelper;
    /**
     * 1 means the next layout pass should report and highlight the centered item. It is set to 2
     * after that, and back to 1 by setData on a to column.
     */
    int val = 1;
    boolean isFrom;

    public TimeRepresenter(Context context, AttributeSet attr) {
        super(context, attr);
        TypedArray ta = getContext().obtainStyledAttributes(attr, R.styleable.TimeRepresenter);
        // Defaults to true when the attribute is absent.
        isFrom = ta.getBoolean(R.styleable.TimeRepresenter_isFrom, true);
        ta.recycle();
        init();
    }


    private void init() {
        inflate(getContext(), R.layout.view_custom_time_representer, this);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }


    private void initView() {
        mDateList = (RecyclerView) findViewById(R.id.dateList);
        lm = new LinearLayoutManager(getContext());
        mDateList.setLayoutManager(lm);
        mDateList.setAdapter(getAdapter());
        snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(mDateList);
        // The listener stays attached and fires on every layout. It acts only while val is 1, so
        // relayouts during scrolling do not report again.
        mDateList.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (val == 1) {
                            View centerView = snapHelper.findSnapView(lm);

                            if (scrollListener != null)
                                scrollListener.OnScroll(lm.getPosition(centerView));

                            TextView txtSlot = (TextView) centerView.findViewById(R.id.timeSlot);
                            txtSlot.setTextColor(Color.parseColor("#00AEEF"));
                            val = 2;
                        }
                    }
                });

        mDateList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Grays the row just above the first visible one, or the first row when at the
                // top, and also the last visible row, so rows moving toward the edges lose their
                // colour.
                int pos = lm.findFirstVisibleItemPosition();
                pos = pos == 0 ? pos : pos - 1;
                View v1 = lm.findViewByPosition(pos);
                View v2 = lm.findViewByPosition(lm.findLastVisibleItemPosition());
                if (v1 != null) {
                    TextView txtSlot = (TextView) v1.findViewById(R.id.timeSlot);
                    txtSlot.setTextColor(Color.GRAY);
                }
                if (v2 != null) {
                    TextView txtSlot = (TextView) v2.findViewById(R.id.timeSlot);
                    txtSlot.setTextColor(Color.GRAY);
                }
            }


            public void onScrollStateChanged(RecyclerView recyclerView,
                                             int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // On settle, the snapped row's position is reported, every attached row is reset
                // to black, and the snapped row turns blue.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //Here call shapHelper.findSnapView(lm) for find position
                    View centerView = snapHelper.findSnapView(lm);
                    int pos = lm.getPosition(centerView);

                    if (scrollListener != null)
                        scrollListener.OnScroll(pos);
                    // The loop runs to the item count, but rows that come back null from
                    // getChildAt are skipped.
                    for (int i = 0; i < lm.getItemCount(); i++) {
                        View view = lm.getChildAt(i);
                        if (view != null) {

                            TextView txtSlot = (TextView) view.findViewById(R.id.timeSlot);
                            txtSlot.setTextColor(Color.parseColor("#000000"));
                        }
                    }
                    TextView txtSlot = (TextView) centerView.findViewById(R.id.timeSlot);
                    txtSlot.setTextColor(Color.parseColor("#00AEEF"));
                }
            }


        });
    }

    private TimeRepresenterAdapter getAdapter() {
        if (adapter == null) {
            adapter = new TimeRepresenterAdapter(data);
        }
        return adapter;
    }

    private void notifyAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    public void setData(ArrayList<String> data) {
        // Clearing and refilling keeps the adapter's list object. With null input the column ends
        // up empty.
        if (this.data != null) this.data.clear();
        if (data != null) {
            this.data.addAll(data);
            if (isFrom) {
                this.data.add(0, null);
            }
            if (!isFrom) {
                this.data.add(null);
            }

            if (!isFrom) {
                val = 1;
            }
        }
        notifyAdapter();
        if (!isFrom) {
            // A to column scrolls back to its top, the window's first label. With val reset, the
            // next layout reports that row.
            mDateList.smoothScrollToPosition(0);
        }

    }

    public void changePos(int position) {
        // Jumps without animation. The position indexes this column's list, null row included.
        mDateList.scrollToPosition(position);
    }

    public ArrayList<String> getData() {
        return data;
    }
}
