/*
 * An item decoration that reserves dividerHeight pixels after each child, below it for vertical
 * lists and to its right otherwise, and paints that gap in dividerColor. getItemOffsets and onDraw
 * use the same edges, so the painted bar fills exactly the reserved space.
 */
package com.pelriren.baselibrary.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView

/**
 * 列表间隔：orientation 为 VERTICAL 时每项下方留 dividerHeight，HORIZONTAL 时每项右侧留；
 * dividerColor 不为 0 时画出颜色，margin 为竖向列表分割线两端的缩进
 */
class RecyclerViewDivider(
    context: Context?, private val orientation: Int, private val dividerHeight: Int, dividerColor: Int, private val margin: Int = 0
) : RecyclerView.ItemDecoration() {

    /**
     * A color of 0 is fully transparent; onDraw checks for it and skips drawing.
     */
    private val paint = Paint().apply { color = dividerColor }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Any orientation other than VERTICAL is treated as horizontal, and the last item also
        // gets the gap.
        if (orientation == LinearLayout.VERTICAL) outRect.set(0, 0, 0, dividerHeight) else outRect.set(0, 0, dividerHeight, 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // With color 0, only the spacing applies.
        if (paint.color == 0) return
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (orientation == LinearLayout.VERTICAL) {
                // Example: a child spanning 0 to 1080 across with its bottom at 300, a height of 2
                // and a margin of 30 gives a bar from 30 to 1050 and from 300 to 302; margin
                // applies only to vertical lists.
                c.drawRect((child.left + margin).toFloat(), child.bottom.toFloat(), (child.right - margin).toFloat(), (child.bottom + dividerHeight).toFloat(), paint)
            } else {
                c.drawRect(child.right.toFloat(), child.top.toFloat(), (child.right + dividerHeight).toFloat(), child.bottom.toFloat(), paint)
            }
        }
    }
}
