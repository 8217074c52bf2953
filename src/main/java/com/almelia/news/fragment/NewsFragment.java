/*
 * Shows a strip of news channels above a ViewPager with one NewsContentFragment per channel, all
 * built from the static channel list in magDetailCatGetResult. getData first reads that list from
 * a JSON cache file and shows it at once, then fetches it from the API and merges the result by
 * category id; with no cache it shows a loading view until the API answers. Swipes and strip taps
 * keep the pager and strip in step, and when paging goes idle a 250 ms delayed runnable loads the
 * settled page's data. The sort button opens ChannelManageActivity, and on its result the list is
 * reread from the cache file and the previous channel is reselected by id.
 */
package com.almelia.news.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.almelia.news.BaseActivity;
import com.almelia.news.ChannelManageActivity;
import com.almelia.news.Model.MagDetailCatGetResult;
import com.almelia.news.R;
import com.almelia.news.customView.ChannelHorizontalScrollView;
import com.almelia.news.util.APIHelper;
import com.almelia.news.util.FileUtil;
import com.almelia.news.util.JSonHelper;

import java.io.File;
import java.util.HashMap;

public class NewsFragment extends AddLoadingViewFragment implements View.OnClickListener {

    private ChannelHorizontalScrollView channelHorizontalScrollView;
    private ViewPager contentVp;
    /**
     * Id of the channel on screen when the sort button was tapped, so it can be found again by id
     * after the list is reordered.
     */
    private int currentCat_id;
    /**
     * Page index recorded when paging went idle; the delayed runnable compares it with the current
     * page.
     */
    private int currentVpPageNum;
    /**
     * Static, so the one list is shared by every instance of this class; the adapter, strip and
     * listeners all read whichever object was assigned last.
     */
    public static MagDetailCatGetResult magDetailCatGetResult;
    private ImageView sortChannelIv;
    private NewsContentAdapter newsContentAdapter;
    /**
     * Request code for ChannelManageActivity, matched again in onActivityResult.
     */
    private final int ChannelManageActivityRequest=1;
    /**
     * Maps category id to the content fragment the adapter last instantiated for it; the scroll
     * listener and runnable look fragments up here.
     */
    private HashMap<Integer,NewsContentFragment> fragmentHashMap=new HashMap<>();

    public static NewsFragment newInstance() {
        NewsFragment fragment = new NewsFragment();
        return fragment;
    }


    public NewsFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container,savedInstanceState);
    }

    @Override
    View getRootView(LayoutInflater inflater) {
        // Inflated with a null parent, so the root view gets no layout params from a container
        // here.
        View view=inflater.inflate(R.layout.fragment_news,null);
        return view;
    }

    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {

        super.onRestoreState(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
    @Override
    void reloadData() {
        setReloadViewVisible(false);
        getData();
    }

    @Override
    void getData() {//异步
        magDetailCatGetResult = (MagDetailCatGetResult) getCache();
        if(magDetailCatGetResult!=null){
            channelHorizontalScrollView.init(magDetailCatGetResult,new ChannelHorizontalScrollView.ItemClickListener(){
                @Override
                public void onItemClick(int position) {
                    contentVp.setCurrentItem(position);
                }
            });
            channelHorizontalScrollView.select(0);
            newsContentAdapter = new NewsContentAdapter(getFragmentManager());
            // A limit equal to the channel count keeps every created page alive; with 8 channels,
            // 8 pages on each side covers all of them.
            contentVp.setOffscreenPageLimit(magDetailCatGetResult.getDetail_cats().size());
            contentVp.setAdapter(newsContentAdapter);
            APIHelper.getMagDetailCat((BaseActivity) getActivity(),new APIHelper.APIResultListener() {
                @Override
                public void onSuccess(Object value) {
                    MagDetailCatGetResult result= (MagDetailCatGetResult) value;
                    // Both loops below read magDetailCatGetResult and write their edits into
                    // curMagDetailCatGetResult, which replaces it only when hasChanged is set.
                    MagDetailCatGetResult curMagDetailCatGetResult=magDetailCatGetResult.copy();
                    if(result.getDetail_cats()!=null&&magDetailCatGetResult.getDetail_cats()!=null){
                        boolean hasChanged=false;
                        // Adds each server category whose id is missing from the old list at its
                        // server index, capped at the working list's end. Old [A,B] and server
                        // [A,C,B]: C at i=1 is missing, so it goes in at min(1,2)=1, giving
                        // [A,C,B].
                        for(int i=0;i<result.getDetail_cats().size();i++){
                            MagDetailCatGetResult.DetailCat newCat= result.getDetail_cats().get(i);
                            int j=0;
                            for(;j<magDetailCatGetResult.getDetail_cats().size();j++){
                                MagDetailCatGetResult.DetailCat detailCat=magDetailCatGetResult.getDetail_cats().get(j);
                                if(detailCat.getId()==newCat.getId()){
                                    break;
                                }
                            }
                            if(j==magDetailCatGetResult.getDetail_cats().size()){
                                int insertIndex=Math.min(i,curMagDetailCatGetResult.getDetail_cats().size());
                                curMagDetailCatGetResult.getDetail_cats().add(insertIndex,newCat);
                                hasChanged=true;
                            }

                        }
                        // Removes, by id, each old category the server no longer returns. Old
                        // [A,B,D] and server [A,B] leave [A,B].
                        for(int i=0;i<magDetailCatGetResult.getDetail_cats().size();i++){
                            MagDetailCatGetResult.DetailCat oldCat= magDetailCatGetResult.getDetail_cats().get(i);
                            int j=0;
                            for(;j<result.getDetail_cats().size();j++){
                                MagDetailCatGetResult.DetailCat detailCat=result.getDetail_cats().get(j);
                                if(detailCat.getId()==oldCat.getId()){
                                    break;
                                }
                            }
                            if(j==result.getDetail_cats().size()){
                                for(int k=0;k<curMagDetailCatGetResult.getDetail_cats().size();k++){
                                    if(curMagDetailCatGetResult.getDetail_cats().get(k).getId()==(oldCat.getId())){
                                        curMagDetailCatGetResult.getDetail_cats().remove(k);
                                        hasChanged=true;
                                    }
                                }
                            }

                        }
                        // Strip and pager are rebuilt only on change; the selection then returns
                        // to the first channel.
                        if(hasChanged){
                            magDetailCatGetResult=curMagDetailCatGetResult;
                            channelHorizontalScrollView.init(magDetailCatGetResult,new ChannelHorizontalScrollView.ItemClickListener(){
                                @Override
                                public void onItemClick(int position) {
                                    contentVp.setCurrentItem(position);
                                }
                            });
                            channelHorizontalScrollView.select(0);
                            newsContentAdapter = new NewsContentAdapter(getFragmentManager());
                            contentVp.setAdapter(newsContentAdapter);
                            contentVp.setOffscreenPageLimit(magDetailCatGetResult.getDetail_cats().size());
                            sortChannelIv.setEnabled(true);
                        }
                    }
                    // The working list is cached even when nothing changed or when either category
                    // list was null.
                    cache(curMagDetailCatGetResult,1);
                }

                @Override
                public void onSuccess(Object value, int pageNumber) {

                }

                // On failure the cached channels simply stay on screen.
                @Override
                public void onFailure(Throwable throwable) {

                }

            });

        }else{
            // onClick indexes into magDetailCatGetResult, which is null on this path until the API
            // answers.
            sortChannelIv.setEnabled(false);
            addLoadingView();
            APIHelper.getMagDetailCat((BaseActivity) getActivity(),new APIHelper.APIResultListener() {
                @Override
                public void onSuccess(Object value) {
                    setReloadViewVisible(false);
                    contentVp.setVisibility(View.VISIBLE);
                    removeLoadingView(true);
                    magDetailCatGetResult= (MagDetailCatGetResult) value;
                    // Saved as page 1, the only page number cache() writes.
                    cache(magDetailCatGetResult,1);
                    channelHorizontalScrollView.init(magDetailCatGetResult,new ChannelHorizontalScrollView.ItemClickListener(){
                        @Override
                        public void onItemClick(int position) {
                            contentVp.setCurrentItem(position);
                        }
                    });
                    channelHorizontalScrollView.select(0);
                    newsContentAdapter = new NewsContentAdapter(getFragmentManager());
                    contentVp.setAdapter(newsContentAdapter);
                    contentVp.setOffscreenPageLimit(magDetailCatGetResult.getDetail_cats().size());
                    sortChannelIv.setEnabled(true);

                }

                @Override
                public void onSuccess(Object value, int pageNumber) {

                }

                @Override
                public void onFailure(Throwable throwable) {
                    // Swaps the pager for the reload prompt, whose handler leads back to
                    // reloadData.
                    setReloadViewVisible(true);
                    contentVp.setVisibility(View.GONE);
                    removeLoadingView(true);
                }
            });
        }

    }

    @Override
    void getViews(View rootView) {
        channelHorizontalScrollView=(ChannelHorizontalScrollView) rootView.findViewById(R.id.channelHorizontalScrollView);
        // Turns off the overscroll glow at the channel strip's ends.
        channelHorizontalScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        sortChannelIv=(ImageView)rootView.findViewById(R.id.sort_btn);
        contentVp=(ViewPager)rootView.findViewById(R.id.viewpager2);
    }

    @Override
    Object getCache(){
        String path= FileUtil.getNewsCacheDirFolder()+"/news_category";
        File file=new File(path);
        if(file.exists()){
            return JSonHelper.LoadFromFile(path,MagDetailCatGetResult.class);
        }else{
            return null;
        }
    }
    @Override
    void cache(Object value, int cachedPageNum) {
        // Only page 1 holds the channel list; calls with any other page number write nothing.
        if(cachedPageNum==1){
            String path= FileUtil.getNewsCacheDirFolder()+"/news_category";
            File file=new File(path);
            if(file.exists()){
                file.delete();
            }
            try{
                // A failure here is ignored and SaveToFile is still called on the same path.
                file.createNewFile();
            }catch (Exception ex){

            }
            JSonHelper.SaveToFile(path,value);
        }
    }

    @Override
    void bindListener() {
        sortChannelIv.setOnClickListener(this);
        contentVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the strip's highlight on the page that was swiped to.
                channelHorizontalScrollView.select(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 0 is ViewPager.SCROLL_STATE_IDLE. Each time paging settles, the pending
                // runnable is cancelled and posted again, so a load starts only 250 ms after the
                // last settle; the loading view is shown at once for a fragment that has no data
                // yet.
                if(state==0){
                    Handler handler=pageSettleHandler;
                    currentVpPageNum=contentVp.getCurrentItem();
                    handler.removeCallbacks(runnable);
                    MagDetailCatGetResult.DetailCat detailCat=magDetailCatGetResult.getDetail_cats().get(contentVp.getCurrentItem());
                    NewsContentFragment fragment=fragmentHashMap.get(detailCat.getId());
                    if(fragment!=null){
                        fragment.setInfo(detailCat.getId(),detailCat.getName());
                        if(!fragment.isHasInitData()){
                            fragment.addLoadingView();
                        }
                    }
                    handler.postDelayed(runnable,250);
                }
            }
        });
    }
    /**
     * new Handler() binds to the looper of the thread that builds the fragment, which is where the
     * runnable will run.
     */
    private final Handler pageSettleHandler=new Handler();
    /**
     * Loads data only if the pager is still on the page recorded at idle and the fragment has no
     * data yet; if the page has changed, it removes that fragment's loading view instead.
     */
    private Runnable runnable=new Runnable(){
        public void run(){
            MagDetailCatGetResult.DetailCat detailCat=magDetailCatGetResult.getDetail_cats().get(contentVp.getCurrentItem());
            NewsContentFragment fragment=fragmentHashMap.get(detailCat.getId());
            if(fragment!=null){
                if(contentVp.getCurrentItem()==currentVpPageNum){
                    if(!fragment.isHasInitData()){
                        fragment.getDatas(detailCat.getId(),detailCat.getName());
                    }
                }else{
                    fragment.removeLoadingView(true);
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.sort_btn:
                // Stores the id rather than the index, since the manager can reorder channels.
                currentCat_id=magDetailCatGetResult.getDetail_cats().get(contentVp.getCurrentItem()).getId();
                Intent channelSortIntent=new Intent(getActivity(), ChannelManageActivity.class);
                startActivityForResult(channelSortIntent,ChannelManageActivityRequest);
                break;
            default:
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode==Activity.RESULT_OK){
            if(requestCode==ChannelManageActivityRequest){
                // The list is reread from the cache file, not from the Intent.
                magDetailCatGetResult=(MagDetailCatGetResult)getCache();
                channelHorizontalScrollView.init(magDetailCatGetResult,new ChannelHorizontalScrollView.ItemClickListener(){
                    @Override
                    public void onItemClick(int position) {
                        contentVp.setCurrentItem(position);
                    }
                });

                // Finds the new index of the channel shown before sorting, or 0 if it is gone. Id
                // 7 moving from index 2 to index 4 gives currentIndex 4.
                int currentIndex=0;
                for(int i=0;i<magDetailCatGetResult.getDetail_cats().size();i++){
                    if(magDetailCatGetResult.getDetail_cats().get(i).getId()==currentCat_id){
                        currentIndex=i;
                        break;
                    }
                }
                final int pos=currentIndex;
                Handler handler=new Handler();
                // Posting runs select after this callback and the current message finish, instead
                // of during them.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        channelHorizontalScrollView.select(pos);
                    }
                });
                // Together with getItemPosition returning POSITION_NONE, this makes the pager drop
                // and rebuild every page in the new order.
                newsContentAdapter.notifyDataSetChanged();
                contentVp.setCurrentItem(currentIndex);

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds one page per category in magDetailCatGetResult, reading the static list on every
     * call.
     */
    public class NewsContentAdapter  extends FragmentStatePagerAdapter {

        public NewsContentAdapter(FragmentManager fm) {

            super(fm);

        }

        @Override
        public int getCount() {

            // Reports 0 pages while there is no list, so an adapter set early shows an empty
            // pager.
            return magDetailCatGetResult!=null&&magDetailCatGetResult.getDetail_cats()!=null?magDetailCatGetResult.getDetail_cats().size():0;

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super either hands back an existing or restored fragment or calls getItem; in both
            // cases the arguments below are rewritten to the category now at this position.
            NewsContentFragment fragment = (NewsContentFragment) super.instantiateItem(container, position);
            MagDetailCatGetResult.DetailCat detailCat=magDetailCatGetResult.getDetail_cats().get(position);
            Bundle bundle=new Bundle();
            bundle.putInt("position",position);
            bundle.putInt("cat_id",detailCat.getId());
            bundle.putString("catName",detailCat.getName());
            fragment.setArguments(bundle);
            // Replaces any earlier fragment for this id, so lookups get the newest instance.
            fragmentHashMap.put(detailCat.getId(),fragment);
            // Fragments still in their initial state start loading as soon as they are
            // instantiated.
            if(fragment.isInitial()){
                fragment.getDatas(detailCat.getId(),detailCat.getName());
            }
            return fragment;
        }

        @Override
        public Fragment getItem(final int position) {
            // Creates the fragment for the category at this index; instantiateItem then fills in
            // its arguments.
            MagDetailCatGetResult.DetailCat detailCat=magDetailCatGetResult.getDetail_cats().get(position);
            NewsContentFragment fragment= NewsContentFragment.newInstance(detailCat.getId(),detailCat.getName());
            return fragment;

        }
        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone forces a full rebuild on notifyDataSetChanged, so a
            // reordered list never leaves a page on the wrong channel.
            return POSITION_NONE;
        }
    }

}
