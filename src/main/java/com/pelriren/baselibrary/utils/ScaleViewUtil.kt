package com.pelriren.baselibrary.utils

import android.annotation.SuppressLint
import android.view.ScaleGestureDetector
import android.view.View

/*双指缩放 View*/
class ScaleViewUtil {

    @SuppressLint("ClickableViewAccessibility")
    fun bind(view: View): ScaleViewUtil {
        val detector = ScaleGestureDetector(view.context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                val scale = (view.scaleX * detector.scaleFactor).coerceIn(1f, 4f)
                view.scaleX = scale
                view.scaleY = scale
                return true
            }
        })
        view.setOnTouchListener { _, event -> detector.onTouchEvent(event) }
        return this
    }
}
