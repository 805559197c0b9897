package com.xpopup.impl;

import android.content.Context;

import androidx.annotation.NonNull;

import com.xpopup.core.BasePopupView;

/**
 * Stand-in for the XPopup library's full-screen popup, written from its caller in this project
 * (CustomFullScreenDialog): the layout fills the whole content area.
 */
public class FullScreenPopupView extends BasePopupView {

    public FullScreenPopupView(@NonNull Context context) {
        super(context);
    }
}
