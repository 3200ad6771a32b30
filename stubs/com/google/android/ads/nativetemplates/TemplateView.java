package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the native-ads template view (the nativetemplates sample module of Google Mobile Ads,
 * never published to Maven): a layout can hold it, and, as no native ad is ever loaded here, it stays
 * empty.
 */
public class TemplateView extends FrameLayout {

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
