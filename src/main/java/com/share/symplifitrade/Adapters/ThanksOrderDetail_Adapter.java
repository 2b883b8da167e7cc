/*
 * Shows order-detail rows in a ListView using the tipslist_adapter layout. Each row is a map
 * holding TipHeading, TipsText, TipDate and an optional TimeStamp. getView reuses each row's
 * Holder through the view tag, shows the date header only where the date changes from the row
 * above, and parses the heading and text as HTML. Any failure while binding opens the exception
 * dialog instead of crashing the list.
 */
package com.share.symplifitrade.Adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.share.symplifitrade.R;
import com.share.symplifitrade.Utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ThanksOrderDetail_Adapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater = null;
    public ArrayList<HashMap<String, String>> orderDetailsList = new ArrayList<>();
    private String olddate = "";
    String TAG = "ThanksOrderDetail_Adapter";

    public ThanksOrderDetail_Adapter(Context context, ArrayList<HashMap<String, String>> orderDetailsList) {
        this.context = context;
        // The inflater is fetched once here and reused for every new row.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.orderDetailsList = orderDetailsList;
    }

    @Override
    public int getCount() {
        return orderDetailsList.size();
    }

    @Override
    public Object getItem(int i) {
        return orderDetailsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // A row's id is simply its position, so ids shift when items are inserted or removed.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Every map needs non-null TipDate, TipsText and TipHeading values. A missing key throws
        // inside this try and shows the exception dialog in place of the row's text.
        try {
            Holder holder;
            // A new row is inflated and its views are looked up once. The Holder stored as the tag
            // lets recycled rows skip findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.tipslist_adapter, parent, false);
                holder = new Holder();
                holder.expandableTextView = (TextView) convertView.findViewById(R.id.expandableTextView);
                holder.textView_heading = (TextView) convertView.findViewById(R.id.textView_heading);
                holder.txt_date = (TextView) convertView.findViewById(R.id.txt_date);
                holder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
                holder.txt_details = (TextView) convertView.findViewById(R.id.txt_details);
                holder.LL_date = (LinearLayout) convertView.findViewById(R.id.LL_date);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // The date header hides when the row above has the same date; the first row always shows it.
            if (position > 0 && orderDetailsList.get(position - 1).get("TipDate").trim().equalsIgnoreCase(orderDetailsList.get(position).get("TipDate").trim())) {
                holder.LL_date.setVisibility(View.GONE);
            } else {
                holder.LL_date.setVisibility(View.VISIBLE);
            }
            // Hides the details view and shows the text on every bind, which resets whatever a
            // recycled row last had.
            holder.txt_details.setVisibility(View.GONE);
            holder.expandableTextView.setVisibility(View.VISIBLE);
            olddate = orderDetailsList.get(position).get("TipDate").trim();
            // Html.fromHtml drops the tags, so "<b>Buy</b>" shows as "Buy". Prefixing with ""
            // turns the styled result into a plain string, so the bold is lost as well.
            holder.expandableTextView.setText("" + Html.fromHtml(orderDetailsList.get(position).get("TipsText").trim()));
            holder.textView_heading.setText("" + Html.fromHtml(orderDetailsList.get(position).get("TipHeading").trim()));
            // The date is shown untrimmed here, while the header check above compares trimmed
            // dates.
            holder.txt_date.setText("" + orderDetailsList.get(position).get("TipDate"));
            // Without a TimeStamp the time is cleared, so a recycled row shows no earlier row's time.
            if (orderDetailsList.get(position).get("TimeStamp") != null) {
                holder.txt_time.setText(orderDetailsList.get(position).get("TimeStamp"));
            } else {
                holder.txt_time.setText("");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showExceptionDialog(context);
        }
        return convertView;
    }

    /**
     * The Holder is static and only caches the row's views, so it keeps no reference to the
     * adapter.
     */
    private static class Holder {
        TextView expandableTextView, textView_heading, txt_details, txt_date, txt_time;
        LinearLayout LL_date;
    }
}
