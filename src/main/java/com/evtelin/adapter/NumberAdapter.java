package com.evtelin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtelin.R;
import com.evtelin.interfaces.InputingNumber;

/**
 * Shows the given numbers as tappable cells and reports taps to InputingNumber.
 */
public class NumberAdapter extends RecyclerView.Adapter<NumberAdapter.ViewHolder> {

    Context context;
    int[] numbers;
    InputingNumber inputingNumber;


    // Provide a suitable constructor (depends on the kind of dataset)
    public NumberAdapter(Context context, int[] numbers, InputingNumber inputingNumber) {

        this.context = context;
        this.numbers = numbers;
        this.inputingNumber = inputingNumber;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public NumberAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                       int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.number_layout, parent, false);

        return new ViewHolder(v);
    }


    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.number.setText(numbers[position] + "");


        holder.numberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the holder's adapter position at tap time, not numbers[position]. The
                // two match only when numbers[i] == i.
                inputingNumber.setNumber(holder.getPosition());
            }
        });

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return numbers.length;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is never reused for a different
        // position.
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView number;

        RelativeLayout numberLayout;

        public ViewHolder(View v) {
            super(v);

            number = (TextView) v.findViewById(R.id.numberSet);
            numberLayout = (RelativeLayout) v.findViewById(R.id.numberClick);

        }
    }
}
