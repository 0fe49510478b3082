/*
 * Adapts a list of BlueBean for a list view, one item_blue row per entry showing name and address.
 * The list is held, not copied, so rows follow the owner's changes once it calls
 * notifyDataSetChanged.
 */
package com.melbelio.jinxingda.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melbelio.jinxingda.R;
import com.melbelio.jinxingda.bean.BlueBean;

import java.util.List;

/**
 * Rows of the Bluetooth list: each device's name and address.
 */
public class BlueListAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<BlueBean> mList;

    public BlueListAdapter(Context context, List<BlueBean> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when earlier entries are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, and both texts are set again every time, so no stale values
        // remain.
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.item_blue, parent, false);
        BlueBean bean = mList.get(position);
        ((TextView) view.findViewById(R.id.tv_name)).setText(bean.name);
        ((TextView) view.findViewById(R.id.tv_address)).setText(bean.address);
        return view;
    }
}
