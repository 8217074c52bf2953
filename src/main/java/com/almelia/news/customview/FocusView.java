/*
 * An image view that works as a tappable hotspot on a magazine page. setFocusDestination installs
 * a click listener that dispatches on the focus type: "img" opens an image screen, "page" moves
 * the pager to another page of the package, and "link" opens a URL in an outside viewer. Any other
 * type makes the click do nothing, and each call replaces the earlier listener.
 */
package com.almelia.news.customView;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.almelia.news.ImageDestinationActivity;
import com.almelia.news.Model.MagzinePackage;
import com.almelia.news.Model.Vcread;

import java.util.ArrayList;

public class FocusView extends ImageView {
    public FocusView(Context context) {
        super(context);
        init();
    }

    public FocusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    public FocusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
    }

    /**
     * @param focus            焦点对象
     * @param viewPager        目标为page时需要
     * @param magzinePackage 目标为image或page时需要
     */
    public void setFocusDestination(final Vcread.Focus focus, final ViewPager viewPager, final MagzinePackage magzinePackage) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("img".equals(focus.getType())) {
                    String imgSrc = focus.getDestination();
                    Intent intent = new Intent(getContext(), ImageDestinationActivity.class);
                    intent.putExtra("imgName", imgSrc);
                    // The image name and the package's save path travel as separate extras;
                    // magzinePackage must be non-null for this type.
                    intent.putExtra("path", magzinePackage.getSavePath());
                    getContext().startActivity(intent);
                } else if ("page".equals(focus.getType())) {
                    String pageRef = focus.getDestination();
                    // A page reference is resolved in two steps: the manifest item whose href
                    // equals the destination gives an id, and the position of the spine itemref
                    // with that idref is used directly as the pager index. If either lookup finds
                    // nothing, the click does nothing.
                    ArrayList<MagzinePackage.Item> itemList = magzinePackage.getManifest().getItemList();
                    String id = null;
                    for (int i = 0; i < itemList.size(); i++) {
                        MagzinePackage.Item item = itemList.get(i);
                        if (pageRef.equals(item.getHref())) {
                            id = item.getId();
                            break;
                        }
                    }
                    if (id != null) {
                        ArrayList<MagzinePackage.ItemRef> itemRefList = magzinePackage.getSpine().getItemrefList();
                        for (int i = 0; i < itemRefList.size(); i++) {
                            MagzinePackage.ItemRef itemRef = itemRefList.get(i);
                            if (id.equals(itemRef.getIdref())) {
                                viewPager.setCurrentItem(i, true);
                                break;
                            }
                        }
                    }

                } else if ("link".equals(focus.getType())) {
                    try {
                        if (focus.getDestination() != null) {
                            String url = focus.getDestination();
                            if(url.startsWith("http://") || url.startsWith("https://")){
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                getContext().startActivity(intent);
                            }else {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                                        "http://" + url));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                getContext().startActivity(intent);
                            }
                        }
                    } catch (Exception e) {
                        // Failures to start the viewer, such as no installed app handling the URL,
                        // are only printed.
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
