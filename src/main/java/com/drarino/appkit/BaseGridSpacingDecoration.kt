/*
 * Sets grid item offsets in a RecyclerView by asking subclasses for each side's padding, given the
 * item's span position. getItemOffsets skips layouts that are not grids and, when view types were
 * given, items of other types. It then reads the span index, span size and span count from the
 * child, and tells calculateBottomPadding whether the item sits in the last row. The last-row test
 * scans forward with the span size lookup for the next item at span index 0.
 */
package com.drarino.appkit

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class BaseGridSpacingDecoration(
    private vararg val targetViewTypes: Int
) : RecyclerView.ItemDecoration() {

  abstract fun calculateLeftPadding(spanIndex: Int, spanCount: Int): Int
  abstract fun calculateRightPadding(spanIndex: Int, spanSize: Int, spanCount: Int): Int
  abstract fun calculateTopPadding(): Int
  abstract fun calculateBottomPadding(isLastRow: Boolean): Int

  override fun getItemOffsets(
    outRect: Rect, child: View, parent: RecyclerView, state: RecyclerView.State
  ) {
    val layoutManager = parent.layoutManager as? GridLayoutManager ?: return

    // An empty vararg means every item is decorated.
    if (targetViewTypes.isNotEmpty()) {
      val holder = parent.getChildViewHolder(child)
      if (!targetViewTypes.contains(holder.itemViewType)) {
        return
      }
    }

    val layoutParams = child.layoutParams as GridLayoutManager.LayoutParams
    val spanIndex = layoutParams.spanIndex
    val spanSize = layoutParams.spanSize
    val spanCount = layoutManager.spanCount
    val spanSizeLookup = layoutManager.spanSizeLookup
    val adapterPosition = parent.getChildAdapterPosition(child)
    val itemCount = parent.adapter?.itemCount ?: 0

    outRect.left = calculateLeftPadding(spanIndex, spanCount)
    outRect.right = calculateRightPadding(spanIndex, spanSize, spanCount)
    outRect.top = calculateTopPadding()
    outRect.bottom = calculateBottomPadding(
        isLastRowItem(spanSizeLookup, adapterPosition, spanCount, itemCount))
  }

  private fun isLastRowItem(
      spanSizeLookup: GridLayoutManager.SpanSizeLookup,
      position: Int,
      spanCount: Int,
      size: Int
  ): Boolean {
    val spanEndBasePosition = findSpanEnd(position, size, spanSizeLookup, spanCount)
    // Example: 3 spans of size 1 and 5 items. Position 1 finds position 3 at index 0, so it
    // returns 2 and is not last. Position 3 finds no row start, so it returns 4, which is the last
    // row.
    return spanEndBasePosition == size - 1
  }

  private fun findSpanEnd(
      position: Int,
      count: Int,
      spanSizeLookup: GridLayoutManager.SpanSizeLookup,
      spanCount: Int
  ): Int {
    position
        .plus(1) // only send positions > current pos
        .until(count)
        .forEach { pos ->
          if (spanSizeLookup.getSpanIndex(pos, spanCount) == 0) {
            return pos - 1
          }
        }

    // no later item starts a new row, so the row runs to the last item
    return maxOf(position, count - 1)
  }
}
