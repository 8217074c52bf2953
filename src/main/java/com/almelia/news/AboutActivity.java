/*
 * Builds the About screen: it shows the app version and binds the rating, web page, update-check
 * and record-number links, and, in test builds only, a panel for switching server hosts and a
 * grayscale toggle. onCreate wires every click through RxUtils.rxClick, while getViews binds the
 * version label and top bar that getData later fills. A host switch saves the chosen type to MMKV,
 * re-applies the host, logs the user out, broadcasts a refresh and goes back to the main screen.
 * The update check shows a loading view, then either opens a reusable update dialog that can start
 * a download service or reports that the app is current.
 */
package com.almelia.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tencent.mmkv.MMKV;
import com.umeng.commonsdk.statistics.common.DeviceConfig;
import com.almelia.news.common.API;
import com.almelia.news.common.GlobleData;
import com.almelia.news.customview.skin.SkinTopBarView;
import com.almelia.news.model.CheckVersion;
import com.almelia.news.model.RefreshEvent;
import com.almelia.news.service.UpDateAppService;
import com.almelia.news.util.ActUtil;
import com.almelia.news.util.AppUtil;
import com.almelia.news.util.ChagneHostUtils;
import com.almelia.news.util.CheckAPPVersion;
import com.almelia.news.util.DialogUtil;
import com.almelia.news.util.HttpRequesInterface;
import com.almelia.news.util.RxUtils;
import com.almelia.news.util.SkinConfig;
import com.almelia.news.util.ToastUtil;
import com.almelia.news.util.UserUtil;

import org.greenrobot.eventbus.EventBus;

import skin.support.content.res.SkinCompatResources;

public class AboutActivity extends BaseActivity {
    /**
     * Bound in getViews and written in getData, so getData relies on getViews having run first.
     */
    TextView versionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The host-switch panel is shown only when ChagneHostUtils reports a test build; otherwise
        // it is hidden.
        if (ChagneHostUtils.isTestVer(getApplicationContext())) {
            findViewById(R.id.rl_changehost).setVisibility(View.VISIBLE);
            // Any exception while reading the device id or token is swallowed, so the id label
            // just keeps its layout text.
            try {
                String deviceId = DeviceConfig.getDeviceIdForGeneral(AboutActivity.this);
                TextView tv_deviceId = findViewById(R.id.tv_deviceId);
                tv_deviceId.setText(deviceId + "******" + GlobleData.getMumengToken() + "******");
            } catch (Exception ignored) {
            }
            // Labels the active API.Host; a host matching none of the cases leaves tv_host
            // unchanged.
            switch (API.Host) {
                case "https://www.newsapp.example/":
                    ((TextView) findViewById(R.id.tv_host)).setText("当前正式服");
                    break;
                case "https://www.newsapp.example/beta/":
                    ((TextView) findViewById(R.id.tv_host)).setText("当前beta服");
                    break;
                case "http://test1.newsapp.example/":
                    ((TextView) findViewById(R.id.tv_host)).setText("当前测试服1");
                    break;
                case "http://test2.newsapp.example/":
                    ((TextView) findViewById(R.id.tv_host)).setText("当前测试服2");
                    break;
                case "http://local.newsapp.example/":
                    ((TextView) findViewById(R.id.tv_host)).setText("当前本地服");
                    break;
            }
        } else {
            findViewById(R.id.rl_changehost).setVisibility(View.GONE);
        }
        RxUtils.rxClick(findViewById(R.id.bt_changeGray), new RxUtils.OnClickInterf() {
            @Override
            public void onViewClick(View view) {
                // Flips the stored gray flag, then posts refresh code 100008 carrying true when a
                // non-default skin is active.
                SkinConfig.setIsGray(!SkinConfig.isGray());
                EventBus.getDefault().post(new RefreshEvent(100008, (!SkinCompatResources.getInstance().isDefaultSkin())));
            }
        });
        RxUtils.rxClick(findViewById(R.id.tv_host), new RxUtils.OnClickInterf() {
            @Override
            public void onViewClick(View view) {
                // Tapping the host label opens a chart test screen instead of changing the host.
                startActivity(new Intent(AboutActivity.this,TestChartActivity.class));
            }
        });
        RxUtils.rxClick(findViewById(R.id.bt_test), new RxUtils.OnClickInterf() {
            @Override
            public void onViewClick(View view) {
                // Host type codes sent by the buttons: 1 test, 0 product, 2 beta, 3 test2, 4
                // local.
                chagne(1);
            }
        });
        RxUtils.rxClick(findViewById(R.id.bt_product), new RxUtils.OnClickInterf() {
            @Override
            public void onViewClick(View view) {
                chagne(0);
            }
        });

        RxUtils.rxClick(findViewById(R.id.bt_beta), new RxUtils.OnClickInterf() {
            @Override
            public void onViewClick(View view) {
                chagne(2);
            }
        });

        RxUtils.rxClick(findViewById(R.id.bt_test2), new RxUtils.OnClickInterf() {
            @Override
            public void onViewClick(View view) {
                chagne(3);
            }
        });
        RxUtils.rxClick(findViewById(R.id.bt_local), new RxUtils.OnClickInterf() {
            @Override
            public void onViewClick(View view) {
                chagne(4);
            }
        });
        RxUtils.rxClick(findViewById(R.id.tv_rating), new RxUtils.OnClickInterf() {
            @Override
            public void onViewClick(View view) {
                //应用市场评论
                ActUtil.startAppMarketWithChannelName(AboutActivity.this);
            }
        });
        RxUtils.rxClick(findViewById(R.id.tv_aweb), new RxUtils.OnClickInterf() {
            @Override
            public void onViewClick(View view) {
                ActUtil.startWeb(AboutActivity.this, API.Host + "v3/api/index/ad_web?id=5", null
                        , null, null, false, true, null);
            }
        });
        RxUtils.rxClick(findViewById(R.id.tv_update), new RxUtils.OnClickInterf() {
            @Override
            public void onViewClick(View view) {
                checkAppVersion();
            }
        });
        RxUtils.rxClick(findViewById(R.id.icp_text), new RxUtils.OnClickInterf() {
            @Override
            public void onViewClick(View view) {
                ActUtil.startWeb(AboutActivity.this, "https://beian.miit.gov.cn/", null
                        , null, null, false, true, null);
            }
        });
    }

    /**
     * Persists the host type under the "HostType" key before changeHost runs, then logs out, posts
     * refresh code 100004, opens the main screen on the Mine tab and closes this screen.
     */
    private void chagne(int hostType) {
        MMKV.defaultMMKV().putInt("HostType", hostType);
        ChagneHostUtils.changeHost(this);
        UserUtil.logout(this);
        EventBus.getDefault().post(new RefreshEvent(100004));
        ActUtil.startMainWithPostion(mActivity, ActUtil.Main_Mine, null);
        finish();
    }

    @Override
    protected void changeStatusBarTextColor(boolean black) {
        // Ignores the requested color and always asks for black status bar text.
        super.changeStatusBarTextColor(true);
    }

    @Override
    public void setActivityContentView() {
        setContentView(R.layout.activity_about);
    }


    @Override
    public void getViews() {
        versionName = (TextView) findViewById(R.id.version_name);
        SkinTopBarView skinview = findViewById(R.id.skinview);
        // The back icon in the top bar just finishes this activity.
        skinview.setLeftIconClickLisener(new RxUtils.OnClickInterf() {
            @Override
            public void onViewClick(View view) {
                finish();
            }
        }).setTitle("关于");
    }

    @Override
    public void bindListener() {

    }

    @Override
    public void getData() {
        // Shows "版本号 " followed by the AppUtil version, for example "版本号 3.2.0".
        versionName.setText("版本号 " + AppUtil.getVersion(this));
    }

    public void checkAppVersion() {
        // Hides the reload view and removes any old loading view before adding a new one, so
        // repeated taps don't stack loading views.
        setReloadViewGone();
        removeLoadingView(true);
        addLoadingView();
        CheckAPPVersion.checkVersion(this, API.checkAPPVersion, new HttpRequesInterface() {
            @Override
            public void onSuccess(Object object) {
                try {
                    removeLoadingView(false);
                    // A null result only clears the loading view; no toast or dialog is shown.
                    if (object == null)
                        return;
                    CheckVersion checkVersion = (CheckVersion) object;
                    if (checkVersion != null) {
                        // Only isUpdate == 1 opens the dialog; any other value shows the "already
                        // latest" toast.
                        if (checkVersion.isUpdate == 1) {
                            //更新提示
                            showUpdataDialog(checkVersion);
                        } else {
                            ToastUtil.showToast("已是最新版本");
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFail() {
                // On failure only the loading view is removed and no message is shown.
                removeLoadingView(false);
            }

        });
    }

    /**
     * Created once and reused for later update checks.
     */
    private DialogUtil.UpDataAppDialog updataDialog;

    public void showUpdataDialog(final CheckVersion checkVersion) {
        if (updataDialog == null) {
            // The isForce flag passed here is the one from the first check that creates the
            // dialog; later checks only update cancelability and content.
            updataDialog = DialogUtil.createUpdataAppDialog(AboutActivity.this, checkVersion.isForce);
        }
        if (updataDialog != null) {
            // The dialog can be cancelled unless isForce is 1.
            updataDialog.setCancle(checkVersion.isForce != 1);
            updataDialog.setData(checkVersion.ver.version, checkVersion.ver.size, checkVersion.ver.intro);
            // The listener is set again on every call, so an OK tap uses the url from the latest
            // CheckVersion.
            updataDialog.setClcikListener(new RxUtils.OnClickInterf() {
                @Override
                public void onViewClick(View view) {
                    switch (view.getId()) {
                        case R.id.update_id_ok:
                            updataDialog.dismiss();
                            try {
                                // 新开启service下载
                                Intent intent = new Intent(AboutActivity.this, UpDateAppService.class);
                                // The download url is handed to UpDateAppService as the "url"
                                // extra; failures to start the service are ignored.
                                intent.putExtra("url", checkVersion.ver.url);
                                startService(intent);
                            } catch (Exception e) {
                            }

                            break;
                        default:
                            break;
                    }
                }
            });
            updataDialog.setUpdateContent(checkVersion.ver.intro);
            updataDialog.show();
        }
    }

    @Override
    public void reloadData() {
        // Reloading only refreshes the version label.
        getData();
    }
}
