/*
 * Narrows FontFitTextView for category labels by using the CategoryLabelTextSize dimension
 * resource as the largest font size allowed; both constructors only pass through to the base view.
 */
package ch.zvv.nachtzuschlag.controls;

import android.content.Context;
import android.util.AttributeSet;

import ch.zvv.nachtzuschlag.R;

public class CategoryFontFitTextView extends FontFitTextView {

    public CategoryFontFitTextView(final Context context) {
        super(context);
    }

    public CategoryFontFitTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected float getMaxFontSize() {
        return getResources().getDimension(R.dimen.CategoryLabelTextSize);
    }
}
