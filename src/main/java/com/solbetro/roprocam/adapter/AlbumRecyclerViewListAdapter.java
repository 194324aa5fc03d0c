/*
 * Backs a list of date groups, each row holding a date label, a select checkbox and a nested
 * three-column grid of that date's pictures or videos. index 0 means pictures, any other value
 * videos. Selection state lives in the shared AlbumDate and AlbumItem objects and in the
 * is_select_all and is_show_all flags of the host LocalFileActivity. The checkbox listener copies
 * a group's state onto its items, and the item listener derives the group's state back from its
 * items. Each change signals the activity through topHandler with what 5. Outside selection mode
 * an item tap opens a viewer instead.
 */
package com.solbetro.roprocam.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dkhs.denver.R;
import com.solbetro.roprocam.activity.ImagePager2Activity;
import com.solbetro.roprocam.activity.LocalFileActivity;
import com.solbetro.roprocam.vo.AlbumDate;
import com.solbetro.roprocam.vo.AlbumItem;

import java.io.File;
import java.util.ArrayList;

public class AlbumRecyclerViewListAdapter extends RecyclerView.Adapter<AlbumRecyclerViewListAdapter.ViewHolder> {

    private Activity context;
    /**
     * 0 shows pictures and routes taps to the in-app image pager; any other value shows videos
     * opened by an external player.
     */
    private int        index;
    /**
     * Hold whatever the latest bind created or fetched; they are overwritten on each bind and are
     * not tied to any one row.
     */
    private GridLayoutManager mLayoutManager;
    private AlbumRecyclerViewListItemAdapter mAdapter;
    private ArrayList<AlbumDate>  dates;
    /**
     * Receives message 5 after any selection change so the activity can react.
     */
    private Handler topHandler;

    public AlbumRecyclerViewListAdapter(Activity context, int index, ArrayList<AlbumDate> dates, Handler topHandler) {
        this.context = context;
        this.index = index;
        this.dates = dates;
        this.topHandler=topHandler;
    }

    @Override
    public AlbumRecyclerViewListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewpage_localfile_listitem, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AlbumRecyclerViewListAdapter.ViewHolder holder, final int position) {

        // The checkbox is shown only when the group's is_show flag is set; its text reads cancel
        // when the group is selected and select otherwise.
        if(index == 0){
            holder.mTextViewDate.setText(dates.get(position).getDate());
            if(dates.get(position).is_show()){
                holder.choiceBtn.setVisibility(View.VISIBLE);
                if(dates.get(position).is_select()){
                    holder.choiceBtn.setText(context.getResources().getString(R.string.select_cancel));
                }else {
                    holder.choiceBtn.setText(context.getResources().getString(R.string.select));
                }
            }else {
                holder.choiceBtn.setVisibility(View.GONE);
            }
        }else {
            holder.mTextViewDate.setText(dates.get(position).getDate());
            if(dates.get(position).is_show()){
                holder.choiceBtn.setVisibility(View.VISIBLE);
                if(dates.get(position).is_select()){
                    holder.choiceBtn.setText(context.getResources().getString(R.string.select_cancel));
                }else {
                    holder.choiceBtn.setText(context.getResources().getString(R.string.select));
                }
            }else {
                holder.choiceBtn.setVisibility(View.GONE);
            }
        }

        // The layout manager and nested adapter are created once per holder. On rebind the
        // existing adapter just receives the new group's items through setDatas, so recycled rows
        // keep their grid.
        if(holder.mRecyclerView.getLayoutManager() == null){
            mLayoutManager = new GridLayoutManager(context,3);
            holder.mRecyclerView.setLayoutManager(mLayoutManager);
        }
        // Change animations are turned off so the notifyItemChanged calls made after a group
        // toggle redraw items without the cross-fade.
        holder.mRecyclerView.setHasFixedSize(true);

        ((SimpleItemAnimator) holder.mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        mAdapter = (AlbumRecyclerViewListItemAdapter) holder.mRecyclerView.getAdapter();
        if(mAdapter == null){
            // item type: 0 for pictures, 1 for videos
            mAdapter = new AlbumRecyclerViewListItemAdapter(context,dates.get(position).getAlbumItems(), index==0?0:1);
            holder.mRecyclerView.setAdapter(mAdapter);
        }else {
            mAdapter.setDatas(dates.get(position).getAlbumItems());
        }

        // New listeners are made on every bind and capture the bind-time position, holder and
        // nested adapter, so a click acts on the group bound at that moment.
        SelectBtnOnClickListener selectBtnOnClickListener = new SelectBtnOnClickListener();
        holder.choiceBtn.setOnClickListener(selectBtnOnClickListener);
        selectBtnOnClickListener.setPosition(position);
        selectBtnOnClickListener.setHolder(holder);
        selectBtnOnClickListener.setItemAdapter(mAdapter);

        PicOnItemClickListener picOnItemClickListener = new PicOnItemClickListener();
        mAdapter.setOnItemClickListener(picOnItemClickListener);
        picOnItemClickListener.setPosition(position);
        picOnItemClickListener.setViewHolder(holder);

    }

    private class SelectBtnOnClickListener implements View.OnClickListener{

        private int m_iPostion;
        private ViewHolder m_viewHolder;
        private AlbumRecyclerViewListItemAdapter mAdapter;

        private void setPosition(int m_iPostion) {
            this.m_iPostion = m_iPostion;
        }

        private void setHolder(ViewHolder m_viewHolder) {
            this.m_viewHolder = m_viewHolder;
        }

        private void setItemAdapter(AlbumRecyclerViewListItemAdapter mAdapter){
            this.mAdapter = mAdapter;
        }

        @Override
        public void onClick(View v) {
            if(index == 0){
                // Flips the group, then counts selected groups. Every item in the group gets the
                // group's new state. Deselecting clears the activity's select-all flag; selecting
                // sets it once all groups are selected. For example, with 3 groups of which 2 are
                // already selected, tapping the third gives num = 3, so select-all becomes true. A
                // group with no items leaves the flag untouched, since the inner loop never runs.
                dates.get(m_iPostion).setIs_select(!dates.get(m_iPostion).is_select());

                int num = 0;
                for(int i=0;i<dates.size();i++){
                    if(dates.get(i).is_select) {
                        num ++;
                    }
                }
                for(int i=0;i<dates.size();i++){
                    if(m_iPostion == i){
                        for(int j=0;j<dates.get(i).getAlbumItems().size();j++) {
                            if(!dates.get(i).is_select()) {
                                dates.get(i).getAlbumItems().get(j).setIs_select(false);
                                ((LocalFileActivity)context).is_select_all = false;
                            } else{
                                dates.get(i).getAlbumItems().get(j).setIs_select(true);
                                if(num == dates.size()){
                                    if(!((LocalFileActivity)context).is_select_all) {
                                        ((LocalFileActivity) context).is_select_all = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }else {
                dates.get(m_iPostion).setIs_select(!dates.get(m_iPostion).is_select());

                int num = 0;

                if(dates.get(m_iPostion).is_select()){
                    m_viewHolder.choiceBtn.setText(context.getResources().getString(R.string.select_cancel));
                }else {
                    m_viewHolder.choiceBtn.setText(context.getResources().getString(R.string.select));
                }

                for(int i=0;i<dates.size();i++){
                    if(dates.get(i).is_select) {
                        num ++;
                    }
                }
                for(int i=0;i<dates.size();i++){
                    if(m_iPostion == i){
                        for(int j=0;j<dates.get(i).getAlbumItems().size();j++){
                            if(!dates.get(i).is_select()) {
                                dates.get(i).getAlbumItems().get(j).setIs_select(false);
                                ((LocalFileActivity)context).is_select_all = false;
                            }
                            else {
                                dates.get(i).getAlbumItems().get(j).setIs_select(true);
                                if (num == dates.size() && !((LocalFileActivity) context).is_select_all) {
                                    ((LocalFileActivity) context).is_select_all = true;
                                }
                            }
                        }
                    }
                }
            }

            // Brings the checkbox text in line with the group's new state.
            setSelectAll(m_iPostion,m_viewHolder);

            // Notifies each item of this group's grid so its checkmark redraws.
            for(int i=0;i<dates.get(m_iPostion).getAlbumItems().size();i++){
                mAdapter.notifyItemChanged(i);
            }

            topHandler.sendEmptyMessage(5);
        }
    }

    /**
     * Syncs one row's checkbox with its group: hidden unless is_show, with text showing cancel
     * when selected and select otherwise.
     */
    public void setSelectAll(int position, ViewHolder holder){
        if(dates.get(position).is_show()){
            holder.choiceBtn.setVisibility(View.VISIBLE);
            if(dates.get(position).is_select()){
                holder.choiceBtn.setText(context.getResources().getString(R.string.select_cancel));
            }else {
                holder.choiceBtn.setText(context.getResources().getString(R.string.select));
            }
        }else {
            holder.choiceBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return dates.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        RecyclerView mRecyclerView;
        TextView     mTextViewDate;
        CheckBox     choiceBtn;

        public ViewHolder(View itemView) {
            super(itemView);

            mRecyclerView= (RecyclerView)itemView.findViewById(R.id.recyclerview_list_item);
            mTextViewDate= (TextView)itemView.findViewById(R.id.album_list_text_date);
            choiceBtn = (CheckBox) itemView.findViewById(R.id.hw_my_album_choice_btn);

            // The spacing decoration is added in the constructor, so it is applied once per
            // holder; adding it on every bind would stack the gaps.
            int spacing = context.getResources().getDimensionPixelSize(R.dimen.my_pic_item_distance);
            mRecyclerView.addItemDecoration(new MySpaceItemDecoration(spacing));
        }
    }

    private class PicOnItemClickListener implements AlbumRecyclerViewListItemAdapter.OnRecyclerViewItemClickListener{
        private ViewHolder mViewHolder;
        private int m_iPostion;

        private void setViewHolder(ViewHolder mViewHolder) {
            this.mViewHolder = mViewHolder;
        }

        private void setPosition(int m_iPostion) {
            this.m_iPostion = m_iPostion;
        }

        @Override
        public void onItemClick(View view, int pos) {
            // Outside selection mode, a picture tap opens the pager over every picture in every
            // group. Inside it, the tap re-derives the group's selected state.
            if (index == 0) {
                if(!((LocalFileActivity)context).is_show_all) {
                    Intent intent = new Intent(context, ImagePager2Activity.class);

                    ArrayList<String> list = new ArrayList<>();

                    for (int i = 0; i < dates.size(); i++) {
                        for (int j = 0; j < dates.get(i).getAlbumItems().size(); j++) {
                            list.add("file://" + dates.get(i).getAlbumItems().get(j).getPath());
                        }
                    }

                    String datas[] = new String[list.size()];
                    for(int i=0;i<list.size();i++){
                        Log.i("RecycleAdapter",list.get(i));
                        datas[i] = list.get(i);
                    }

                    intent.putExtra("dataArray", datas);
                    // indexOf returns the first match, so duplicate paths open at the first copy.
                    intent.putExtra("dataPosition", list.indexOf("file://" + dates.get(m_iPostion).getAlbumItems().get(pos).getPath()));
                    // Started for a result with request code 110, so the activity can handle what
                    // the pager returns.
                    context.startActivityForResult(intent, 110);
                }else {
                    int num = 0;
                    for(int i=0;i<dates.get(m_iPostion).getAlbumItems().size();i++) {
                        if(dates.get(m_iPostion).getAlbumItems().get(i).is_select()) {
                            num ++;
                        }
                    }
                    // The group counts as selected only when every one of its items is selected.
                    // For example, 4 of 4 sets it and 3 of 4 clears it; an empty group gives 0 ==
                    // 0 and is marked selected.
                    if(num == dates.get(m_iPostion).getAlbumItems().size()){
                        dates.get(m_iPostion).setIs_select(true);
                        setSelectAll(m_iPostion,mViewHolder);
                    }else {
                        dates.get(m_iPostion).setIs_select(false);
                        setSelectAll(m_iPostion,mViewHolder);
                    }
                    topHandler.sendEmptyMessage(5);
                }
            } else {
                if(!((LocalFileActivity)context).is_show_all) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // setFlags replaces all flags with the read grant, which lets the external
                    // player open the content URI.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    String path = dates.get(m_iPostion).getAlbumItems().get(pos).getPath();
                    File file = new File(path);
                    Uri mUri = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // From Android 7 on, the file is exposed through the app's file provider
                        // as a content URI; earlier versions use a plain file URI.
                        mUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                    } else {
                        mUri = Uri.fromFile(file);
                    }
                    intent.setDataAndType(mUri, "video/*");
                    context.startActivity(intent);
                }else {
                    int num = 0;
                    for(int i=0;i<dates.get(m_iPostion).getAlbumItems().size();i++) {
                        if(dates.get(m_iPostion).getAlbumItems().get(i).is_select()) {
                            num ++;
                        }
                    }
                    if(num == dates.get(m_iPostion).getAlbumItems().size()){
                        dates.get(m_iPostion).setIs_select(true);
                        setSelectAll(m_iPostion,mViewHolder);
                    }else {
                        dates.get(m_iPostion).setIs_select(false);
                        setSelectAll(m_iPostion,mViewHolder);
                    }
                    topHandler.sendEmptyMessage(5);
                }
            }
        }
    }

}
