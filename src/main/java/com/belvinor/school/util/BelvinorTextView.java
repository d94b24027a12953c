/*
 * Text view that applies a font chosen in layout XML: each constructor passes its attributes to
 * initViewStyle, which reads the customFont attributes and asks the shared FontFactory for the
 * matching typeface.
 */
package com.belvinor.school.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.belvinor.school.R;

public class BelvinorTextView extends AppCompatTextView {
    public BelvinorTextView(Context context) {
        super(context);
        initViewStyle(null);
    }

    public BelvinorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViewStyle(attrs);

    }

    public BelvinorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViewStyle(attrs);
    }


    private void initViewStyle(AttributeSet attrs) {
        // Views built in code have no attributes, so they keep the inherited typeface.
        if (attrs == null)
            return;

        final TypedArray tArray = getContext().obtainStyledAttributes(attrs, R.styleable.customFont);
        // customFontType picks the font file through FontFactory, and customFontStyle is the style
        // passed to setTypeface. Both default to 0, which gives Regular at normal style.
        int fontType = tArray.getInt(R.styleable.customFont_customFontType, 0);
        int fontStyle = tArray.getInt(R.styleable.customFont_customFontStyle, 0);

        Typeface typeface = FontFactory.getInstance().getTypeFace(fontType);

        // The factory returns null when it has no context to load assets from, in which case the
        // view keeps its default font.
        if (typeface != null)
            setTypeface(typeface, fontStyle);
    }
}
