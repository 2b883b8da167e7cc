/*
 * Binds a list of Notification_Data items to notification_list rows in a RecyclerView. Each row's
 * title shows the item's product name. The adapter keeps the caller's list, so it reflects later
 * changes to that list once it is notified.
 */
package com.share.symplifitrade.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.share.symplifitrade.R;
import com.share.symplifitrade.data.Notification_Data;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    private List<Notification_Data> notification_data;
    private Context context;

    public NotificationAdapter(List<Notification_Data> notification_data,Context context) {
        this.notification_data = notification_data;
        this.context=context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent without attaching it, because RecyclerView adds
        // the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final Notification_Data notification_data_item= notification_data.get(position);

        // Only the title is set from the item. The description keeps the text from the layout,
        // since nothing here writes to it.
        holder.NotificationTitle.setText(notification_data_item.getProductName());

        holder.NotificationDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });


    }

    @Override
    public int getItemCount() {
        // The count comes from the list passed to the constructor, so adding or removing items
        // there needs a notify call before the rows update.
        return notification_data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView RTS,NotificationTitle,NotificationDescription;
        public RelativeLayout linearLayout;

        public ViewHolder(View view) {
            super(view);

            NotificationTitle=(TextView)view.findViewById(R.id.NotificationTitle);
            NotificationDescription=(TextView)view.findViewById(R.id.NotificationDescription);
            linearLayout= (RelativeLayout) view.findViewById(R.id.linearLayout);

        }
    }
}
