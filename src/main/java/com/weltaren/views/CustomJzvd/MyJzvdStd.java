/*
 * Player view that keeps all of JzvdStd's behaviour, adding only two constructors that pass
 * straight through to it.
 */
package com.weltaren.views.CustomJzvd;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JzvdStd;

/**
 * The detail screen's player.
 */
public class MyJzvdStd extends JzvdStd {

    public MyJzvdStd(Context context) {
        super(context);
    }

    public MyJzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
