/*
 * Lists a magazine package's pages as thumbnails in reading order. The constructor resolves each
 * spine itemref against the manifest items by id and builds pkgItemList once. getView then shows
 * each thumbnail from the package save path with a page counter, and highlights the entry at
 * mCurrentSelPos. Each thumbnail's index is stored under the R.id.action0 tag for the caller's
 * click listener.
 */
package com.almelia.news.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.almelia.news.Model.MagzinePackage;
import com.almelia.news.R;

import java.util.ArrayList;

public class CatalogListViewAdapter extends BaseAdapter {
    private Context mContext;

    private MagzinePackage mMagPkg;
    private View.OnClickListener mOnClickListener;

    private ArrayList<MagzinePackage.Item> pkgItemList = new ArrayList<>();
    private int mCurrentSelPos;


    /**
     * Rebinds every row so only the new position shows as selected.
     */
    public void setmCurrentSelPos(int mCurrentSelPos) {
        this.mCurrentSelPos = mCurrentSelPos;
        notifyDataSetChanged();
    }

    public CatalogListViewAdapter(Context context, MagzinePackage magzinePackage, View.OnClickListener onClickListener, int currentSelPos) {
        mContext = context;
        mMagPkg = magzinePackage;
        mOnClickListener = onClickListener;
        mCurrentSelPos = currentSelPos;

        // A null package leaves the list empty. Otherwise pages follow spine order, and itemrefs
        // with a null or unmatched idref are skipped. For example, spine [b, a] with manifest [a,
        // b] gives [b, a].
        if (magzinePackage != null) {
            ArrayList<MagzinePackage.ItemRef> itemRefLit = magzinePackage.getSpine().getItemrefList();
            ArrayList<MagzinePackage.Item> itemList = magzinePackage.getManifest().getItemList();
            if (itemRefLit == null || itemList == null) {
                return;
            } else {
                for (int i = 0; i < itemRefLit.size(); i++) {
                    MagzinePackage.ItemRef refItem = itemRefLit.get(i);
                    for (int j = 0; j < itemList.size(); j++) {
                        if (refItem.getIdref() != null && refItem.getIdref().equals(itemList.get(j).getId())) {
                            pkgItemList.add(itemList.get(j));
                            break;
                        }
                    }
                }
            }
        }
    }


    @Override
    public int getCount() {
        return pkgItemList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View rootView = view;
        CatalogListViewHolder holder;
        if (rootView == null) {
            rootView = LayoutInflater.from(mContext).inflate(R.layout.catalog_listview_item, null);
            holder = new CatalogListViewHolder();
            holder.imageView = (ImageView) rootView.findViewById(R.id.imageview);
            holder.pageview = (TextView) rootView.findViewById(R.id.pageview);
            holder.frameLayout = (FrameLayout) rootView.findViewById(R.id.framelayout);
            holder.imageView.setOnClickListener(mOnClickListener);
            rootView.setTag(holder);

        } else {
            holder = (CatalogListViewHolder) rootView.getTag();
        }
        // Selection is reset on each bind because recycled rows keep the previous state.
        if (mCurrentSelPos == i) {
            holder.frameLayout.setSelected(true);
        } else {
            holder.frameLayout.setSelected(false);
        }
        // Shows the 1-based page and the total, for example "3 / 12".
        holder.pageview.setText((i + 1) + " / " + getCount());
        MagzinePackage.Item item = pkgItemList.get(i);
        // The caller's listener is shared by all rows and reads the page index from this tag.
        holder.imageView.setTag(R.id.action0, i);
        ImageLoader.getInstance().displayImage("file://" + mMagPkg.getSavePath() + "/" + item.getThumbnail(), holder.imageView);


        return rootView;
    }


    public static class CatalogListViewHolder {
        ImageView imageView;
        TextView pageview;
        FrameLayout frameLayout;
    }
}
