/*
 * Binds a list of Category_item to grid cells inflated from the layout the caller passes in,
 * writing each item's package name and amount into two TextViews. The adapter keeps its own
 * reference to the list, and getCount and getView read only that reference. So setGridData
 * swapping the reference and calling notifyDataSetChanged is what makes the grid redraw, and the
 * list held by the ArrayAdapter superclass is not consulted by these two methods. Cells are
 * recycled through a ViewHolder kept in each view's tag.
 */
package com.share.symplifitrade.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.share.symplifitrade.R;

import java.util.ArrayList;

/**
 * The package grid: each cell shows a package's name and amount.
 */
public class CategoryAdapter extends ArrayAdapter<Category_item> {

    private Context mContext;
    private int layoutResourceId;
    /**
     * Read by getCount and getView; replaced by setGridData.
     */
    private ArrayList<Category_item> mGridData;

    public CategoryAdapter(Context mContext, int layoutResourceId, ArrayList<Category_item> mGridData) {
        super(mContext, layoutResourceId, mGridData);
        this.mContext = mContext;
        this.layoutResourceId = layoutResourceId;
        this.mGridData = mGridData;
    }

    /**
     * Shows the given list; callers may pass the very list they gave the constructor, after
     * filling it.
     */
    public void setGridData(ArrayList<Category_item> mGridData) {
        this.mGridData = mGridData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Counts from mGridData rather than the superclass list, so the two agree only while they
        // are the same list object.
        return mGridData.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;
        // A null convertView means there is no cell to recycle, so one is inflated and its
        // TextViews are looked up once. They are kept in the tag so that later reuse skips
        // findViewById.
        if (row == null) {
            row = LayoutInflater.from(mContext).inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.txt_package_name = (TextView) row.findViewById(R.id.txt_package_name);
            holder.txt_package_amount = (TextView) row.findViewById(R.id.txt_package_amount);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        Category_item item = mGridData.get(position);
        holder.txt_package_name.setText(item.getPackageName());
        holder.txt_package_amount.setText(item.getPackageAmount());
        return row;
    }

    static class ViewHolder {
        TextView txt_package_name;
        TextView txt_package_amount;
    }
}
