/*
 * Binds a list of comments to RecyclerView rows that show the commenter's avatar, name, formatted
 * time and text. Each bind first shows a default avatar. It then asks MyApp to download the
 * commenter's head image and swaps it in only if the row's tag still holds the same user id, so a
 * reused row does not show another user's picture. Row clicks reach the registered listener only
 * while the press flag is on, and setPress rebinds every row so a new flag value takes effect at
 * once. Recycled rows have their texts cleared.
 */
package com.alnora.scqcs.total.detail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.R;
import com.alnora.scqcs.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.scqcs.total.model.CommentObject;
import com.alnora.scqcs.total.model.OnRecyclerOnClickListener;
import com.alnora.scqcs.total.model.UserObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {
    private List<CommentObject> commentObjectList;
    /**
     * Starts false, so bound rows carry no click listener until setPress(true) is called.
     */
    private boolean canPress = false;
    private Drawable defaultDrawable;
    private UserObject userObject;
    private SimpleDateFormat simpleDateFormat;
    private OnRecyclerOnClickListener onRecyclerOnClickListener;

    public void setPress(boolean canPRess) {
        this.canPress = canPRess;
        // The flag is read only in onBindViewHolder, so rebinding every row is how a new value
        // reaches rows already on screen; any exception from the notify call is swallowed.
        try {
            notifyDataSetChanged();
        } catch (Exception e) {
        }
    }
    public boolean isCanPress(){
        return canPress;
    }

    public void setOnRecyclerOnClickListener(OnRecyclerOnClickListener onRecyclerOnClickListener) {
        this.onRecyclerOnClickListener = onRecyclerOnClickListener;
    }

    /**
     * Row count that tolerates a null list: null or empty gives 0, otherwise the list size, which
     * lets a subclass cap the count without a null check.
     */
    public int getDataSetCount() {
        int count = 0;
        if (commentObjectList != null && commentObjectList.size() > 0) {
            count = commentObjectList.size();
        }
        return count;
    }

    public CommentAdapter(Activity activity,List<CommentObject> commentObjects){
        commentObjectList=commentObjects;
        // Stable ids are declared and getItemId returns the position, so an item's id is its index
        // in the list.
        setHasStableIds(true);
        defaultDrawable=activity.getResources().getDrawable(R.drawable.btn_user_userdefault);
        userObject=MyApp.getInstance().getUserObject();
        // The pattern gives the time, three spaces, then month-day-year, in the device's default
        // locale.
        simpleDateFormat=new SimpleDateFormat("HH:mm:ss   MM-dd-yyyy", Locale.getDefault());
    }

    /**
     * Refreshes the cached user and rebinds all rows only when logged in; when logged out nothing
     * changes.
     */
    public void notifiISLogin(){
        if (MyApp.getInstance().isLogin()){
            userObject=MyApp.getInstance().getUserObject();
            notifyDataSetChanged();
        }
    }
    @Override
    public long getItemId(int position){
        return position;
    }

    @Override
    public void onViewRecycled(CommentViewHolder holder){
        super.onViewRecycled(holder);
        // Every bind sets the tag, so this clears the avatar of any row that was bound with a user
        // id before the holder is reused.
        if (holder.iv_head_image.getTag()!=null){
            holder.iv_head_image.setImageBitmap(null);
        }
        holder.tv_name.setText("");
        holder.tv_time.setText("");
        holder.tv_desc.setText("");
    }
    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_comment_view,parent,false);
        return new CommentViewHolder(view,onRecyclerOnClickListener);
    }

    @Override
    public void onBindViewHolder(final CommentViewHolder holder, final int position) {
        final CommentObject commentObject=commentObjectList.get(position);

        // The default avatar goes in first so a reused row never keeps the previous user's image
        // while the download runs.
        holder.iv_head_image.setImageDrawable(defaultDrawable);
        holder.tv_desc.setText(commentObject.getComment_desc());
        // The stored time is read as milliseconds since the epoch.
        holder.tv_time.setText(simpleDateFormat.format(new Date(commentObject.getTime())));
        holder.tv_name.setText(commentObject.getUser_name());

        // The tag records which user this ImageView now belongs to; the download callback compares
        // against it.
        holder.iv_head_image.setTag(commentObject.getUser_id());
        MyApp.getInstance().downloadHeadImage(commentObject.getUser_id(), holder.iv_head_image, new OnImageDownloadedReturn() {
            @Override
            public void onSuccess(Bitmap bmp, ImageView iv) {
                // The holder may have been rebound to another comment by the time the download
                // ends, so the bitmap is applied, drawn rounded, only when the tag still equals
                // this comment's user id.
                if (iv.getTag().equals(commentObject.getUser_id()) && holder.iv_head_image.equals(iv)) {
                    iv.setImageDrawable(MyApp.getInstance().getRoundedDrawable(bmp));
                }
            }

            @Override
            public void onFailed() {

            }
        });

        // Rows bound while canPress is false, or while no listener is set, get no click listener.
        // Listeners set by an earlier bind are removed here.
        holder.ll_main.setOnClickListener(null);
        if (canPress) {
            if (onRecyclerOnClickListener != null) {
                holder.ll_main.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position and comment are those captured at bind time; a rebind
                        // replaces this listener with fresh values.
                        onRecyclerOnClickListener.onRecyclerOnClick(position, commentObject);
                    }
                });
            }
        }

    }

    @Override
    public int getItemCount() {
        return commentObjectList.size();
    }

    /**
     * Looks up the row's child views once per inflated row so binding does no view lookups.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout ll_main;
        public TextView tv_name;
        public ImageView iv_head_image;
        public TextView tv_desc;
        public TextView tv_time;
        public OnRecyclerOnClickListener onRecyclerOnClickListener;
        public CommentViewHolder(View itemView,OnRecyclerOnClickListener onRecyclerOnClickListener) {
            super(itemView);
            ll_main=(LinearLayout)itemView.findViewById(R.id.ll_main);
            tv_name=(TextView)itemView.findViewById(R.id.tv_name);
            iv_head_image=(ImageView)itemView.findViewById(R.id.iv_head_image);
            tv_desc=(TextView)itemView.findViewById(R.id.tv_desc);
            tv_time=(TextView)itemView.findViewById(R.id.tv_time);
            this.onRecyclerOnClickListener=onRecyclerOnClickListener;
        }
    }
}
