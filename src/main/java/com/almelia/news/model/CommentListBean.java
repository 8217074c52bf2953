/*
 * Models one comment with a nested comment, two user records and an optional reporter card, plus
 * the tap logic for a comment list. checkIsShowReporter closes the first open reporter card it
 * finds in the list. isCanClick calls it first and then may open the tapped item's card,
 * refreshing the adapter whenever a flag changes.
 */
package com.almelia.news.model;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CommentListBean extends BaseModel {

    public int id;
    public int magId;
    public int targetId;
    public int targetType;
    public int replyId;
    public int isTop;
    public String reviewType;
    public String content;
    public String createTime;
    public int replyCount;
    public int likeCount;
    public int userId;
    public String publishType;
    public int publish;
    public int voteType;
    public int isLike;

    public CommentListBean comment;
    public UserBean user;
    public UserBean usered;

    public boolean isShowReporter;
    public int useType;
    public Reporter reporter;


    public int useredId;
    public List<CommentListBean> commentList;

    public String createTimeFormat;

    /**
     * Starts at -1, and Jackson keeps that value when the JSON has no topType key.
     */
    public int topType = -1;
    //点击用户头像
    public boolean isClickAvator;

    /**
     * Scans in list order and clears only the first item whose card is open, then refreshes the
     * adapter and returns true. A null or empty list, or one with no open card, returns false
     * without touching the adapter.
     */
    public static boolean checkIsShowReporter(ArrayList<CommentListBean> datas,
                                              RecyclerView.Adapter adapter) {
        if (datas != null && datas.size() != 0) {
            for (CommentListBean commentListBean : datas) {
                if (commentListBean != null && commentListBean.isShowReporter) {
                    commentListBean.isShowReporter = false;
                    adapter.notifyDataSetChanged();
                    return true;
                }
            }
        }
        return false;
    }

    //返回是否可以点击 true可以点击 false不能点击
    public static boolean isCanClick(CommentListBean item, ArrayList<CommentListBean> datas,
                                     RecyclerView.Adapter adapter) {
        //item 在没点击的情况是isClickAvator是false 点击了是ture
        boolean isClickAvator = item.isClickAvator;
        // Runs before the avatar check so any open card is closed first. For example, with item
        // A's card open and B's avatar tapped (B has a reporter), A is cleared, B is opened, the
        // adapter is notified twice, and false is returned.
        if (checkIsShowReporter(datas, adapter)) {
            if (isClickAvator && item.reporter != null) {
                //点击了某一条评论的用户头像
                item.isShowReporter = true;
                adapter.notifyDataSetChanged();
            }
            return false;
        } else {
            if (isClickAvator && item.reporter != null) {
                item.isShowReporter = true;
                adapter.notifyDataSetChanged();
                return false;
            } else {
                // Reached only when no card was open and the tap did not open one, either because
                // it was not on the avatar or because the item has no reporter.
                return true;
            }
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Reporter {

        public String name;
        public String description;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class UserBean {

        public String nick;
        public int id;
        public String image;
        public String avatarUrl;
        public int isOffical;
        public SubscriptionVip subscriptionVip;

        public String pendantIconUrl;

        public static class SubscriptionVip {

            public int id;
            public long beginTime;
            public long endTime;
            public int isActive;
            public int userId;
            public long createTime;
            public String createTimeFormat;
        }

    }
}
