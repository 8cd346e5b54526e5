/*
 * Passes every touch event to a GestureDetector and turns downward flings into an onSwipeBottom
 * call. The fling's dominant axis decides whether it is horizontal or vertical. It counts only
 * when both its distance and its speed pass their thresholds.
 */
package il.co.calvitra.find.utils

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

class OnSwipeTouchListener(ctx: Context) : View.OnTouchListener {

    companion object {
        private const val SWIPE_THRESHOLD = 100
        private const val  SWIPE_VELOCITY_THRESHOLD = 100
    }

    private val gestureDetector: GestureDetector = GestureDetector(ctx, GestureListener())

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return gestureDetector.onTouchEvent(event)
    }

    private class GestureListener : GestureDetector.SimpleOnGestureListener() {

        /**
         * Returning true here lets the detector keep tracking the gesture, so onFling can fire.
         */
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }

        override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            var result = false
            try {
                val diffY = e2.y - e1.y
                val diffX = e2.x - e1.x
                // For example, diffX 30, diffY 150 and velocityY 400 give a vertical fling, and
                // since y grows downward it is a bottom swipe.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        // horizontal swipes are not handled
                    }
                } else {
                    if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffY > 0) {
                            onSwipeBottom()
                        }
                    }
                }
                // This is true for any fling that gets this far, even one that matched no swipe.
                result = true
            } catch (exception: Exception) {
                exception.printStackTrace()
            }

            return result
        }

        fun onSwipeBottom() {}
    }
}
