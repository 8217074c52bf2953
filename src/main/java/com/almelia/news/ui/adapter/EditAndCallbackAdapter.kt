/*
 * Holds the edit flag, the magazine item callback and the list of created HomeMagzineViewholder
 * cards that adapters share.
 */
package com.almelia.news.ui.adapter

import com.almelia.news.model.All_mag_page
import com.almelia.news.ui.viewholder.HomeMagzineViewholder
import com.almelia.news.util.Callback

interface EditAndCallbackAdapter {

    var isEdit: Boolean
    var callback: Callback<All_mag_page.MagListBean>?
    var progressCall: ArrayList<HomeMagzineViewholder>?
}
