/*
 * Screen for editing the nickname. It is prefilled from the oldName extra, checks the trimmed
 * length on confirm, and sends the change itself. On a successful reply it copies the returned
 * fields into the shared GlobleData.user, persists it and finishes, so the calling screen shows
 * the new name when it re-reads the shared user. Cancel just finishes, with no request.
 */
package com.almelia.news;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.almelia.news.common.GlobleData;
import com.almelia.news.customview.skin.SkinTopBarView;
import com.almelia.news.model.UserInfoChangeResult;
import com.almelia.news.util.APIHelper;
import com.almelia.news.util.RxUtils;
import com.almelia.news.util.ToastUtil;
import com.almelia.news.util.UserUtil;

/**
 * 个人信息 更改名字
 */

public class EditUserInfoChildActivity extends BaseActivity {

    private EditText editText;

    /**
     * Inclusive bounds on the trimmed name length; the error toast also shows them.
     */
    private int nameMinWordCount = 2;
    private int nameMaxWordCount = 15;


    @Override
    protected void changeStatusBarTextColor(boolean isDark) {
        // Always requests dark status-bar text, whatever the argument.
        super.changeStatusBarTextColor(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void getViews() {
        editText = (EditText) findViewById(R.id.user_name);

        SkinTopBarView topbar = (SkinTopBarView) findViewById(R.id.topbar);
        // The top bar holds both actions: the left text cancels, and the right text validates and
        // submits.
        topbar.setLeftIconVisible(View.GONE)
                .setLeftTextVisible(View.VISIBLE)//取消文字
                .setLeftText("取消")
                .setLeftTextClicklistener(
                        new RxUtils.OnClickInterf() {
                            @Override
                            public void onViewClick(View v) {
                                finish();
                            }
                        })
                .setTitle("修改昵称")
                .setRightText("确定")
                .setRightTextClicklistener(
                        new RxUtils.OnClickInterf() {
                            @Override
                            public void onViewClick(View v) {
                                if (!checkWordRight()) {
                                    ToastUtil.showToast("名字长度为" + nameMinWordCount + "-" + nameMaxWordCount + "个字符");
                                    return;
                                }
                                // Sends the shared user's current sex unchanged, with the trimmed
                                // name and no avatar.
                                changeUserInfo(GlobleData.user.sex, editText.getText().toString().trim(), null);
                            }
                        }).setRightTextVisible(View.VISIBLE);
    }

    /* 请求后台修改性别和昵称 */
    private void changeUserInfo(int sex, String nickName, String avatarUrl) {
        // Nothing is sent when GlobleData.user is null.
        if (GlobleData.user != null) {
            addLoadingView();

            APIHelper.changeUserInfo(this, new APIHelper.APIResultListener() {
                @Override
                public void onSuccess(Object respinse, int statecode) {

                }

                /* 返回请求成功的数据 UI交互 */
                @Override
                public void onSuccess(Object respinse) {
                    removeLoadingView(false);
                    UserInfoChangeResult userInfoChangeResult = (UserInfoChangeResult) respinse;
                    // Status 1 updates and persists the shared user, then closes the screen.
                    // Otherwise the screen stays open and shows the server's message, or a generic
                    // failure.
                    if (userInfoChangeResult != null && userInfoChangeResult.status == 1) {
                        ToastUtil.showToast("修改成功");
                        GlobleData.user.avatarUrl =userInfoChangeResult.getUser().avatarUrl  ;
                        GlobleData.user.nick  =userInfoChangeResult.getUser().nick  ;
                        GlobleData.user.username  =userInfoChangeResult.getUser().username  ;
                        GlobleData.user.sex  =userInfoChangeResult.getUser().sex ;
                        UserUtil.saveUser(getApplicationContext());
                        finish();
                    }else {
                        if(userInfoChangeResult!=null&&!TextUtils.isEmpty(userInfoChangeResult.msg)){
                            ToastUtil.showToast(userInfoChangeResult.msg);
                        }else {
                            ToastUtil.showToast("修改失败");
                        }
                    }
                }

                @Override/* 请求失败的数据 UI交互 */
                public void onFailure(Throwable error) {
                    removeLoadingView(false);
                    ToastUtil.showToast("修改失败");
                }
            }, sex, nickName, avatarUrl);
        }
    }

    @Override
    public void getData() {
        String oldName = getIntent().getStringExtra("oldName");
        editText.setText(oldName);
        // Puts the cursor after the last character of the prefilled name.
        editText.setSelection(editText.getText().length());
    }


    /**
     * Counts the UTF-16 chars of the trimmed text. " ab " trims to length 2 and passes, while a
     * 16-char name fails.
     */
    private boolean checkWordRight() {
        String text = editText.getText().toString().trim();

        int l = text.length();
        if (l >= nameMinWordCount && l <= nameMaxWordCount) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Nothing to reload or bind here; the top-bar listeners are attached in getViews.
     */
    @Override
    public void reloadData() {

    }

    @Override
    public void bindListener() {

    }

    @Override
    public void setActivityContentView() {
        setContentView(R.layout.activity_edit_user_info_child);
    }



}
