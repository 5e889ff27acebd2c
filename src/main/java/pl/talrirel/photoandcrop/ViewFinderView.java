/*
 * Gives the view a CutoutRectangleDrawable background, built anew from the view's current width
 * and height each time the size changes.
 */
package pl.talrirel.photoandcrop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ViewFinderView extends View {
	
	public ViewFinderView(Context context) {
		super(context);
		init();
	}
	
	public ViewFinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public ViewFinderView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {

	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Before the first size change no background is set here.
		setBackground(new CutoutRectangleDrawable(w, h, 0.8f, 0.8f));
	}
}
