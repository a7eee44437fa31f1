/*
 * Backs the navigation drawer's list: setItems swaps in the entries and notifies the view, and
 * getView fills a nav_menu_item row with each entry's icon and title, reusing recycled rows.
 */
package com.proxy.shadowsocks.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.proxy.shadowsocks.view.NavMenuItem;

import free.vpn.unblock.proxy.tianmavpn.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the navigation drawer: an icon and a title each.
 */
public class NavMenuAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private List<NavMenuItem> items = new ArrayList<>();

    public NavMenuAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<NavMenuItem> items) {
        // The list is held by reference, not copied, so later changes to it show only once the
        // view is notified again.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public NavMenuItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so they shift whenever the items change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already has the right layout, so only a missing one is inflated; icon and
        // title are set either way, so no stale content remains.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.nav_menu_item, parent, false);
        }
        NavMenuItem item = items.get(position);
        ((ImageView) convertView.findViewById(R.id.nav_item_icon)).setImageResource(item.getIconRes());
        ((TextView) convertView.findViewById(R.id.nav_item_title)).setText(item.getTitle());
        return convertView;
    }
}
