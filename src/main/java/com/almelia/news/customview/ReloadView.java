/*
 * An error placeholder that inflates load_failed_layout into itself and shows one of two panels:
 * reload or no-network. setVisible picks the panel, sets its vertical margins, and makes this view
 * visible and enabled; setGone hides and disables it again. setListener sends taps on the reload
 * text and on the no-network panel to the same callback through RxUtils.rxClick.
 */
package com.almelia.news.customview;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almelia.news.R;
import com.almelia.news.util.RxUtils;

public class ReloadView extends RelativeLayout {
    private TextView reloadTv;
    private View rl_reload,rl_nonetwork;
    public ReloadView(Context context) {
        super(context);
        View.inflate(context, R.layout.load_failed_layout, this);
        reloadTv = (TextView) findViewById(R.id.reload_text);
        rl_reload = findViewById(R.id.rl_reload);
        rl_nonetwork = findViewById(R.id.rl_nonetwork);
    }
    public void setListener(RxUtils.OnClickInterf listener) {
        RxUtils.rxClick(reloadTv, listener);
        RxUtils.rxClick(rl_nonetwork, listener);
    }

    public void setGone() {
        setVisibility(GONE);
        setEnabled(false);
    }

    public boolean isShowingErrorStatusView(){
        try{
            return getVisibility()==VISIBLE;
        }catch (Exception e){
            return false;
        }
    }

    /**
     * A type of 1 selects rl_reload and any other value selects rl_nonetwork. The other panel is
     * hidden, so only one shows at a time.
     */
    public void setVisible(int type, int topMargin, int bottomMargin) {
        View tmp ;
        if(type == 1){
            tmp = rl_reload;
            rl_nonetwork.setVisibility(GONE);
        }else{
            tmp = rl_nonetwork;
            rl_reload.setVisibility(GONE);
        }
        // The cast requires the panel's parent in load_failed_layout to be a RelativeLayout. Each
        // call overwrites the margins set in XML.
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) tmp.getLayoutParams();
        layoutParams.topMargin = topMargin;
        layoutParams.bottomMargin = bottomMargin;
        tmp.setLayoutParams(layoutParams);

        tmp.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
        setEnabled(true);
    }

}
