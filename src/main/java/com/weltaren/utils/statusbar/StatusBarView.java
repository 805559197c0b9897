/*
 * A plain View with no drawing or behaviour of its own, created in code or inflated from layout
 * XML.
 */
package com.weltaren.utils.statusbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class StatusBarView extends View {

    public StatusBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatusBarView(Context context) {
        super(context);
    }
}
