/*
 * Pinch-zooms the picture between 1x and 4x about the pinch focus, and pans it with one finger
 * while zoomed. It keeps its own Matrix, seeded from the fitted image matrix, and switches the
 * scale type between FIT_CENTER at 1x and MATRIX above it.
 */
package cc.seltavik.com.chefchili.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView whose picture zooms with a pinch (1x to 4x, about the pinch centre) and pans with
 * one finger while zoomed.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MAX_SCALE = 4f;
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float scale = 1f;
    private float lastX, lastY;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (scale == 1f) { // start from the fitted picture
                    matrix.set(getImageMatrix());
                }
                // Clamps the step so scale stays within 1 to MAX_SCALE: at scale 3 a raw factor of
                // 1.5 becomes min(1.5, 4/3), ending at 4, and at scale 1.2 a raw factor of 0.5
                // becomes 1/1.2, ending at 1.
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                scale *= factor;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            lastY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress() && scale > 1f) {
            // Pans by the finger's move since the last event; lastX and lastY are first set on
            // DOWN, and panning is skipped while a pinch runs.
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            lastX = event.getX();
            lastY = event.getY();
            applyMatrix();
        }
        return true;
    }

    private void applyMatrix() {
        if (scale <= 1f) {
            // Back at 1x the matrix is cleared, so the next pinch copies the fitted matrix again.
            matrix.reset();
            scale = 1f;
            setScaleType(ScaleType.FIT_CENTER);
            return;
        }
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
    }
}
