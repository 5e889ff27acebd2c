package pl.talrirel.mkm.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class TopCropImageView extends AppCompatImageView {
    public TopCropImageView(Context context) {
        super(context);
    }

    public TopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopCropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    // scales the drawable to fill the view, keeping its top part visible
    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // Works only with the MATRIX scale type; other scale types overwrite this matrix.
        Matrix matrix = getImageMatrix();
        float scaleFactor;

        int viewWidth = 0;
        int viewHeight = 0;
        int drawableWidth = 0;
        int drawableHeight = 0;

        // Before a drawable is set getDrawable() returns null; the sizes then stay 0 and the scale
        // factor may be 0, infinite or NaN.
        try {
            viewWidth = (r - l) - getPaddingLeft() - getPaddingRight();
            viewHeight = (b - t) - getPaddingTop() - getPaddingBottom();
            drawableWidth = getDrawable().getIntrinsicWidth();
            drawableHeight = getDrawable().getIntrinsicHeight();

        } catch (Exception e) {
            e.printStackTrace();
        }

        //if the drawable is relatively wider than the view
        if (drawableWidth * viewHeight > viewWidth * drawableHeight) {
            //then scale it to fit on height
            scaleFactor = (float) viewHeight / (float) drawableHeight;
        } else {
            //else scale it on width
            scaleFactor = (float) viewWidth / (float) drawableWidth;
        }
        // The source rect is the part of the drawable from its top left corner that fits the view:
        // view 100x200 on image 100x400 gives scale 1 and rect height 200, so the bottom half is
        // cut off.
        RectF drawableRect = new RectF(0, 0, viewWidth / scaleFactor, viewHeight / scaleFactor);
        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
        matrix.setRectToRect(drawableRect, viewRect, Matrix.ScaleToFit.FILL);

        setImageMatrix(matrix);
        // The matrix is built from the new frame's size, before super applies the new frame.
        return super.setFrame(l, t, r, b);
    }
}
