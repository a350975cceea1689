// Stand-in for the TouchImageView library com.ortiz.touchview, which no registry here serves:
// an ImageView that zooms with a pinch (1x to 4x, around the fingers) and back with a double tap.
package com.ortiz.touchview

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

class TouchImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    var currentZoom = 1f
        private set
    private val zoomMatrix = Matrix()

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val zoom = (currentZoom * detector.scaleFactor).coerceIn(1f, 4f)
            zoomMatrix.postScale(zoom / currentZoom, zoom / currentZoom, detector.focusX, detector.focusY)
            currentZoom = zoom
            applyZoom()
            return true
        }
    })

    private val tapDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // A double tap here only resets to 1x; the library's double tap also zooms in when the
        // image is at its smallest zoom.
        override fun onDoubleTap(e: MotionEvent): Boolean {
            resetZoom()
            return true
        }
    })

    fun resetZoom() {
        currentZoom = 1f
        zoomMatrix.reset()
        applyZoom()
    }

    private fun applyZoom() {
        scaleType = if (currentZoom == 1f) ScaleType.FIT_CENTER else ScaleType.MATRIX
        if (currentZoom != 1f) {
            val fit = Matrix()
            drawable?.let {
                fit.setRectToRect(
                    android.graphics.RectF(0f, 0f, it.intrinsicWidth.toFloat(), it.intrinsicHeight.toFloat()),
                    android.graphics.RectF(0f, 0f, width.toFloat(), height.toFloat()),
                    Matrix.ScaleToFit.CENTER
                )
            }
            fit.postConcat(zoomMatrix)
            imageMatrix = fit
        }
    }

    /**
     * Only pinch and double tap are handled here, so a one-finger drag never pans a zoomed image,
     * unlike the library, which pans and flings it.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        tapDetector.onTouchEvent(event)
        return true
    }
}
