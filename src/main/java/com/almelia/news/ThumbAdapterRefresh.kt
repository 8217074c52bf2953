/*
 * Runnable that redraws every item of the given thumbnail adapter when it runs.
 */
package com.almelia.news

internal class ThumbAdapterRefresh(private val adapter: PdfDetailsActivity.ThumbAdapter) :
    Runnable {
    public override fun run() {
        adapter.notifyDataSetChanged()
    }
}
