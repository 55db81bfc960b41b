/*
 * Holds a section title row. create inflates the row layout into the parent, and bind sets the
 * title's text and color plus a top margin of 16 dp when large or 8 dp otherwise.
 */
package com.drarino.appkit

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class TopicSectionTitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

  private val titleView: TextView = itemView.findViewById(R.id.em_text)

  @JvmOverloads
  fun bind(text: String, textColor: Int, large: Boolean = false) {
    titleView.text = text
    titleView.setTextColor(textColor)

    // set top margin
    val layoutParams = titleView.layoutParams as ViewGroup.MarginLayoutParams
    layoutParams.topMargin = ViewExtensionsKt.dpToPx(itemView, if (large) 16 else 8)
    // Reassigning the params makes the view apply the new margin.
    titleView.layoutParams = layoutParams
  }

  companion object {

    @JvmStatic
    fun create(parent: ViewGroup): TopicSectionTitleViewHolder =
        TopicSectionTitleViewHolder(ViewExtensionsKt.inflate(parent, R.layout.em_item_topic_section_title))
  }
}
