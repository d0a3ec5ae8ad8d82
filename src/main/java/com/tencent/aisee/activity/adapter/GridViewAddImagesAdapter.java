/*
 * Feeds a grid of attachment cells from a caller-owned list of row maps, plus one trailing add
 * cell. Each bind either takes the add-cell branch or shows the row's media through Glide, with an
 * upload overlay driven by the row's status string. The delete mark removes the row from the
 * shared list, tells the delete listener and redraws the grid.
 */
package com.tencent.aisee.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.aisee.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The attachment grid: one cell per row of datas ("path", "mediaType", "uploadstatus" "1"
 * uploading / "0" done / "2" failed, "progress") and a trailing add cell, shown while fewer than
 * maxImages rows exist. The delete mark of a cell removes its row.
 */
public class GridViewAddImagesAdapter extends BaseAdapter {

    public interface OnDeleteActionListener {
        void onDelete(int position, Map<String, Object> item);
    }

    /**
     * This holds the caller's list by reference, not a copy, so the delete mark edits that list
     * directly.
     */
    private final List<Map<String, Object>> datas;
    private final Context context;
    private int maxImages = 6;
    private OnDeleteActionListener onDeleteActionListener;

    public GridViewAddImagesAdapter(List<Map<String, Object>> datas, Context context) {
        this.datas = datas;
        this.context = context;
    }

    public void setMaxImages(int maxImages) {
        this.maxImages = maxImages;
    }

    public void setOnDeleteActionListener(OnDeleteActionListener listener) {
        this.onDeleteActionListener = listener;
    }

    /** Whether any row is still uploading. */
    public boolean checkMediaUploading() {
        for (Map<String, Object> row : datas) {
            // Statuses must be stored as Strings, because a non-String value never equals "1".
            if ("1".equals(row.get("uploadstatus"))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getCount() {
        // The extra position is for the add cell, which is counted even while it is hidden.
        return datas.size() + 1;
    }

    /** The row at position; the add cell is an empty map. */
    @Override
    public Map<String, Object> getItem(int position) {
        return position < datas.size() ? datas.get(position) : new HashMap<>();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.com_tencent_aisee_grid_item, parent, false);
        ImageView image = view.findViewById(R.id.iv_media);
        TextView status = view.findViewById(R.id.tv_upload_status);
        View delete = view.findViewById(R.id.iv_delete);
        if (position >= datas.size()) {
            // With the default maxImages of 6, six rows hide the add cell and five leave it
            // visible.
            view.setVisibility(datas.size() >= maxImages ? View.GONE : View.VISIBLE);
            image.setImageResource(android.R.drawable.ic_input_add);
            status.setVisibility(View.GONE);
            delete.setVisibility(View.GONE);
            return view;
        }
        // A recycled add cell may arrive hidden, so a media cell makes itself visible again.
        view.setVisibility(View.VISIBLE);
        final Map<String, Object> row = datas.get(position);
        Glide.with(context).load(row.get("path")).into(image);
        Object state = row.get("uploadstatus");
        status.setVisibility("0".equals(state) ? View.GONE : View.VISIBLE);
        if ("1".equals(state)) {
            Object progress = row.get("progress");
            // A progress of 42 shows as 42%, and a null or empty progress shows an ellipsis
            // instead.
            status.setText(progress == null || "".equals(progress) ? "…" : progress + "%");
        } else if ("2".equals(state)) {
            status.setText("上传失败，点击重试");
        }
        delete.setVisibility(View.VISIBLE);
        delete.setOnClickListener(v -> {
            // The row is removed before the listener runs, so the listener sees the list without
            // it and receives the removed row as item.
            datas.remove(position);
            if (onDeleteActionListener != null) {
                onDeleteActionListener.onDelete(position, row);
            }
            notifyDataSetChanged();
        });
        return view;
    }
}
