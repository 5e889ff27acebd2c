package pl.talrirel.mkm.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Keeps the content above the soft keyboard: while the keyboard is shown, the content view gets a
 * bottom padding of the keyboard's height, so the background can adapt to the room left.
 */
public class KeyboardUtil {

    private final View decorView;
    private final View contentView;

    public KeyboardUtil(Activity activity, View contentView) {
        this.decorView = activity.getWindow().getDecorView();
        this.contentView = contentView;
    }

    public void enable() {
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    private final ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect visible = new Rect();
            decorView.getWindowVisibleDisplayFrame(visible);
            // The part of the root view below the visible frame is taken as the keyboard. For
            // example, a root 1920 high with a visible bottom of 1100 gives 820.
            int keyboardHeight = decorView.getRootView().getHeight() - visible.bottom;
            int bottom = keyboardHeight > 0 ? keyboardHeight : 0;
            // Padding is changed only when the value differs. setPadding lays the view out again,
            // and that fires this listener again.
            if (contentView.getPaddingBottom() != bottom) {
                contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(), contentView.getPaddingRight(), bottom);
            }
        }
    };
}
