/*
 * Handles a tap on a thumbnail. It smooth-scrolls the thumbnail list to that item, marks it as
 * selected and jumps the PDF view to the page with the same index.
 */
package com.almelia.news

import androidx.recyclerview.widget.RecyclerView
import com.almelia.news.customview.pdfviewer.PDFView

class PdfThumbItemClickListener(private val activity: PdfDetailsActivity) :
    PdfDetailsActivity.ThumbAdapter.OnItemClickListener {
    public override fun onItemClick(position: Int) {
        activity.scroller = PdfDetailsActivity.MyLinearSmoothScroller(activity.findViewById<RecyclerView>(R.id.pdf_thumb).context)
        // The target must be set before startSmoothScroll is called, or the scroller has no
        // position to move to.
        activity.scroller?.setTargetPosition(position)
        activity.findViewById<RecyclerView>(R.id.pdf_thumb).layoutManager!!
            .startSmoothScroll(activity.scroller)
        var adapter = activity.findViewById<RecyclerView>(R.id.pdf_thumb).adapter as PdfDetailsActivity.ThumbAdapter
        // The list is refreshed only when the selection changes, so tapping the item that is
        // already selected redraws nothing.
        if (adapter.selectedPosition != position) {
            adapter.selectedPosition = position
            adapter.notifyDataSetChanged()
        }
        // The thumbnail position is used directly as the page index, so the list and the document
        // must be in the same page order.
        activity.findViewById<PDFView>(R.id.pdf_view).jumpTo(position, true)
    }
}
