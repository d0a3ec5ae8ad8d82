/*
 * Binds a list of categories to single-choice rows that show each category's name, with the row at
 * the checked position ticked.
 */
package com.tencent.aisee.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.tencent.aisee.network.model.Category;

import java.util.List;

/**
 * The category rows, one of them checked.
 */
public class CategoryListViewAdapter extends BaseAdapter {
    private final Context context;
    private final List<Category> categories;
    /**
     * -1 means no row is ticked, because no position ever equals it.
     */
    private int checked = -1;

    public CategoryListViewAdapter(Context context, List<Category> categories) {
        this.context = context;
        this.categories = categories;
    }

    /**
     * This does not refresh the list itself; call notifyDataSetChanged afterwards so the tick
     * moves.
     */
    public void setChecked(int position) {
        checked = position;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Category getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView view = (CheckedTextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice, parent, false));
        view.setText(getItem(position).getName());
        // Recycled rows keep their old tick, so every bind sets it again. For example, with
        // checked at 2, only row 2 is ticked.
        view.setChecked(position == checked);
        return view;
    }
}
