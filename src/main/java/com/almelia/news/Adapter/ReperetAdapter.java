/*
 * Shows a list of comments as rows, each holding a user name and a line of text. setComments swaps
 * in the caller's list and redraws. Each getView call clears both fields and then fills them from
 * the comment at that position. A comment with comment_id 0 is a direct comment shown as ": desc";
 * any other comment is a reply, shown as ": 回复 <replied-to name> desc".
 */
package com.almelia.news.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.almelia.news.Model.MagDetailCommentsGetResult;
import com.almelia.news.Model.UserRegResult;
import com.almelia.news.R;

import java.util.ArrayList;

public class ReperetAdapter extends BaseAdapter {

    private ArrayList<MagDetailCommentsGetResult.Comment> comments;
    private MagDetailCommentsGetResult.Comment currentComment ;
    private Context context;
    public ReperetAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list reference rather than copying it.
     */
    public void setComments(ArrayList<MagDetailCommentsGetResult.Comment> comments , MagDetailCommentsGetResult.Comment currentComment ) {
        this.comments = comments;
        this.currentComment = currentComment ;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Returns 0 while no list is set, so getView only runs after setComments has supplied one.
        return comments != null ? comments.size() : 0;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh ;
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.reperet_item, null,false);
            vh = new ViewHolder();
            vh.reperteContent = (TextView) convertView.findViewById(R.id.repert_content);
            vh.userName = (TextView) convertView.findViewById(R.id.user_name);
            convertView.setTag(vh);
        }else{
            vh = (ViewHolder) convertView.getTag();
        }
        MagDetailCommentsGetResult.Comment comment = comments.get(position);
        // Cleared first because a recycled row still holds the previous comment's text. A null
        // comment or empty fields therefore leave the row blank.
        vh.userName.setText("");
        vh.reperteContent.setText("");
        if(comment != null) {
            UserRegResult.User user = comment.getUser();
            if(user != null){
                String userName = user.getUsername();
                if(!TextUtils.isEmpty(userName)){
                    vh.userName.setText(userName);
                }
            }

            // Example: a comment with comment_id 0 and desc "ok" shows ": ok".
            if(comment.getComment_id() == 0){
                //表示直接评论文章
                String str = comment.getDesc();
                if(!TextUtils.isEmpty(str)){
                    str = ": " + str;
                    vh.reperteContent.setText(str);
                }
            }else {

                // A reply with no replied-to user, or with an empty desc, leaves the content
                // blank. Example: desc "ok" replying to <name> shows ": 回复 <name> ok".
                UserRegResult.User repertUser = comment.getUsered();
                if(repertUser != null) {
                    String str = comment.getDesc();
                    if(!TextUtils.isEmpty(str)){
                        str = ": 回复 " + repertUser.getUsername() + " " +  str;
                        vh.reperteContent.setText(str);
                    }

                }

            }

        }


        return convertView;
    }

    static class ViewHolder{
        TextView reperteContent;
        TextView userName;
    }
}
