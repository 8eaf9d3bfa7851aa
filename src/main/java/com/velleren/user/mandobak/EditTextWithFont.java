/*
 * An edit text whose typeface is chosen from the stored app language when it is constructed.
 */
package com.velleren.user.mandobak;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class EditTextWithFont extends AppCompatEditText {
    public EditTextWithFont(Context context) {
        super(context);
        initFont();
    }

    public EditTextWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFont();
    }

    public EditTextWithFont(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFont();
    }

    private void initFont() {
        Typeface regularFont;
        // "en" gives the Latin font; every other value, including an unknown code, gives the
        // Arabic asset, loaded fresh for each field.
        if (SharedPrefManager.getInstance(getContext()).getLang().equals("en")) {
             regularFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/amaranth.regular.ttf");
            setTypeface(regularFont);
        } else {
            regularFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/ArbFONTS-beIN Black.ttf");
            setTypeface(regularFont);
        }
    }
}
