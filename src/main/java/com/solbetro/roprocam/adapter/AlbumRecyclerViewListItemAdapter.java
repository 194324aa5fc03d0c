/*
 * onBindViewHolder fills each cell from datas and reads the host's is_show_all on every bind, so
 * switching select mode shows only after the cells are rebound. Selection state lives in the
 * AlbumItem objects rather than in the views, so a recycled cell shows the right check. Video
 * frames are shared by every instance through a static cache keyed by file path.
 */
package com.solbetro.roprocam.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dkhs.denver.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solbetro.roprocam.activity.LocalFileActivity;
import com.solbetro.roprocam.util.BitmapUtil;
import com.solbetro.roprocam.vo.AlbumItem;

import java.util.ArrayList;

/**
 * Cells of one date's 3-column grid: the thumbnail, the time and, in select mode, a checkbox. type
 * 0 shows pictures (through ImageLoader) and 1 videos (a frame from BitmapUtil). The host must be
 * a LocalFileActivity, whose is_show_all tells select mode. In select mode a tap toggles the item
 * before the listener is called.
 */
public class AlbumRecyclerViewListItemAdapter extends RecyclerView.Adapter<AlbumRecyclerViewListItemAdapter.ViewHolder> {

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int pos);
    }

    // Video frames are slow to extract, and a selection tap rebinds every cell of its date.
    private static LruCache<String, Bitmap> videoThumbs = new LruCache<String, Bitmap>(30);

    private Activity context;
    private ArrayList<AlbumItem> datas;
    private int type;
    private OnRecyclerViewItemClickListener mOnItemClickListener;

    public AlbumRecyclerViewListItemAdapter(Activity context, ArrayList<AlbumItem> datas, int type) {
        this.context = context;
        this.datas = datas;
        this.type = type;
    }

    /**
     * Replaces the list and rebinds every cell.
     */
    public void setDatas(ArrayList<AlbumItem> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_grid, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final AlbumItem item = datas.get(position);
        holder.timeText.setText(item.getTime());

        if (type == 0) {
            ImageLoader.getInstance().displayImage("file://" + item.getPath(), holder.imageView);
        } else {
            Bitmap bitmap = videoThumbs.get(item.getPath());
            if (bitmap == null) {
                // A third of the screen width fits the three columns; a 1080 px wide screen asks
                // for 360 x 360. A null result is not cached, so it is tried again on the next
                // bind and the cell shows no image.
                int size = context.getResources().getDisplayMetrics().widthPixels / 3;
                bitmap = BitmapUtil.getVideoThumbnail(item.getPath(), size, size, MediaStore.Images.Thumbnails.MINI_KIND);
                if (bitmap != null) {
                    videoThumbs.put(item.getPath(), bitmap);
                }
            }
            holder.imageView.setImageBitmap(bitmap);
        }

        if (((LocalFileActivity) context).is_show_all) {
            holder.checkBox.setVisibility(View.VISIBLE);
            // Set from the item on every bind so a recycled view does not keep an old check.
            holder.checkBox.setChecked(item.is_select());
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        // Set anew on each bind so the listener holds this cell's current item and holder.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((LocalFileActivity) context).is_show_all) {
                    item.setIs_select(!item.is_select());
                    holder.checkBox.setChecked(item.is_select());
                }
                if (mOnItemClickListener != null) {
                    // getAdapterPosition gives the position at tap time, which may differ from the
                    // bound position after changes, and is -1 if the item is gone.
                    mOnItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView timeText;
        CheckBox checkBox;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.album_item_image);
            timeText = (TextView) itemView.findViewById(R.id.album_item_time);
            checkBox = (CheckBox) itemView.findViewById(R.id.album_item_check);
        }
    }
}
