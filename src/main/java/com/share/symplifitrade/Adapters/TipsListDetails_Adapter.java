/*
 * Binds tip maps to tipslist_adapter rows in a RecyclerView. Whether a row shows its date header
 * is set by the map's DataFlag value, not by comparing with the row above as TipsList_Adapter
 * does, so the caller must set DataFlag on every row. Heading and text are parsed as HTML, and the
 * text ends up as trimmed plain text.
 */
package com.share.symplifitrade.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.share.symplifitrade.R;

import java.util.ArrayList;
import java.util.HashMap;

public class TipsListDetails_Adapter extends RecyclerView.Adapter<TipsListDetails_Adapter.MyViewHolder> {

    private ArrayList<HashMap<String, String>> datalist;
    private Context mcontext;

    private String olddate = "";

    public TipsListDetails_Adapter(Context context, ArrayList<HashMap<String, String>> datalist) {
        this.datalist = datalist;
        this.mcontext = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tipslist_adapter, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final TipsListDetails_Adapter.MyViewHolder holder, final int position) {
        olddate = datalist.get(position).get("TipDate").trim();
        // DataFlag "0" hides the header and any other value shows it. A map without DataFlag
        // throws a NullPointerException here, since there is no try around the bind.
        if (datalist.get(position).get("DataFlag").equalsIgnoreCase("0")) {
            holder.LL_date.setVisibility(View.GONE);
        } else {
            holder.LL_date.setVisibility(View.VISIBLE);
        }
        // Hides the details view and shows the text on every bind, so a recycled row never keeps
        // an earlier state.
        holder.txt_details.setVisibility(View.GONE);
        holder.expandableTextView.setVisibility(View.VISIBLE);
        // TipsText and TipHeading must be present, since they are trimmed without a null check.
        holder.expandableTextView.setText(Html.fromHtml(datalist.get(position).get("TipsText").trim()));
        holder.textView_heading.setText(Html.fromHtml(datalist.get(position).get("TipHeading").trim()));
        holder.txt_date.setText("" + datalist.get(position).get("TipDate").trim());
        // Without a TimeStamp the time is cleared, so a recycled row shows no earlier row's time.
        if (datalist.get(position).get("TimeStamp") != null) {
            holder.txt_time.setText(datalist.get(position).get("TimeStamp"));
        } else {
            holder.txt_time.setText("");
        }
        // Setting the view's own text back as a trimmed plain string strips the HTML styling and
        // the trailing newlines that fromHtml adds after block tags such as </p>.
        holder.expandableTextView.setText(holder.expandableTextView.getText().toString().trim());
    }

    @Override
    public int getItemCount() {
        return datalist.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView expandableTextView, textView_heading, txt_details, txt_date, txt_time;
        LinearLayout LL_date;

        public MyViewHolder(View view) {
            super(view);

            // Views are looked up once per holder, and RecyclerView reuses the holder for later
            // binds.
            expandableTextView = (TextView) view.findViewById(R.id.expandableTextView);
            textView_heading = (TextView) view.findViewById(R.id.textView_heading);
            txt_date = (TextView) view.findViewById(R.id.txt_date);
            txt_time = (TextView) view.findViewById(R.id.txt_time);
            LL_date = (LinearLayout) view.findViewById(R.id.LL_date);
            txt_details = (TextView) view.findViewById(R.id.txt_details);
        }
    }

}
