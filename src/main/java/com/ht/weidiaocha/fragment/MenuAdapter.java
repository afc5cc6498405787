/*
 * Feeds a list-style menu from a list of maps, inflating one row layout per item and binding an
 * icon and a label to it. Rows are recycled: the first inflation stores a holder in the view's
 * tag, and later calls reuse that holder instead of looking the views up again.
 */
package com.ht.weidiaocha.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ht.weidiaocha.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MenuAdapter extends BaseAdapter {
    public List items;
    public Context context;

    public MenuAdapter(Context context, List items) {
        this.context = context;
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        if (items == null) {
            this.items = new ArrayList();
        } else {
            this.items = items;
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_menu_item, parent, false);
            holder = new MenuViewHolder();
            holder.icon = convertView.findViewById(R.id.item_icon);
            holder.text = convertView.findViewById(R.id.item_text);
            convertView.setTag(holder);
        } else {
            holder = (MenuViewHolder) convertView.getTag();
        }
        // Each element must be a Map holding an Integer drawable id under "icon" and a String
        // under "text"; a missing icon value fails when it is unboxed.
        holder.icon.setImageResource((Integer) ((Map) items.get(position)).get("icon"));
        holder.text.setText((String) ((Map) items.get(position)).get("text"));
        return convertView;
    }

    public static class MenuViewHolder {
        public ImageView icon;
        public TextView text;
    }
}
