/*
 * Lets the user change avatar, sex and nickname, and copy account data to the clipboard. Clicks on
 * the rows open a choice dialog, the name screen, or the camera or gallery. A picked or captured
 * image goes to an external crop activity that writes into outputUri. After cropping,
 * onPhotoCropped asks the backend for an upload policy, posts the file to the returned storage
 * host, and sends the resulting object key as the new avatar. Changes made here all end in
 * changeUserInfo, which updates the shared GlobleData.user, persists it and redraws the rows.
 */
package com.almelia.news;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.loopj.android.http.RequestParams;
import com.almelia.news.common.API;
import com.almelia.news.common.GlobleData;
import com.almelia.news.customview.skin.SkinImageView;
import com.almelia.news.customview.skin.SkinTopBarView;
import com.almelia.news.model.OstPolicyBean;
import com.almelia.news.model.UserInfoChangeResult;
import com.almelia.news.model.UserRegResult;
import com.almelia.news.util.APIHelper;
import com.almelia.news.util.Callback;
import com.almelia.news.util.CropHelper;
import com.almelia.news.util.CustomerJsonHttpResponseHandler;
import com.almelia.news.util.DialogUtil;
import com.almelia.news.util.HttpUtil;
import com.almelia.news.util.ImageForNetUtils;
import com.almelia.news.util.JSonHelper;
import com.almelia.news.util.PermissionsUtils;
import com.almelia.news.util.RxUtils;
import com.almelia.news.util.ToastUtil;
import com.almelia.news.util.UriHelper;
import com.almelia.news.util.UserUtil;
import com.almelia.news.util.other.CropHandler;
import com.almelia.news.util.other.CropParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;

/**
 * Acts as its own click listener for the rows, and as the CropHandler whose callbacks receive crop
 * results.
 */
public class EditUserInfoActivity extends BaseActivity implements RxUtils.OnClickInterf, CropHandler {
    private LinearLayout headLayout;
    private LinearLayout nameLayout;
    private LinearLayout sexChooseLayout;
    private SkinImageView headIv;
    private UserRegResult.User user;
    private TextView nameTv;
    private TextView sexTv;
    private TextView export_acount;
    /**
     * Request code for the nickname screen; onActivityResult matches its result here.
     */
    private final int EditUserInfoChildActivityRequestCode = 1;
    /**
     * Gallery pick request code. onActivityResult matches it as the literal case 2, so the two
     * must stay equal.
     */
    private final int RequestCode_ViewImage = 2;
    /**
     * Camera capture request code, distinct from 1, 2 and the crop request code 127.
     */
    final int STARATCAMERA = 11111;
    /**
     * URI the camera writes to. It is set in goCamera and read when the capture result arrives.
     */
    Uri cameraUri;
    /**
     * Destination of the cropped image, set by getPhotoUri. It is saved in the instance state
     * because the activity can be recreated while the crop app is in front.
     */
    Uri outputUri;


    @Override
    protected void changeStatusBarTextColor(boolean isDark) {
        // Ignores the argument and always asks for dark status-bar text.
        super.changeStatusBarTextColor(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("outputUri", outputUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the crop destination so onPhotoCropped can still find the file after
        // recreation.
        outputUri = savedInstanceState.getParcelable("outputUri");
    }

    @Override
    public void onPhotoCropped(Uri uri) {
        Log.e("TAG", "onPhotoCropped: "+outputUri.getPath() );
        final File file;
        // A null uri means nothing is uploaded and no message is shown.
        if (uri != null) {
            // The path is resolved from outputUri, the crop destination set by getPhotoUri, not
            // from the uri argument.
            String path=getRealPathFromUriAboveApiAndroidK(getContext(),outputUri);
            file = new File(path);
            // Stops with a toast before any network call if the cropped file was not written.
            if (!file.exists()) {
                ToastUtil.showToast("文件不存在");
                return;
            }
            // The loading view stays up across both requests. Each failure branch removes it; on
            // success, changeUserInfo removes it once its own request finishes.
            addLoadingView();
            RequestParams p = new RequestParams();
            // First request: asks the backend for a signed upload policy for the avatar directory,
            // naming the local file path as the source.
            p.put("ossDir", "avatar");
            p.put("srcName", file.getPath());
            HttpUtil.get(API.API_GET_OSS_GET_OST, p, new CustomerJsonHttpResponseHandler<OstPolicyBean>() {
                @Override
                protected OstPolicyBean parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                    return JSonHelper.DeserializeJsonToObject(OstPolicyBean.class, rawJsonData);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, final OstPolicyBean response) {
                    // Second request: a multipart form post to the host given in the policy,
                    // carrying the policy fields, the object key and the file.
                    RequestParams pp = new RequestParams();
                    pp.put("success_action_status", "200");
                    pp.put("OSSAccessKeyId", response.accessId);
                    pp.put("policy", response.policy);
                    pp.put("Signature", response.signature);
                    pp.put("key", response.key);
                    // The file was checked to exist above, so a FileNotFoundException here is
                    // rethrown as an unchecked exception.
                    try {
                        pp.put("file", file);
                    } catch (FileNotFoundException e) {
                        throw new RuntimeException(e);
                    }
                    HttpUtil.post(response.host, pp, new CustomerJsonHttpResponseHandler() {
                        @Override
                        protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                            return null;
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object result) {
                            Log.d("ostPolicyBean", "onSuccess: " + rawJsonResponse);
                            // The uploaded object's key becomes the new avatar value. The
                            // displayed sex is sent, and nickname is passed as null.
                            changeUserInfo(sexTv.getText().toString(), null, response.key);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
                            ToastUtil.showToast("上传头像失败");
                            removeLoadingView(false);
                        }

                    }, getContext());
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, OstPolicyBean errorResponse) {
                    ToastUtil.showToast("上传头像失败");
                    removeLoadingView(false);
                }
            }, getContext());
        }
    }


    @Override
    public CropParams getCropParams() {
        // Default crop parameters; the crop intent itself is built in startPhotoZoom.
        return new CropParams();
    }


    @Override
    public Activity getContext() {
        return this;
    }

    /**
     * Crop failure and cancellation are ignored. No loading view has been shown at that point, so
     * nothing needs undoing.
     */
    @Override
    public void onCropFailed(String message) {

    }

    @Override
    public void onCropCancel() {

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the shared user on every resume. A nickname saved by EditUserInfoChildActivity,
        // which writes GlobleData.user, therefore shows on return.
        user = GlobleData.user;
        if (user != null) {
            setSexAndName(user);
            ImageForNetUtils.INSTANCE.showHeadImageView(user.getImage(), user.isOffical, headIv,true);
        }
    }

    @Override
    public void getViews() {
        headIv = (SkinImageView) findViewById(R.id.head);
        headLayout = (LinearLayout) findViewById(R.id.user_head_layout);
        nameLayout = (LinearLayout) findViewById(R.id.name_input);
        nameTv = (TextView) findViewById(R.id.user_name);
        sexChooseLayout = (LinearLayout) findViewById(R.id.sex_choose);
        sexTv = (TextView) findViewById(R.id.sex);
        export_acount = (TextView) findViewById(R.id.export_acount);
        SkinTopBarView topbar = (SkinTopBarView) findViewById(R.id.topbar);
        // The left icon's click comes back to onViewClick, which finishes on the back id.
        topbar.setTitle("账号管理").setLeftIconClickLisener(this);
        topbar.findViewById(R.id.row).setVisibility(View.VISIBLE);
    }

    @Override
    public void getData() {
        // Fills the rows when the screen is built; onResume repeats this on every return.
        user = GlobleData.user;
        if (user != null) {
            setSexAndName(user);
            ImageForNetUtils.INSTANCE.showHeadImageView(user.getImage(), user.isOffical, headIv,true);
        }
    }

    @Override
    public void bindListener() {
        // All four views share onViewClick, which branches on the view id.
        RxUtils.rxClick(headLayout, this);
        RxUtils.rxClick(sexChooseLayout, this);
        RxUtils.rxClick(nameLayout, this);
        RxUtils.rxClick(export_acount, this);
    }

    @Override
    public void setActivityContentView() {
        setContentView(R.layout.activity_edit_user_info);
    }

    /**
     * Opens a gallery picker only when the permission callback reports 1; any other value just
     * shows a toast. The pick result returns with request code 2.
     */
    private void viewImage() {
        PermissionsUtils.checkPermissionsWithType(R.string.permissions_userinfo_read, this, new Callback<Integer>() {
            @Override
            public void call(Integer arg) {
                if (arg == 1) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    checkAndOpenApplication(intent, "对不起，您手机上没有图片浏览程序", RequestCode_ViewImage);
                } else {
                    ToastUtil.showToast("拒绝访问存储权限将影响更改头像~");
                }
            }
        });
    }

    /**
     * Starts the intent only when the package manager finds at least one activity for it.
     * Otherwise, or if starting throws, it shows the given hint instead.
     */
    private void checkAndOpenApplication(Intent intent, String hint, int requestCode) {
        List<ResolveInfo> listActivities = getPackageManager().queryIntentActivities(intent, 0);
        try {
            if (listActivities.size() > 0) {
                startActivityForResult(intent, requestCode);
            } else {
                ToastUtil.showToast(hint);
            }
        } catch (Exception e) {
            ToastUtil.showToast(hint);
        }
    }

    /**
     * @param userInfo
     * @function void
     * @describe 用于设置性别和姓名
     * @param：User
     */
    private void setSexAndName(UserRegResult.User userInfo) {
        if (userInfo != null) {
            nameTv.setText(userInfo.getNick());
            // Sex code 0 is shown as 女 and any other value as 男. changeUserInfo maps back the same
            // way: text 女 sends 0 and anything else sends 1.
            if (userInfo.getSex() == 0) {
                sexTv.setText("女");
            } else {
                sexTv.setText("男");
            }
            ImageForNetUtils.INSTANCE.showHeadImageView(userInfo.getImage(), userInfo.isOffical, headIv,true);
        }
    }

    /* 请求后台修改性别和昵称 */
    private void changeUserInfo(String sex, String nickName, String avatarUrl) {
        // When GlobleData.user is null, nothing is sent and no toast is shown.
        if (GlobleData.user != null) {
            addLoadingView();
            APIHelper.changeUserInfo(this, new APIHelper.APIResultListener() {
                // Only the one-argument onSuccess does anything; this overload is left empty.
                @Override
                public void onSuccess(Object respinse, int stateCodeS) {

                }

                /* 返回请求成功的数据 UI交互 */
                @Override
                public void onSuccess(Object respinse) {
                    removeLoadingView(false);
                    UserInfoChangeResult userInfoChangeResult = (UserInfoChangeResult) respinse;
                    // Status 1 means success: the returned avatar, nick, username and sex replace
                    // the shared user's fields, which are then persisted and redrawn. Any other
                    // result shows the server's message if it has one, else a generic failure
                    // toast.
                    if (userInfoChangeResult != null && userInfoChangeResult.status == 1) {
                        ToastUtil.showToast("修改成功");
                        GlobleData.user.avatarUrl = userInfoChangeResult.getUser().avatarUrl;
                        GlobleData.user.nick = userInfoChangeResult.getUser().nick;
                        GlobleData.user.username = userInfoChangeResult.getUser().username;
                        GlobleData.user.sex = userInfoChangeResult.getUser().sex;
                        UserUtil.saveUser(getApplicationContext());
                        setSexAndName(userInfoChangeResult.getUser());
                    } else {
                        if (userInfoChangeResult != null && !TextUtils.isEmpty(userInfoChangeResult.msg)) {
                            ToastUtil.showToast(userInfoChangeResult.msg);
                        } else {
                            ToastUtil.showToast("修改失败");
                        }
                    }
                }

                @Override/* 请求失败的数据 UI交互 */
                public void onFailure(Throwable error) {
                    removeLoadingView(false);
                    ToastUtil.showToast("修改失败");
                }
            }, !"女".equals(sex) ? 1 : 0, nickName, avatarUrl);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Name result: reads the new name from the newName extra and keeps the sex currently
        // shown.
        if (requestCode == EditUserInfoChildActivityRequestCode && resultCode == RESULT_OK) {
            String name = data.getStringExtra("newName");
            //最后和后台交互 修改名字
            changeUserInfo(sexTv.getText().toString(), name, null);
        } else if (resultCode == -1) {
            switch (requestCode) {
                // Case 2 is RequestCode_ViewImage, the gallery pick.
                case 2:
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            String fliePath = UriHelper.getPath(this, uri);
                            if (Build.VERSION.SDK_INT >= 24) {
                                startPhotoZoom(FileProvider.getUriForFile(getContext(), "com.almelia.news.fileProvider", new File(fliePath)));
                            } else {
                                startPhotoZoom(Uri.parse("file:///" + fliePath));
                            }
                        } else {
                            ToastUtil.showToast("获取图片失败");
                        }
                    }
                    break;
                // The capture was written to cameraUri, which goes straight to cropping.
                case STARATCAMERA:
                    startPhotoZoom(cameraUri);
                    break;
                default:
                    break;
            }
        }
        // Every result, whichever branch ran above, is also passed to CropHelper with this
        // activity as the CropHandler.
        CropHelper.handleResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Launches the system crop action for a square 200×200 JPEG, written to the URI from
     * getPhotoUri rather than returned inline. Order matters here: getPhotoUri assigns outputUri,
     * which the API 29 branch then puts into the ClipData.
     */
    private void startPhotoZoom(Uri uri){
        Log.e("TAG", "startPhotoZoom: "+uri );
        // A null URI stops here with a toast and no crop intent.
        if (uri==null){
            ToastUtil.showToast("图片数据异常！");
            return;
        }
        Intent intent=new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri,"image/*");
        intent.putExtra("crop","true");
        intent.putExtra("aspectX",1);
        intent.putExtra("aspectY",1);
        intent.putExtra("outputX",200);
        intent.putExtra("outputY",200);
        intent.putExtra("scale",true);
        intent.putExtra("scaleUpIfNeeded",true);
        intent.putExtra("return-data",false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection",true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getPhotoUri());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // From API 29 the output is a MediaStore URI. Putting it in ClipData lets the write-grant
        // flag cover it, since grant flags apply to the data URI and to ClipData URIs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, outputUri));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        // Request code 127 has no case in onActivityResult's switch, so its result reaches only
        // CropHelper.handleResult.
        checkAndOpenApplication(intent, "对不起，您手机上没有图片裁剪程序", 127);

    }
    /**
     * From API 29, each call inserts a new MediaStore image row named IMG_head.jpg under DCIM and
     * returns its content URI. Below API 29 it returns a file URI in the app's external cache
     * directory, using the same file name each time. The result is also stored in outputUri.
     */
    private Uri getPhotoUri() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, "IMG_head.jpg");
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
            outputUri =
                    getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Log.e("TAG", "getPhotoUri1: "+outputUri );
        } else {
            outputUri = Uri.fromFile(new File(getContext().getExternalCacheDir().getAbsolutePath(), "IMG_head.jpg"));
            Log.e("TAG", "getPhotoUri2: "+outputUri );
        }
        return outputUri;
    }

    /**
     * Opens the nickname screen prefilled with the current name; its result comes back under
     * request code 1.
     */
    private void gotoEditNameActivity() {
        Intent intent = new Intent(this, EditUserInfoChildActivity.class);
        intent.putExtra("oldName", nameTv.getText().toString());
        startActivityForResult(intent, EditUserInfoChildActivityRequestCode);
    }

    /**
     * Maps a URI to a file-system path, or returns null when no branch matches. For a media
     * document, the document id is split on the colon and its second part is used as the image
     * _ID, so image:42 looks up row 42. A downloads document id is parsed as a long and appended
     * to the public downloads URI. Other content URIs read the data column directly, and file URIs
     * give their own path.
     */
    private String getRealPathFromUriAboveApiAndroidK(Context context, Uri uri) {
        String filePath = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // 如果是document类型的 uri, 则通过document id来进行处理
            String documentId = DocumentsContract.getDocumentId(uri);
            if (UriHelper.isMediaDocument(uri)) {
                String id = documentId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=?";
                String[] selectionArgs = new String[]{id};
                filePath = UriHelper.getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection, selectionArgs);
            } else if (UriHelper.isDownloadsDocument(uri)) {
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(documentId));
                filePath = UriHelper.getDataColumn(context, contentUri, null, null);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // 如果是 content 类型的 Uri
            filePath = UriHelper.getDataColumn(context, uri, null, null);
        } else if ("file".equals(uri.getScheme())) {
            // 如果是 file 类型的 Uri,直接获取图片对应的路径
            filePath = uri.getPath();
        }
        return filePath;
    }
    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            // The back id comes from the video-player library's R class and matches the top bar's
            // left icon.
            case com.shuyu.gsyvideoplayer.lib.R.id.back: {
                finish();
                break;
            }
            case R.id.user_head_layout: {//更换头像
                // The first list entry is the dialog title; tags 1 and 2, checked below, select
                // camera and album.
                DialogUtil.selectDialog(this, Arrays.asList("更换头像", "相机", "相册"), new RxUtils.OnClickInterf() {
                    @Override
                    public void onViewClick(View v) {
                        if (v.getTag().equals(1)) {//相机
                            goCamera();
                        } else if (v.getTag().equals(2)) {//相册
                            viewImage();
                        }
                    }
                });
                break;
            }
            case R.id.sex_choose: {
                DialogUtil.selectDialog(this, Arrays.asList("性别修改", "男", "女"), new RxUtils.OnClickInterf() {
                    @Override
                    public void onViewClick(View v) {
                        if (v.getTag().equals(1)) { //男
                            // A request is sent only when the chosen sex differs from the one
                            // shown, and the current nickname is sent with it.
                            if (!"男".equals(sexTv.getText().toString())) { //不同
                                changeUserInfo("男", nameTv.getText().toString(), null);
                            }
                        } else if (v.getTag().equals(2)) {  //女
                            if (!"女".equals(sexTv.getText().toString())) { //不同
                                changeUserInfo("女", nameTv.getText().toString(), null);
                            }
                        }
                    }
                });
                break;
            }
            case R.id.name_input: {
                gotoEditNameActivity();
                break;
            }
            case R.id.export_acount: {
                // Copies the user object's string form as plain text. Any exception from the
                // clipboard is swallowed without a message.
                String content = user.toString();
                try {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Label", content);
                    clipboard.setPrimaryClip(clip);
                    ToastUtil.showToast("已复制到剪切板");
                } catch (Exception ignored) {
                }
                break;
            }
        }
    }

    /**
     * After camera permission is granted, the capture target is a new PNG in the public DCIM
     * directory, named by System.currentTimeMillis().
     */
    private void goCamera() {
        PermissionsUtils.checkPermissionsWithType(R.string.permissions_userinfo_camera, this, new Callback<Integer>() {
            @Override
            public void call(Integer arg) {
                if (arg == 1) {
                    File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/" + System.currentTimeMillis() + ".png");
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // From API 24 the camera app gets a FileProvider content URI with read
                        // access; earlier versions get a plain file URI.
                        cameraUri = FileProvider.getUriForFile(EditUserInfoActivity.this, "com.almelia.news.fileProvider", file);
                        //添加这一句表示对目标应用临时授权该Uri所代表的文件
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        cameraUri = Uri.fromFile(file);
                    }
                    Log.d("TAG", "call: " + cameraUri);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                    // cameraUri is read again when request 11111 returns in onActivityResult.
                    startActivityForResult(intent, STARATCAMERA);
                } else {
                    ToastUtil.showToast("拍摄照片需要相机权限~");
                }

            }
        });
    }

}
