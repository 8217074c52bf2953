/*
 * Feeds a ListView of comments from a MagDetailCommentsGetResult, styled by a type fixed at
 * construction: magazine comments show a rating and a nested list of replies, while news comments
 * hide the rating. Taps on a comment's text or on one of its replies are passed to a
 * SubmitCommmetComListener, which receives the comment alone or the parent together with the
 * tapped reply. setData replaces the list, addData appends a page, and deleteComment removes a
 * top-level comment or one reply from its parent before refreshing.
 */
package com.almelia.news.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mingle.skin.SkinConfig;
import com.mingle.skin.SkinStyle;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.almelia.news.common.CommentType;
import com.almelia.news.Model.MagDetailCommentsGetResult;
import com.almelia.news.Model.MagDetailCommentsGetResult.Comment;
import com.almelia.news.Model.UserRegResult;
import com.almelia.news.NewsApplication;
import com.almelia.news.R;
import com.almelia.news.customView.CustomRatingBar;
import com.almelia.news.customView.MyListView;

import java.util.ArrayList;

public class NewsCommentListViewAdapter extends BaseAdapter {

    /**
     * Callback for the owner: onComment gets a tapped top-level comment, and onCommentCom gets the
     * parent comment plus the tapped reply.
     */
    public static interface SubmitCommmetComListener {
        public void onComment(MagDetailCommentsGetResult.Comment comment);

        public void onCommentCom(MagDetailCommentsGetResult.Comment comment, MagDetailCommentsGetResult.Comment recomment);
    }

    private Context mContext;
    /**
     * Comment type from CommentType; it never changes after construction, so styling that depends
     * on it is applied once, when a row is inflated.
     */
    private int mType;
    private MagDetailCommentsGetResult mMagDetailCommentsGetResult;
    private SubmitCommmetComListener submitCommmetComListener;

    public NewsCommentListViewAdapter(Context context, int type) {
        mContext = context;
        mType = type;
    }

    /**
     * Deletes a reply when isRepert is true, and deletes the top-level comment otherwise; the list
     * must be set before a reply is deleted.
     */
    public void deleteComment(boolean isRepert, MagDetailCommentsGetResult.Comment comment, MagDetailCommentsGetResult.Comment repertComment) {
        ArrayList<Comment> comments = mMagDetailCommentsGetResult.getComments();
        if (isRepert) {
            Comment deleteComment = null;
            for (int i = 0; i < comments.size(); i++) {
                // The parent is matched by id, so a different instance with the same id still
                // finds the held parent.
                if (comment.getId() == comments.get(i).getId()) {
                    deleteComment = comments.get(i);
                    break;
                }
            }

            if (deleteComment != null) {
                // The reply itself is removed with equals from the parent's reply list.
                deleteComment.getRecomments().remove(repertComment);
                notifyDataSetChanged();
            }
        } else {
            if (comments != null) {
                // A top-level comment is removed with equals, so the caller must pass an equal
                // instance.
                comments.remove(comment);
                notifyDataSetChanged();
            }
        }
    }

    public void setSubmitCommmetComListener(SubmitCommmetComListener submitCommmetComListener) {
        this.submitCommmetComListener = submitCommmetComListener;
    }

    public void setData(MagDetailCommentsGetResult magDetailCommentsGetResult) {
        mMagDetailCommentsGetResult = magDetailCommentsGetResult;
        notifyDataSetChanged();
    }

    /**
     * Appends the next page of comments to the held list, or adopts the incoming result when
     * nothing is held; an empty incoming page is ignored.
     */
    public void addData(MagDetailCommentsGetResult magDetailCommentsGetResult) {
        if (mMagDetailCommentsGetResult == null || mMagDetailCommentsGetResult.getComments() == null) {
            mMagDetailCommentsGetResult = magDetailCommentsGetResult;
        } else {
            if (magDetailCommentsGetResult != null && magDetailCommentsGetResult.getComments() != null) {
                mMagDetailCommentsGetResult.getComments().addAll(magDetailCommentsGetResult.getComments());
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mMagDetailCommentsGetResult != null && mMagDetailCommentsGetResult.getComments() != null ? mMagDetailCommentsGetResult.getComments().size() : 0;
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
            view = LayoutInflater.from(mContext).inflate(R.layout.news_comment_item_layout, null);
            holder.headIv = (ImageView) view.findViewById(R.id.user_head);
            holder.contentTv = (TextView) view.findViewById(R.id.content);
            holder.nameTv = (TextView) view.findViewById(R.id.user_name);
            holder.timeTv = (TextView) view.findViewById(R.id.time);
            holder.repetCommentListView = (MyListView) view.findViewById(R.id.repert_list);
            holder.scoreRb = (CustomRatingBar) view.findViewById(R.id.custom_rating_bar_small);
            holder.line = view.findViewById(R.id.line);
            // Done once per inflated row; the rating bar keeps its adjusted height when the row is
            // recycled.
            holder.scoreRb.resetHeight();
            if (mType == CommentType.MAGZINE_COMMENT) {
                holder.scoreRb.setVisibility(View.VISIBLE);
                holder.nameTv.setTextColor(mContext.getResources().getColor(R.color.black_text));
                // The dark skin overrides the black name color for magazine comments only.
                if (SkinStyle.Dark == SkinConfig.getSkinStyle(mContext)) {
                    holder.nameTv.setTextColor(mContext.getResources().getColor(R.color.white));
                }
            } else if (mType == CommentType.NEWS_COMMENT) {
                holder.scoreRb.setVisibility(View.GONE);
                holder.nameTv.setTextColor(mContext.getResources().getColor(R.color.green_text));
            }
            // The holder goes in the plain tag, and the comment goes under the resource-id key set
            // below.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final Comment comment = mMagDetailCommentsGetResult.getComments().get(position);
        view.setTag(R.id.about, comment);

        // A new listener on each bind captures this row's comment, so a recycled row reports the
        // comment it shows now.
        holder.contentTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (submitCommmetComListener != null) {
                    submitCommmetComListener.onComment(comment);
                }
            }
        });
        if (comment != null) {
            UserRegResult.User user = comment.getUser();
            if (user != null) {
                holder.nameTv.setText(user.getNick());
                ImageLoader.getInstance().displayImage(user.getImage(), holder.headIv, NewsApplication.headImageOptions);
            }
            // A comment with a username is shown as a reply, with a "reply to <name>：" prefix
            // before its text.
            if (TextUtils.isEmpty(comment.getUsername())) {
                holder.contentTv.setText(comment.getDesc());
            } else {
                holder.contentTv.setText("回复 " + comment.getUsername() + "：" + comment.getDesc());
            }

            // Only magazine comments update the reply list and its separator line, so for news
            // comments these views keep their visibility from the layout.
            if (mType == CommentType.MAGZINE_COMMENT) {

                final ArrayList<Comment> repertComment = comment.getRecomments();

                if (repertComment != null && repertComment.size() > 0) {
                    holder.repetCommentListView.setVisibility(View.VISIBLE);
                    holder.line.setVisibility(View.VISIBLE);
                    // The nested adapter stays with the recycled row and only receives a new reply
                    // list, so a new one is created only on a row's first magazine bind.
                    ReperetAdapter reperetAdapter = (ReperetAdapter) holder.repetCommentListView.getAdapter();
                    if (reperetAdapter != null) {
                        reperetAdapter.setComments(repertComment, comment);
                    } else {
                        reperetAdapter = new ReperetAdapter(mContext);
                        holder.repetCommentListView.setAdapter(reperetAdapter);
                        reperetAdapter.setComments(repertComment, comment);
                    }

                    // Reset on every bind so the tapped position indexes this comment's own reply
                    // list.
                    holder.repetCommentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            MagDetailCommentsGetResult.Comment comment1 = repertComment.get(position);
                            if (submitCommmetComListener != null) {
                                submitCommmetComListener.onCommentCom(comment, comment1);
                            }
                        }
                    });
                } else {
                    holder.repetCommentListView.setVisibility(View.GONE);
                    holder.line.setVisibility(View.GONE);
                }
            }

            holder.timeTv.setText(comment.getCreatetime());
            // The mark is halved for the rating bar; for example, a mark of 7 shows 3.5 stars.
            holder.scoreRb.setRating(comment.getMark() / 2f);
        }

        return view;
    }

    private static class ViewHolder {
        ImageView headIv;
        TextView contentTv;
        TextView nameTv;
        TextView timeTv;
        MyListView repetCommentListView;
        CustomRatingBar scoreRb;
        View line;
    }
}
