/*
 * A button that picks its typeface from the stored app language when it is built, through any of
 * its constructors.
 */
package com.velleren.user.mandobak;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class ButtonWithFont extends AppCompatButton {
    public ButtonWithFont(Context context) {
        super(context);
        initFont();
    }

    public ButtonWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFont();
    }

    public ButtonWithFont(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFont();
    }

    private void initFont() {
        Typeface regularFont;
        // Only "en" selects the Latin font; any other value, including "ar" or an unknown code,
        // selects the Arabic asset. Each button loads its own Typeface from assets.
        if (SharedPrefManager.getInstance(getContext()).getLang().equals("en")) {
            regularFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/amaranth.regular.ttf");

            setTypeface(regularFont);
        } else {
            regularFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/ArbFONTS-beIN Black.ttf");

            setTypeface(regularFont);
        }
    }
}
