/*
 * Button that swaps its left compound drawable for a small indeterminate progress animation and
 * back. init builds that drawable once and puts transparent placeholders of the same width on the
 * left and right, so the text stays balanced. showProgress and hideProgress toggle
 * mProgressVisible and exchange the left drawable, while startAnimation only sets a flag that
 * onDraw acts on. The visibility and window callbacks stop or re-arm the animation while progress
 * is shown, and SavedState carries the flag across recreation.
 */
package pl.tallatia.api.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

public class ProgressButton extends Button {

	/**
	 * Shown in the left slot while progress is visible; its intrinsic width also sizes the
	 * placeholders.
	 */
	private Drawable mProgressBarDrawable;
	/**
	 * Left drawable saved by showProgress so that hideProgress can put it back.
	 */
	private Drawable mLeftShapeDrawable;
	private boolean mProgressVisible;
	/**
	 * Set by startAnimation and consumed by the next onDraw, which starts the animation and clears
	 * it.
	 */
	private boolean mShouldStartAnimationDrawable;

	public ProgressButton(Context context) {
		super(context);
		init(context);
	}

	public ProgressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ProgressButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Shows an animated progress next to the button text
	 */
	public void showProgress() {
		// This guard makes repeated calls harmless. Without it, a second call would save the
		// progress drawable itself as the left one, and hiding would then leave progress showing.
		if (mProgressVisible)
			return;

		mProgressVisible = true;

		final Drawable[] compoundDrawables = getCompoundDrawables();
		mLeftShapeDrawable = compoundDrawables[0];
		setCompoundDrawablesWithIntrinsicBounds(mProgressBarDrawable,
				compoundDrawables[1], compoundDrawables[2],
				compoundDrawables[3]);

		startAnimation();
	}

	/**
	 * Hides the progress and shows the text only
	 */
	public void hideProgress() {
		if (!mProgressVisible)
			return;

		mProgressVisible = false;

		final Drawable[] compoundDrawables = getCompoundDrawables();
		setCompoundDrawablesWithIntrinsicBounds(mLeftShapeDrawable,
				compoundDrawables[1], compoundDrawables[2],
				compoundDrawables[3]);

		stopAnimation();
	}

	/**
	 * Returns (@code true) if the progress is visible, otherwise returns (@code
	 * false)
	 */
	public boolean isProgressVisible() {
		return mProgressVisible;
	}

	private void init(Context context) {
		// Must be assigned before createShape runs below, because createShape reads this
		// drawable's width.
		mProgressBarDrawable = getProgressAnimation(context,
				android.R.attr.progressBarStyleSmall);

		// Padding is in pixels and is only set when none was given, so any non-zero padding is
		// kept.
		if (getCompoundDrawablePadding() == 0) {
			setCompoundDrawablePadding(5);
		}

		final Drawable[] compoundDrawables = getCompoundDrawables();
		if (compoundDrawables[0] == null) {
			compoundDrawables[0] = createShape();
		}

		// The right placeholder matches the left one, so the text stays centred between equal
		// widths.
		if (compoundDrawables[2] == null) {
			compoundDrawables[2] = createShape();
		}

		setCompoundDrawablesWithIntrinsicBounds(compoundDrawables[0],
				compoundDrawables[1], compoundDrawables[2],
				compoundDrawables[3]);

	}

	private ShapeDrawable createShape() {
		final ShapeDrawable shape = new ShapeDrawable();
		shape.setAlpha(0);
		shape.setIntrinsicWidth(mProgressBarDrawable.getIntrinsicWidth());
		return shape;
	}

	private void startAnimation() {
		// Not started while hidden; onVisibilityChanged calls this again once the view is shown.
		if (getVisibility() != View.VISIBLE)
			return;

		if (mProgressBarDrawable instanceof Animatable) {
			mShouldStartAnimationDrawable = true;
		}
	}

	private void stopAnimation() {
		if (mProgressBarDrawable instanceof Animatable) {
			((Animatable) mProgressBarDrawable).stop();
		}
	}

	private static Drawable getProgressAnimation(Context context, int progressBarStyle) {
		if (context == null) {
			throw new NullPointerException("Context cannot be null");
		}

		ProgressBar progressBar = new ProgressBar(context, null, progressBarStyle);

		// test if the requested style is animatable in this context
		Drawable progressBarDrawable = progressBar.getIndeterminateDrawable();
		// Retries under the framework theme only when a drawable exists but is not Animatable; a
		// null drawable is returned as is.
		if (progressBarDrawable != null
				&& (progressBarDrawable instanceof Animatable) == false) {
			// fall back to the framework Theme
			context = new ContextThemeWrapper(context, android.R.style.Theme);
			progressBar = new ProgressBar(context, null, progressBarStyle);
			progressBarDrawable = progressBar.getIndeterminateDrawable(); // could be null
		}

		return progressBarDrawable;
	}

	/*
	 * Android framework methods
	 */

	@Override
	public Parcelable onSaveInstanceState() {
		final Parcelable superState = super.onSaveInstanceState();
		final SavedState ss = new SavedState(superState);
		// Only the visibility flag is saved; the drawable swap is redone on restore.
		ss.progressVisible = mProgressVisible;
		return ss;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		final SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());

		// Calls showProgress rather than only setting the flag, so the left drawable swap and the
		// animation both happen again.
		if (ss.progressVisible)
			showProgress();
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);

		if (mProgressVisible) {
			// Both hidden states stop the animation, and any other visibility re-arms it through
			// the onDraw flag.
			if (visibility == View.GONE || visibility == View.INVISIBLE) {
				stopAnimation();
			} else {
				startAnimation();
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mProgressVisible)
			startAnimation();
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mProgressVisible)
			stopAnimation();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The start happens here, once per request; the flag is cleared so later draws do not
		// restart the animation.
		if (mShouldStartAnimationDrawable) {
			if (mProgressBarDrawable instanceof Animatable) {
				((Animatable) mProgressBarDrawable).start();
				mShouldStartAnimationDrawable = false;
			}
		}
	}

	static class SavedState extends BaseSavedState {

		boolean progressVisible;

		SavedState(Parcelable superState) {
			super(superState);
		}

		private SavedState(Parcel in) {
			super(in);
			// Read order must match writeToParcel: base state first, then one byte where 1 means
			// visible.
			progressVisible = in.readByte() == 1;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeByte((byte) (progressVisible ? 1 : 0));
		}

		/**
		 * Parcelable requires this creator, which rebuilds SavedState through the private Parcel
		 * constructor.
		 */
		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}

}
