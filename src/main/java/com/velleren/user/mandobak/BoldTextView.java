/*
 * A text view that loads a bold font from the app assets and applies it from each of its three
 * constructors. The two branches in initFont load the same asset file, so the font is the same
 * whatever language is stored. getCurrentLocale reads the first configured locale.
 */
package com.velleren.user.mandobak;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

public class BoldTextView extends AppCompatTextView {
    private Context context;
    public BoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        initFont();

    }

    public BoldTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        initFont();

    }

    public BoldTextView(Context context) {
        super(context);
        this.context=context;
        initFont();
    }


    private void initFont() {

        Typeface regularFont;
        // getLang must return a non-null value, because equals is called on it. A Typeface is
        // created from assets again for each view.
        if (SharedPrefManager.getInstance(getContext()).getLang().equals("en")) {
            regularFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/ArbFONTS-Tajawal-Bold.ttf");
            this.setTypeface(regularFont);
        }else {
            regularFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/ArbFONTS-Tajawal-Bold.ttf");
            this.setTypeface(regularFont);

        }
    }

    /**
     * @return the locale of the app's current resource configuration.
     */
    private Locale getCurrentLocale(Context context) {
        // From API 24 the configuration holds a locale list, so its first entry is taken; earlier
        // versions expose a single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.getResources().getConfiguration().getLocales().get(0);
        } else {
            return context.getResources().getConfiguration().locale;
        }
    }




}
