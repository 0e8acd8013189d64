package com.jalralor.showcase.ui1.customviews;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.jalralor.showcase.R;
import com.jalralor.showcase.utils.AnimationUtils;

/**
 * Block covering a screen while its data loads. show may be called from a worker thread.
 */
public class CustomLoadingBlock extends FrameLayout {

    public CustomLoadingBlock(Context context) {
        super(context);
        initializeViews(context);
    }

    public CustomLoadingBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeViews(context);
    }

    private void initializeViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.custom_view_loading_block, this, true);
    }

    public void show(Activity activity) {
        activity.runOnUiThread(this::showRightAway);
    }

    public void showRightAway() {
        setVisibility(VISIBLE);
    }

    public void dismiss() {
        setVisibility(GONE);
    }

    /**
     * Hides the block and, when asked, fades the loaded screen in.
     */
    public void hideLoadingAndAnimationInThisView(View rootView, boolean animate) {
        dismiss();
        if (animate) {
            AnimationUtils.enterFadeIn(rootView, getContext());
        }
    }
}
