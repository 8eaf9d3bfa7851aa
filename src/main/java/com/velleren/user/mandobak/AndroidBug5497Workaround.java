/*
 * Shrinks an activity's content view while the soft keyboard covers part of the window, and gives
 * it back the full height once the keyboard goes away. assistActivity builds an instance that
 * hooks a global-layout listener onto the first child of the content frame. On each layout pass
 * the bottom of the visible frame is compared with the last value seen. When it has changed, the
 * child's layout height is set and a new layout is requested.
 */
package com.velleren.user.mandobak;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Workaround for android keyboard being used.
 *
 * Call this function from your Activity onCreate function to fix keyboard issues on android.
 */
public class AndroidBug5497Workaround {

    public static void assistActivity (Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private View mChildOfContent;
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        // The listener stays registered on the view tree, which keeps this instance alive even
        // though assistActivity drops the reference.
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();

        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // If more than a quarter of the root height is hidden, the keyboard is taken as shown.
            // Example: root 2000, bottom 1200 gives a difference of 800 > 500, so the height
            // becomes 1200; bottom 1950 gives 50, so MATCH_PARENT.
            if (heightDifference > (usableHeightSansKeyboard/4))
            {
                // keyboard probably just became visible
               frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            }
            else
            {
                // keyboard probably just became hidden
                frameLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            }

            mChildOfContent.requestLayout();

            // Stored only after a change, so later layouts with the same bottom do nothing;
            // starting from 0, the first pass with a non-zero bottom always resizes.
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);

        // The bottom edge is used rather than the height, so any inset at the top stays inside the
        // usable area.
        return r.bottom;
    }

}
