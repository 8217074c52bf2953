/*
 * Feeds a ListView of reply notifications taken from a MagUserCommentsGetResult. Each row shows
 * the replying user's avatar, nickname and creation time under a fixed "replied to your comment"
 * message. setData replaces the whole result. addData appends another page of comments, or adopts
 * the incoming result when nothing is held yet. Rows are recycled through a ViewHolder kept in the
 * view's plain tag.
 */
package com.almelia.news.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.almelia.news.Model.MagDetailCommentsGetResult;
import com.almelia.news.Model.MagUserCommentsGetResult;
import com.almelia.news.NewsApplication;
import com.almelia.news.R;

public class MessageListViewAdapter extends BaseAdapter{

    private Context mContext;
    private MagUserCommentsGetResult mMagUserCommentsGetResult;

    public MessageListViewAdapter(Context context){
        mContext = context;
    }

    /**
     * Replaces the held result with the caller's object without copying; a null argument empties
     * the list.
     */
    public void setData(MagUserCommentsGetResult magUserCommentsGetResult){
        mMagUserCommentsGetResult = magUserCommentsGetResult;
        notifyDataSetChanged();
    }

    /**
     * Appends the next page: its comments are added to the list already held and its total
     * replaces the stored total; an incoming null or comment-less result is ignored once data
     * exists.
     */
    public void addData(MagUserCommentsGetResult magUserCommentsGetResult){
        if(mMagUserCommentsGetResult == null || mMagUserCommentsGetResult.getComments() == null){
            mMagUserCommentsGetResult = magUserCommentsGetResult;
        }else{
            if(magUserCommentsGetResult != null && magUserCommentsGetResult.getComments() != null){
                mMagUserCommentsGetResult.getComments().addAll(magUserCommentsGetResult.getComments());
                mMagUserCommentsGetResult.setResult_total(magUserCommentsGetResult.getResult_total());
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Zero when no result or comment list is held, which keeps getView from being called
        // before data arrives.
        return mMagUserCommentsGetResult != null && mMagUserCommentsGetResult.getComments() != null ? mMagUserCommentsGetResult.getComments().size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.message_item_layout, null);
            holder.headIv = (ImageView) view.findViewById(R.id.user_head);
            holder.divider1 = view.findViewById(R.id.divider1);
            holder.divider2 = view.findViewById(R.id.divider2);
            holder.messageTv = (TextView) view.findViewById(R.id.message);
            holder.nameTv = (TextView) view.findViewById(R.id.user_name);
            holder.timeTv = (TextView)view.findViewById(R.id.time);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The last row shows divider1 and the other rows show divider2; both are set on every bind
        // because recycled rows may come from either position.
        if(position == getCount() -1){
            holder.divider1.setVisibility(View.VISIBLE);
            holder.divider2.setVisibility(View.GONE);
        }else{
            holder.divider1.setVisibility(View.GONE);
            holder.divider2.setVisibility(View.VISIBLE);
        }

        // The comment is also stored under a resource-id key so the row's owner can read it back;
        // the plain tag stays reserved for the holder.
        final MagDetailCommentsGetResult.Comment comment=mMagUserCommentsGetResult.getComments().get(position);
        view.setTag(R.id.about,comment);
        holder.messageTv.setText("回复了你的评论");
        ImageLoader.getInstance().displayImage(comment.getUser().getImage(), holder.headIv,NewsApplication.headImageOptions);
        holder.nameTv.setText(comment.getUser().getNick());
        holder.timeTv.setText(comment.getCreatetime());

        return view;
    }

    private static class ViewHolder {
        ImageView headIv;
        TextView messageTv;
        View divider1;
        View divider2;
        TextView nameTv;
        TextView timeTv;
    }
}
