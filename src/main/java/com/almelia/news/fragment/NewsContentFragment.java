/*
 * Shows a pull-to-refresh list of news items for one category, with a header that holds a banner
 * and, for category Car_ID only, four labelled image buttons that open web pages. Both parts are
 * filled through APIHelper.getMagHotDetails: the banner request asks for page 1 of 200 items with
 * a trailing flag of 1, and the list request asks for pageNo pages of pageSize with a flag of 0.
 * Each page-one result is written to a file named after cat_id, the list in the news cache folder
 * and the banner in the banner cache folder, and getCache reads both back. pageNo carries the
 * paging state between the refresh callbacks, and the class plugs into AddLoadingViewFragment
 * through the overridden hooks getViews, getData, getCache, cache, bindListener, reloadData and
 * getRootView.
 */
package com.almelia.news.Fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.almelia.news.Adapter.NewsContentListViewAdapter;
import com.almelia.news.BaseActivity;
import com.almelia.news.common.GlobleData;
import com.almelia.news.Model.MagButtonModel;
import com.almelia.news.Model.MagHotDetailsGetResult;
import com.almelia.news.NewsApplication;
import com.almelia.news.R;
import com.almelia.news.WebViewActivity;
import com.almelia.news.customView.NewsContentListHeader;
import com.almelia.news.util.APIHelper;
import com.almelia.news.util.FileUtil;
import com.almelia.news.util.JSonHelper;

import java.io.File;
import java.util.ArrayList;

public class NewsContentFragment extends AddLoadingViewFragment implements View.OnClickListener {

    /**
     * Created lazily by whichever of getData, getDatas or getCache runs first, then shared by all
     * later loads.
     */
    private NewsContentListViewAdapter adapter;

    /**
     * Category id sent with every request and used as the file name in both cache folders.
     */
    private int cat_id;

    private String catName;

    private PullToRefreshListView listView;

    private NewsContentListHeader listHeader;

    private int pageSize = GlobleData.PageSize;

    /**
     * Next page to request on pull-up; set to the page just loaded and then incremented, so after
     * page 1 arrives it is 2.
     */
    private int pageNo = 1;

    /**
     * Set true as soon as the view is created; saved and restored with the instance state.
     */
    private boolean isInitial = false;

    /**
     * Set once getData or getDatas has started a load.
     */
    private boolean hasInitData = false;

    private LinearLayout carButtonsLayout;

    private ImageView priceImage;

    private ImageView hotImage;

    private ImageView choiceImage;
    
    private ImageView introImage;

    private TextView priceText;

    private TextView hotText;

    private TextView choiceText;
    
    private TextView introText;

    /**
     * Category id for which the header's four car buttons are shown and filled.
     */
    private static final int Car_ID = 72;

    /**
     * Taken from the "position" argument; only 0 makes getData load on its own.
     */
    private int position = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // newInstance never puts "position", so Bundle.getInt yields 0 for such fragments unless
        // the caller adds it.
        isInitial = true;
        position = getArguments().getInt("position");
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    protected void onSaveState(Bundle outState) {
        // Only the category, page and isInitial survive recreation; list contents are rebuilt from
        // cache or network.
        outState.putInt("cat_id", cat_id);
        outState.putInt("pageNo", pageNo);
        outState.putBoolean("isInitial",isInitial);
        super.onSaveState(outState);
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        cat_id = savedInstanceState.getInt("cat_id");
        pageNo = savedInstanceState.getInt("pageNo");
        isInitial = savedInstanceState.getBoolean("isInitial");
        super.onRestoreState(savedInstanceState);
    }

    @Override
    void getViews(View rootView) {
        listView = (PullToRefreshListView) rootView.findViewById(R.id.pull_to_list_view);
        // Inflated with a null parent and added to the inner ListView before any adapter is set,
        // so the header sits above the items from the start.
        listHeader = (NewsContentListHeader) LayoutInflater.from(getActivity()).inflate(R.layout.news_content_list_header, null);
        listView.getRefreshableView().addHeaderView(listHeader);
        // BOTH allows pull-down refresh and pull-up paging; getMagHotDetails drops to
        // PULL_FROM_START once every item is loaded.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        // Colour 0 is fully transparent, so rows show no selection highlight.
        listView.getRefreshableView().setSelector(new ColorDrawable(0));

    }

    public boolean isInitial() {
        return isInitial;
    }

    public boolean isHasInitData() {
        return hasInitData;
    }

    @Override
    void getData() {
        // Only the fragment at position 0 loads here; others wait for getDatas with their
        // category.
        if(position == 0){
            hasInitData = true;
            // cat_id comes from the arguments here, replacing any value restored from saved state.
            cat_id = getArguments().getInt("cat_id");
            catName = getArguments().getString("catName");
            if (adapter == null) {
                adapter = new NewsContentListViewAdapter(getActivity());
                listView.setAdapter(adapter);
            }
            // Banner and first page are requested independently; only the list request clears the
            // loading view.
            addLoadingView();
            getBannner();
            getMagHotDetails(1);
        }
    }

    /**
     * Only stores the category; no request is made until getDatas or a refresh.
     */
    public void setInfo(int cat_id, String catName) {
        this.cat_id = cat_id;
        this.catName = catName;
    }

    /**
     * Loads banner and first page for the given category; for Car_ID it also looks up the header's
     * button views and requests their models.
     */
    public void getDatas(int cat_id, String catName) {
        hasInitData = true;
        this.cat_id = cat_id;
        this.catName = catName;
        if (adapter == null) {
            adapter = new NewsContentListViewAdapter(getActivity());
            listView.setAdapter(adapter);
        }
        getBannner();
        if(this.cat_id == Car_ID){
            carButtonsLayout = (LinearLayout) listHeader.findViewById(R.id.car_buttons_layout);
            carButtonsLayout.setVisibility(View.VISIBLE);
            priceImage = (ImageView) listHeader.findViewById(R.id.car_price_image);
            hotImage = (ImageView) listHeader.findViewById(R.id.car_hot_image);
            choiceImage = (ImageView) listHeader.findViewById(R.id.car_choice_image);
            introImage = (ImageView) listHeader.findViewById(R.id.car_introduce_image);
            
            priceText = (TextView) listHeader.findViewById(R.id.car_price_text);
            hotText = (TextView) listHeader.findViewById(R.id.car_hot_text);
            choiceText = (TextView) listHeader.findViewById(R.id.car_choice_text);
            introText = (TextView) listHeader.findViewById(R.id.car_introduce_text);
            
            // Only the four labels get clicks; the images are display-only.
            priceText.setOnClickListener(this);
            hotText.setOnClickListener(this);
            choiceText.setOnClickListener(this);
            introText.setOnClickListener(this);
            
            // Runs after the view lookups above, since getButtonModels writes into those fields.
            getButtonModels();
        }
        getMagHotDetails(1);
    }
    /**
     * Null until the first successful getButtonModels; onClick does nothing while it is null.
     */
    ArrayList<MagButtonModel> buttonModels;
    /**
     * Maps list index 0 to 3 onto the price, hot, choice and intro slots; entries past index 3 are
     * ignored. An entry with a null image is skipped entirely, so its label keeps its layout text
     * even if a name exists.
     */
    public void getButtonModels(){
        APIHelper.getButtonModels(getActivity(), new APIHelper.APIResultListener() {
            @Override
            public void onSuccess(Object value) {
                if(value != null){
                    buttonModels = (ArrayList<MagButtonModel>) value;
                    if(buttonModels.size() > 0){
                        for(int i = 0;i < buttonModels.size();i++){
                            MagButtonModel buttonModel = buttonModels.get(i);
                            String buttonModelName = buttonModel.getButton_name();
                            if(buttonModel.getImg() != null) {
                                switch (i) {
                                    case 0:
                                        ImageLoader.getInstance().displayImage(buttonModel.getImg(), priceImage, NewsApplication.roundedImageOptions);
                                        if(buttonModelName!=null)
                                        priceText.setText(buttonModelName);
                                        break;
                                    case 1:
                                        ImageLoader.getInstance().displayImage(buttonModel.getImg(), hotImage, NewsApplication.roundedImageOptions);
                                        if(buttonModelName!=null)
                                        hotText.setText(buttonModelName);
                                        break;
                                    case 2:
                                        ImageLoader.getInstance().displayImage(buttonModel.getImg(), choiceImage, NewsApplication.roundedImageOptions);
                                        if(buttonModelName!=null)
                                        choiceText.setText(buttonModelName);
                                        break;
                                    case 3:
                                        ImageLoader.getInstance().displayImage(buttonModel.getImg(), introImage, NewsApplication.roundedImageOptions);
                                        if(buttonModelName!=null)
                                        introText.setText(buttonModelName);
                                    default:
                                        break;
                                }
                            }

                        }
                    }
                }
            }

            // This request reports through the single-argument onSuccess, so this overload stays
            // empty.
            @Override
            public void onSuccess(Object value, int pageNumber) {
            }

            @Override
            public void onFailure(Throwable throwable) {
            }
        });
    }
    /**
     * Requests page 1 with 200 items and a trailing flag of 1, where the list request passes 0;
     * the result goes to the header and the banner cache (type 2). Failures are ignored, so the
     * header keeps whatever it showed.
     */
    private void getBannner() {
        APIHelper.getMagHotDetails((BaseActivity) getActivity(), new APIHelper.APIResultListener() {
            @Override
            public void onSuccess(Object value) {

            }

            @Override
            public void onFailure(Throwable throwable) {

            }

            @Override
            public void onSuccess(Object value, int pageNumber) {
                if (value != null) {
                    MagHotDetailsGetResult result = (MagHotDetailsGetResult) value;
                    listHeader.setData(result);
                    cache(result, 2);
                }
            }
        }, cat_id, 200, 1, 1);
    }

    private void getMagHotDetails(final int pageNumber) {
        // isFirstLoading comes from the base class; when set, the pull-to-refresh indicator is
        // shown while the request runs.
        if (isFirstLoading) {
            listView.setRefreshing();
        }
        APIHelper.getMagHotDetails((BaseActivity) getActivity(), new APIHelper.APIResultListener() {
            @Override
            public void onSuccess(Object value) {
            }

            @Override
            public void onFailure(Throwable throwable) {
                // A failed page 1 hides the list behind the reload view only when the adapter is
                // empty, so cached items stay visible. A failed later page keeps the list shown
                // and pageNo unchanged, so the next pull-up retries the same page.
                listView.onRefreshComplete();
                if (pageNumber == 1) {
                    removeLoadingView(true);
                    if (adapter.getCount() == 0) {
                        setReloadViewVisible(true);
                        listView.setVisibility(View.GONE);
                    }
                } else {
                    removeLoadingView(false);
                    setReloadViewVisible(false);
                    listView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(Object value, int pageNumber) {
                // The callback's pageNumber shadows the outer parameter; paging follows the page
                // the result reports.
                setReloadViewVisible(false);
                listView.setVisibility(View.VISIBLE);
                listView.onRefreshComplete();
                removeLoadingView(false);
                MagHotDetailsGetResult magHotDetailsResult = (MagHotDetailsGetResult) value;
                if (magHotDetailsResult != null) {
                    // Example: with 20 items shown and result_total 45, the list stays in BOTH and
                    // pageNo becomes 2; once the adapter reaches 45, it switches to
                    // PULL_FROM_START.
                    pageNo = pageNumber;
                    if (pageNo == 1) {
                        adapter.setData(magHotDetailsResult);
                        listView.onRefreshComplete();
                        // Only page 1 is cached, so the file always holds the latest first page,
                        // not the pages appended after it.
                        cache(magHotDetailsResult, 1);
                    } else {
                        adapter.addData(magHotDetailsResult);
                    }
                    if (adapter.getCount() < magHotDetailsResult.getResult_total()) {
                        listView.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    pageNo++;
                }
            }
        }, cat_id, pageSize, pageNumber, 0);
    }

    /**
     * Fills the list and header from files named cat_id, so it depends on cat_id already being
     * set. The adapter gets the parsed result even when no file exists and result is null. The
     * header is updated only for a non-null banner. Returns null when the list file is missing.
     */
    @Override
    Object getCache() {
        MagHotDetailsGetResult result = null;
        String dir = FileUtil.getNewsCacheDirFolder();
        String filePath = dir + "/" + cat_id;
        File file = new File(filePath);
        if (file.exists()) {
            result = JSonHelper.LoadFromFile(filePath, MagHotDetailsGetResult.class);
        }
        if (adapter == null) {
            adapter = new NewsContentListViewAdapter(getActivity());
            listView.setAdapter(adapter);
        }
        adapter.setData(result);

        String dir1 = FileUtil.getBannerCacheDirFoler();
        String filePath1 = dir1 + "/" + cat_id;
        File file1 = new File(filePath1);
        if (file1.exists()) {
            MagHotDetailsGetResult result1 = JSonHelper.LoadFromFile(filePath1, MagHotDetailsGetResult.class);
            if(result1!=null)
            listHeader.setData(result1);
        }
        return result;
    }

    @Override
    void cache(Object value, int type) {
        if (type == 1) {
            String dir = FileUtil.getNewsCacheDirFolder();
            String filePath = dir + "/" + cat_id;
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }

            try {
                // 在指定的文件夹中创建文件
                file.createNewFile();
                JSonHelper.SaveToFile(filePath, value);
            } catch (Exception e) {
            }

        } else if(type ==2){
            String dir = FileUtil.getBannerCacheDirFoler();
            String filePath = dir + "/" + cat_id;
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }

            try {
                // 在指定的文件夹中创建文件
                file.createNewFile();
                JSonHelper.SaveToFile(filePath, value);
            } catch (Exception e) {
            }
        }
    }

    @Override
    void bindListener() {
        // Pull-down refreshes banner and first page together; pull-up asks for pageNo, the page
        // after the last one loaded.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                getBannner();
                getMagHotDetails(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                getMagHotDetails(pageNo);
            }
        });
    }
    @Override
    public void onPause() {
        // Stops the header's tick timer while the fragment is paused; onResume starts it again.
        listHeader.stopTickTimeForMove();
        super.onPause();
    }

    @Override
    public void onResume() {
        listHeader.startTickTimeForMove();
        super.onResume();
    }

    @Override
    View getRootView(LayoutInflater inflater) {
        // Inflated with a null parent; the base class decides where the returned view is attached.
        View view = inflater.inflate(R.layout.fragment_news_content, null);
        return view;
    }

    /**
     * Only cat_id and catName go into the arguments; position is left to read as 0.
     */
    public static NewsContentFragment newInstance(int cat_id, String catName) {
        NewsContentFragment fragment = new NewsContentFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("cat_id", cat_id);
        bundle.putString("catName", catName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    void reloadData() {
        addLoadingView();
        setReloadViewVisible(false);
        getMagHotDetails(1);
    }

    @Override
    public void onClick(View v) {
        // Each label opens the URL of its matching model, index 0 to 3, in WebViewActivity. The
        // click returns early when the list is too short for that label. A null button name
        // becomes an empty title and share text.
        if(buttonModels!=null){
            Intent intent = new Intent(getActivity(),WebViewActivity.class);
            intent.putExtra("mainActvityFlag", false);
            switch (v.getId()){
                case R.id.car_price_text:
                    if(buttonModels.size() < 1) return;
                    intent.putExtra("shareIntro", buttonModels.get(0).getButton_name()==null?"":buttonModels.get(0).getButton_name());
                    intent.putExtra("url", buttonModels.get(0).getUrl());
                    intent.putExtra("title", buttonModels.get(0).getButton_name()==null?"":buttonModels.get(0).getButton_name());
                    break;
                case R.id.car_hot_text:
                    if(buttonModels.size() < 2) return;
                    intent.putExtra("shareIntro", buttonModels.get(1).getButton_name()==null?"":buttonModels.get(1).getButton_name());
                    intent.putExtra("url", buttonModels.get(1).getUrl());
                    intent.putExtra("title", buttonModels.get(1).getButton_name()==null?"":buttonModels.get(1).getButton_name());
                    break;
                case R.id.car_choice_text:
                    if(buttonModels.size() < 3) return;
                    intent.putExtra("shareIntro", buttonModels.get(2).getButton_name()==null?"":buttonModels.get(2).getButton_name());
                    intent.putExtra("url", buttonModels.get(2).getUrl());
                    intent.putExtra("title", buttonModels.get(2).getButton_name()==null?"":buttonModels.get(2).getButton_name());
                    break;
                case R.id.car_introduce_text:
                    if(buttonModels.size() < 4) return;
                    intent.putExtra("shareIntro", buttonModels.get(3).getButton_name()==null?"":buttonModels.get(3).getButton_name());
                    intent.putExtra("url", buttonModels.get(3).getUrl());
                    intent.putExtra("title", buttonModels.get(3).getButton_name()==null?"":buttonModels.get(3).getButton_name());
                    break;
            }
            startActivity(intent);
        }
    }
}
