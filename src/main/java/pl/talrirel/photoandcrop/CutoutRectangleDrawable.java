package pl.talrirel.photoandcrop;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Przyciemnione tło z przezroczystym prostokątem na środku (celownik aparatu). The rectangle takes
 * the given parts of the width and height.
 */
public class CutoutRectangleDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public CutoutRectangleDrawable(int width, int height, float widthPart, float heightPart) {
        // 0x99 is an alpha of 153 of 255, about 60% black.
        paint.setColor(0x99000000);
        paint.setStyle(Paint.Style.FILL);
        // The parts are fractions of the size. For example, width 1000 with part 0.8 gives a
        // 800-wide cut-out starting at 100.
        float cutoutWidth = width * widthPart;
        float cutoutHeight = height * heightPart;
        float left = (width - cutoutWidth) / 2;
        float top = (height - cutoutHeight) / 2;
        // even-odd filling leaves the inner rectangle out of the dimmed area
        path.setFillType(Path.FillType.EVEN_ODD);
        // The path is fixed at construction from the given size and drawn from (0, 0), so changing
        // the bounds does not resize it.
        path.addRect(0, 0, width, height, Path.Direction.CW);
        path.addRect(left, top, left + cutoutWidth, top + cutoutHeight, Path.Direction.CW);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        // This replaces the 0x99 alpha, so setAlpha(255) makes the dim area opaque.
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent, because both the dim area and the cut-out let content show through.
        return PixelFormat.TRANSLUCENT;
    }
}
