/*
 * Shows one card per entry of data.levelInfoList, and each card renders its level in one of three
 * states: in progress with an experience bar, finished, or not yet reached with a note built from
 * the level's minExp. The single currentExp on data is shared by all cards, while each entry
 * supplies its own minExp and maxExp range. onBindViewHolder first picks the state, which sets
 * visibility and text, and then styles the card by position, with fixed artwork and colours for
 * positions 0 to 5. The position step reads the note text set by the state step, so that order
 * must stay. The holder keeps no view references, so every bind looks its views up again through
 * itemView.
 */
package com.almelia.news.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.almelia.news.R
import com.almelia.news.model.LevelInfoBean

/**
 * context is used both to inflate items and to load drawables while binding. data is held by
 * reference, and getItemCount and every bind read it afresh, so changes to its list appear only on
 * the next notify and rebind.
 */
class LevelCardPageAdapter(val context: Context, val data: LevelInfoBean) :
    RecyclerView.Adapter<LevelCardPageAdapter.LevelCardPageViewHolder>() {

    /**
     * Has no fields of its own; each bind finds its child views with findViewById on itemView.
     */
    inner class LevelCardPageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Inflates item_level_card with attachToRoot false, because RecyclerView adds the returned
     * view to parent itself. Every position uses this one layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LevelCardPageViewHolder {
        val item = LayoutInflater.from(context).inflate(R.layout.item_level_card, parent, false)
        return LevelCardPageViewHolder(item)
    }

    /**
     * SetTextI18n is suppressed because tv_exp is built by string concatenation. Each branch sets
     * the visibility of all six state views, because a recycled holder may arrive still showing
     * another state. active is tested before isFinish, so an entry with both set to 1 shows as
     * active. An entry with neither flag, or a null entry, falls to the last branch.
     */
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: LevelCardPageViewHolder, position: Int) {
        val bean = data.levelInfoList?.get(position)
        if (bean?.active == 1) {
            holder.itemView.findViewById<TextView>(R.id.tv_note).visibility = View.GONE
            holder.itemView.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tv_min).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tv_max).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tv_exp).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tv_active).visibility = View.VISIBLE
            // Shows the shared currentExp after a fixed prefix; this is the overall figure, not an
            // offset within this level's range.
            holder.itemView.findViewById<TextView>(R.id.tv_exp).text =
                "\ufffd\u0273\ufffd\u05b5${data.currentExp}"
            holder.itemView.findViewById<TextView>(R.id.tv_min).text =
                bean.minExp.toString()

            holder.itemView.findViewById<TextView>(R.id.tv_max).text =
                bean.maxExp.toString()

            // Integer percentage, truncated. For example, currentExp 150, minExp 100 and maxExp
            // 300 give 50*100/200 = 25. A maxExp equal to minExp throws ArithmeticException.
            val r = (data.currentExp - bean.minExp) * 100 / (bean.maxExp - bean.minExp)
            // Raises any result below 7 to 7, so a level only just entered still shows a visible
            // stub. For example, currentExp 105 with a range of 100 to 300 gives 5*100/200 = 2,
            // which is shown as 7. A negative result, from a currentExp under minExp, also becomes
            // 7, while results above 100 are passed on unchanged.
            val r1 = if (r < 7) 7 else r
            // ProgressBar.setProgress clamps the value to the bar's own range, so anything over
            // its max draws as a full bar.
            holder.itemView.findViewById<ProgressBar>(R.id.progressBar).progress = r1

        } else if (bean?.isFinish == 1) {
            // Finished state: only the note is shown, with fixed text, and the bar, range labels,
            // exp text and tv_active are all hidden.
            holder.itemView.findViewById<TextView>(R.id.tv_note).visibility = View.VISIBLE
            holder.itemView.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.tv_min).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.tv_max).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.tv_exp).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.tv_active).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.tv_note).text =
                "\ufffd\u0474\ufffd\u0278\u00f5\u023c\ufffd"

        } else {
            // Not-reached state: the same five views are hidden, and the note shows a format
            // string with this entry's minExp put in place of %d. If the entry is null,
            // String.format writes "null" there.
            holder.itemView.findViewById<TextView>(R.id.tv_note).visibility = View.VISIBLE
            holder.itemView.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.tv_min).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.tv_max).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.tv_exp).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.tv_active).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.tv_note).text =
                String.format("\ufffd\ufffd\u0273\ufffd\u05b5%d\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0374\ufffd\ufffd", bean?.minExp)
        }
        // Runs before the position styling, so a holder last bound at position 5 loses its
        // gradient when it is reused for another position. Position 5 then sets the gradient again
        // below.
        holder.itemView.findViewById<TextView>(R.id.tv_note).paint.shader = null
        // Styling depends only on position, not on the level's state. Positions 0 to 5 each get
        // their own card background, level icon, text colours, tv_active background and progress
        // drawable. Positions above 5 match no branch, so their views keep whatever the layout or
        // the holder's previous bind left.
        when (position) {
            // In each of positions 0 to 4, tv_exp and tv_note share one colour, tv_min and tv_max
            // share a lighter one, and tv_active uses levelcard_active_bg.
            0 -> {
                holder.itemView.findViewById<ImageView>(R.id.iv_card_bg)
                    .setImageResource(R.drawable.growth_level_card_0)
                holder.itemView.findViewById<ImageView>(R.id.iv_level)
                    .setImageResource(R.drawable.growth_level_icon_0)
                holder.itemView.findViewById<TextView>(R.id.tv_exp)
                    .setTextColor(Color.parseColor("#D5A772"))
                holder.itemView.findViewById<TextView>(R.id.tv_min)
                    .setTextColor(Color.parseColor("#F5C892"))
                holder.itemView.findViewById<TextView>(R.id.tv_max)
                    .setTextColor(Color.parseColor("#F5C892"))
                holder.itemView.findViewById<TextView>(R.id.tv_note)
                    .setTextColor(Color.parseColor("#D5A772"))
                holder.itemView.findViewById<TextView>(R.id.tv_active)
                    .setTextColor(Color.parseColor("#D2BEA7"))
                holder.itemView.findViewById<TextView>(R.id.tv_active)
                    .background = context.resources.getDrawable(R.drawable.levelcard_active_bg)
                // progressbar1 to progressbar6 map to positions 0 to 5, one layer-list drawable
                // per position.
                holder.itemView.findViewById<ProgressBar>(R.id.progressBar)
                    .progressDrawable =
                    context.resources.getDrawable(R.drawable.layer_list_level_card_progressbar1)
            }
            1 -> {
                holder.itemView.findViewById<ImageView>(R.id.iv_card_bg)
                    .setImageResource(R.drawable.growth_level_card_1)
                holder.itemView.findViewById<ImageView>(R.id.iv_level)
                    .setImageResource(R.drawable.growth_level_icon_1)
                holder.itemView.findViewById<TextView>(R.id.tv_exp)
                    .setTextColor(Color.parseColor("#6C80C0"))
                holder.itemView.findViewById<TextView>(R.id.tv_min)
                    .setTextColor(Color.parseColor("#AEB6FE"))
                holder.itemView.findViewById<TextView>(R.id.tv_max)
                    .setTextColor(Color.parseColor("#AEB6FE"))
                holder.itemView.findViewById<TextView>(R.id.tv_note)
                    .setTextColor(Color.parseColor("#6C80C0"))
                holder.itemView.findViewById<TextView>(R.id.tv_active)
                    .setTextColor(Color.parseColor("#92AAC8"))
                holder.itemView.findViewById<TextView>(R.id.tv_active)
                    .background = context.resources.getDrawable(R.drawable.levelcard_active_bg)
                holder.itemView.findViewById<ProgressBar>(R.id.progressBar)
                    .progressDrawable =
                    context.resources.getDrawable(R.drawable.layer_list_level_card_progressbar2)
            }
            2 -> {
                holder.itemView.findViewById<ImageView>(R.id.iv_card_bg)
                    .setImageResource(R.drawable.growth_level_card_2)
                holder.itemView.findViewById<ImageView>(R.id.iv_level)
                    .setImageResource(R.drawable.growth_level_icon_2)
                holder.itemView.findViewById<TextView>(R.id.tv_exp)
                    .setTextColor(Color.parseColor("#F6AD53"))
                holder.itemView.findViewById<TextView>(R.id.tv_min)
                    .setTextColor(Color.parseColor("#FCD9B1"))
                holder.itemView.findViewById<TextView>(R.id.tv_max)
                    .setTextColor(Color.parseColor("#FCD9B1"))
                holder.itemView.findViewById<TextView>(R.id.tv_note)
                    .setTextColor(Color.parseColor("#F6AD53"))
                holder.itemView.findViewById<TextView>(R.id.tv_active)
                    .setTextColor(Color.parseColor("#DBBE90"))
                holder.itemView.findViewById<TextView>(R.id.tv_active)
                    .background = context.resources.getDrawable(R.drawable.levelcard_active_bg)
                holder.itemView.findViewById<ProgressBar>(R.id.progressBar)
                    .progressDrawable =
                    context.resources.getDrawable(R.drawable.layer_list_level_card_progressbar3)
            }
            3 -> {
                holder.itemView.findViewById<ImageView>(R.id.iv_card_bg)
                    .setImageResource(R.drawable.growth_level_card_3)
                holder.itemView.findViewById<ImageView>(R.id.iv_level)
                    .setImageResource(R.drawable.growth_level_icon_3)
                holder.itemView.findViewById<TextView>(R.id.tv_exp)
                    .setTextColor(Color.parseColor("#5F88F7"))
                holder.itemView.findViewById<TextView>(R.id.tv_min)
                    .setTextColor(Color.parseColor("#C0C9FE"))
                holder.itemView.findViewById<TextView>(R.id.tv_max)
                    .setTextColor(Color.parseColor("#C0C9FE"))
                holder.itemView.findViewById<TextView>(R.id.tv_note)
                    .setTextColor(Color.parseColor("#5F88F7"))
                holder.itemView.findViewById<TextView>(R.id.tv_active)
                    .setTextColor(Color.parseColor("#92AAC8"))
                holder.itemView.findViewById<TextView>(R.id.tv_active)
                    .background = context.resources.getDrawable(R.drawable.levelcard_active_bg)
                holder.itemView.findViewById<ProgressBar>(R.id.progressBar)
                    .progressDrawable =
                    context.resources.getDrawable(R.drawable.layer_list_level_card_progressbar4)
            }
            4 -> {
                holder.itemView.findViewById<ImageView>(R.id.iv_card_bg)
                    .setImageResource(R.drawable.growth_level_card_4)
                holder.itemView.findViewById<ImageView>(R.id.iv_level)
                    .setImageResource(R.drawable.growth_level_icon_4)
                holder.itemView.findViewById<TextView>(R.id.tv_exp)
                    .setTextColor(Color.parseColor("#AA69F9"))
                holder.itemView.findViewById<TextView>(R.id.tv_min)
                    .setTextColor(Color.parseColor("#CDB0FC"))
                holder.itemView.findViewById<TextView>(R.id.tv_max)
                    .setTextColor(Color.parseColor("#CDB0FC"))
                holder.itemView.findViewById<TextView>(R.id.tv_note)
                    .setTextColor(Color.parseColor("#AA69F9"))
                holder.itemView.findViewById<TextView>(R.id.tv_active)
                    .setTextColor(Color.parseColor("#B8A6C9"))
                holder.itemView.findViewById<TextView>(R.id.tv_active)
                    .background = context.resources.getDrawable(R.drawable.levelcard_active_bg)
                holder.itemView.findViewById<ProgressBar>(R.id.progressBar)
                    .progressDrawable =
                    context.resources.getDrawable(R.drawable.layer_list_level_card_progressbar5)
            }
            // Position 5 differs from the others: tv_active gets levelcard_active_bg_6, and
            // tv_note gets no text colour but a gradient shader instead.
            5 -> {
                holder.itemView.findViewById<ImageView>(R.id.iv_card_bg)
                    .setImageResource(R.drawable.growth_level_card_5)
                holder.itemView.findViewById<ImageView>(R.id.iv_level)
                    .setImageResource(R.drawable.growth_level_icon_5)
                holder.itemView.findViewById<TextView>(R.id.tv_exp)
                    .setTextColor(Color.parseColor("#BD9AA3"))
                holder.itemView.findViewById<TextView>(R.id.tv_min)
                    .setTextColor(Color.parseColor("#D8A5F0"))
                holder.itemView.findViewById<TextView>(R.id.tv_max)
                    .setTextColor(Color.parseColor("#D8A5F0"))
                holder.itemView.findViewById<TextView>(R.id.tv_active)
                    .setTextColor(Color.parseColor("#C9AFBB"))
                holder.itemView.findViewById<TextView>(R.id.tv_active)
                    .background = context.resources.getDrawable(R.drawable.levelcard_active_bg_6)
                holder.itemView.findViewById<ProgressBar>(R.id.progressBar)
                    .progressDrawable =
                    context.resources.getDrawable(R.drawable.layer_list_level_card_progressbar6)
                // The gradient runs horizontally from x 0 to the text size times the note's
                // character count, as an estimate of the text width. For example, a 40 px text
                // size and 12 characters span 480 px. The note text must already be set by the
                // state branch above for this length to be right. CLAMP paints anything past the
                // end in the last colour.
                val mLinearGradient = LinearGradient(
                    0f,
                    0f,
                    holder.itemView.findViewById<TextView>(R.id.tv_note).paint.textSize * holder.itemView.findViewById<TextView>(
                        R.id.tv_note
                    ).text.length,
                    0f,
                    Color.parseColor("#FFE1E1"),
                    Color.parseColor("#E5D4FF"),
                    Shader.TileMode.CLAMP
                )
                // The shader is set on the view's own Paint, so it is cleared before the colour
                // schemes are applied on each bind.
                holder.itemView.findViewById<TextView>(R.id.tv_note).paint.shader = mLinearGradient
                // Replacing the Paint's shader does not by itself schedule a redraw, so the view
                // is invalidated to draw with the new gradient.
                holder.itemView.findViewById<TextView>(R.id.tv_note).invalidate()
            }
        }
    }

    /**
     * Dereferences levelInfoList with !!, so a null list throws NullPointerException when
     * RecyclerView asks for the count. An empty list shows no cards.
     */
    override fun getItemCount(): Int {
        return data.levelInfoList!!.size
    }

}
