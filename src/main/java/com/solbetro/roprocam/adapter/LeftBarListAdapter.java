/*
 * Keeps GraphicListAdapter's item list, count and ids but draws rows from item_left_bar. A
 * selected item gets the tabs_SelectedTextColor text on a translucent white background, and any
 * other item gets white text on a transparent background.
 */
package com.solbetro.roprocam.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dkhs.denver.R;
import com.solbetro.roprocam.vo.GraphicItem;

import java.util.List;

/**
 * Rows of the player's resolution picker: the item's name, the selected row highlighted.
 */
public class LeftBarListAdapter extends GraphicListAdapter {

    public LeftBarListAdapter(Context context, List<GraphicItem> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // No ViewHolder here, so the name view is looked up again on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_left_bar, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.left_bar_item_name);
        GraphicItem item = list.get(position);
        name.setText(item.getName());
        if (item.isSelect()) {
            name.setTextColor(context.getResources().getColor(R.color.tabs_SelectedTextColor));
            // ARGB colour: white at alpha 0x33, so the row is only lightly tinted.
            convertView.setBackgroundColor(0x33FFFFFF);
        } else {
            // Both branches set the text colour and the background, because a recycled row may
            // still carry another item's selected styling.
            name.setTextColor(Color.WHITE);
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }
        return convertView;
    }
}
