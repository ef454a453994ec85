package ch.zvv.nachtzuschlag.controls;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line TextView that shrinks its text size until the text fits its width. The size never
 * goes above getMaxFontSize(), which is the size the view was created with unless a subclass
 * says otherwise.
 */
public class FontFitTextView extends TextView {

	/** Smallest text size in pixels the fitting goes down to. */
	private static final float MIN_FONT_SIZE = 8;

	private Paint testPaint;
	private float maxFontSize;

	public FontFitTextView(Context context) {
		super(context);
		initialise();
	}

	public FontFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialise();
	}

	private void initialise() {
		maxFontSize = getTextSize();
		testPaint = new Paint();
		testPaint.set(getPaint());
	}

	/**
	 * Upper text size in pixels.
	 */
	protected float getMaxFontSize() {
		return maxFontSize;
	}

	/**
	 * Sets the largest size up to getMaxFontSize() at which the text fits the given view width.
	 */
	private void refitText(String text, int viewWidth) {
		// TextView's constructor sets the text before this class is initialised.
		if (testPaint == null || viewWidth <= 0) {
			return;
		}
		int targetWidth = viewWidth - getPaddingLeft() - getPaddingRight();
		float size = getMaxFontSize();
		testPaint.set(getPaint());
		testPaint.setTextSize(size);
		while (size > MIN_FONT_SIZE && testPaint.measureText(text) > targetWidth) {
			size -= 1;
			testPaint.setTextSize(size);
		}
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		refitText(text.toString(), getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw) {
			refitText(getText().toString(), w);
		}
	}
}
