/*
 * Binds a list of GraphicItem to rows of item_graphic_list. Each row shows the item's name, and a
 * tick image only when isSelect is true. The list is held by reference, so a caller can change an
 * item's selection in place and call notifyDataSetChanged to redraw the rows.
 */
package com.solbetro.roprocam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dkhs.denver.R;
import com.solbetro.roprocam.vo.GraphicItem;

import java.util.List;

/**
 * Rows of a settings option list: the item's name, with a tick on the selected item.
 */
public class GraphicListAdapter extends BaseAdapter {

    /**
     * Package-private so that LeftBarListAdapter can inflate its own rows against the same context
     * and item list.
     */
    Context context;
    List<GraphicItem> list;

    public GraphicListAdapter(Context context, List<GraphicItem> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow the row and not the item when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder in its tag, so the two findViewById
        // lookups run only once per inflated row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_graphic_list, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.graphic_item_name);
            holder.tick = (ImageView) convertView.findViewById(R.id.graphic_item_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GraphicItem item = list.get(position);
        holder.name.setText(item.getName());
        // INVISIBLE rather than GONE keeps the tick's space, so the names line up whether a row is
        // selected or not.
        holder.tick.setVisibility(item.isSelect() ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    private static class ViewHolder {
        TextView name;
        ImageView tick;
    }
}
