/*
 * Binds tip maps to tipslist_adapter rows in a RecyclerView, showing a date header only where
 * TipDate differs from the row above. The heading and text are parsed from HTML, and the text is
 * then reduced to trimmed plain text. Every bind hides the details view and gives it a click
 * listener that opens MainActivityDetails_Activity.
 */
package com.share.symplifitrade.Adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.share.symplifitrade.MainActivityDetails_Activity;
import com.share.symplifitrade.R;

import java.util.ArrayList;
import java.util.HashMap;

public class TipsList_Adapter extends RecyclerView.Adapter<TipsList_Adapter.MyViewHolder> {

    private ArrayList<HashMap<String, String>> datalist;
    private Context mcontext;

    private String olddate = "";

    public TipsList_Adapter(Context context, ArrayList<HashMap<String, String>> datalist) {
        this.datalist = datalist;
        this.mcontext = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tipslist_adapter, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final TipsList_Adapter.MyViewHolder holder, final int position) {
        // The date header hides when the row above has the same date; the first row always shows it.
        if (position > 0 && datalist.get(position - 1).get("TipDate").trim().equalsIgnoreCase(datalist.get(position).get("TipDate").trim())) {
            holder.LL_date.setVisibility(View.GONE);
        } else {
            holder.LL_date.setVisibility(View.VISIBLE);
        }
        olddate = datalist.get(position).get("TipDate").trim();
        // Every map needs non-null TipDate, TipsText and TipHeading values. They are trimmed
        // without a check, and an exception here is not caught.
        holder.expandableTextView.setText(Html.fromHtml(datalist.get(position).get("TipsText").trim()));
        holder.textView_heading.setText(Html.fromHtml(datalist.get(position).get("TipHeading").trim()));
        holder.txt_date.setText("" + datalist.get(position).get("TipDate").trim());

        // Without a TimeStamp the time is cleared, so a recycled row shows no earlier row's time.
        if (datalist.get(position).get("TimeStamp") != null) {
            holder.txt_time.setText(datalist.get(position).get("TimeStamp"));
        } else {
            holder.txt_time.setText("");
        }

        if (position == 0) {
            holder.txt_details.setVisibility(View.GONE);
        } else {
            holder.txt_details.setVisibility(View.GONE);
        }
        // A new listener is set on every bind, replacing the one from the row's earlier position.
        // It starts the activity without extras, so every row opens the same screen.
        holder.txt_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK
                // throws, so the context given to the constructor is expected to be an Activity.
                mcontext.startActivity(new Intent(mcontext, MainActivityDetails_Activity.class));

            }
        });
        // Re-setting the text as a trimmed plain string drops the styling from fromHtml and its
        // trailing newlines, so "<p>Hold</p>" ends up as just "Hold".
        holder.expandableTextView.setText(holder.expandableTextView.getText().toString().trim());
    }

    @Override
    public int getItemCount() {
        // The count follows the caller's list, which the adapter holds by reference, so changes
        // need a notify call before they show.
        return datalist.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView expandableTextView, textView_heading, txt_details, txt_date, txt_time;
        LinearLayout LL_date;

        public MyViewHolder(View view) {
            super(view);

            expandableTextView = (TextView) view.findViewById(R.id.expandableTextView);
            textView_heading = (TextView) view.findViewById(R.id.textView_heading);
            txt_date = (TextView) view.findViewById(R.id.txt_date);
            txt_time = (TextView) view.findViewById(R.id.txt_time);
            LL_date = (LinearLayout) view.findViewById(R.id.LL_date);
            txt_details = (TextView) view.findViewById(R.id.txt_details);
        }
    }

}
