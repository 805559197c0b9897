package com.xpopup.core;

/**
 * Part of the XPopup stand-in (written from this project's callers): the options that
 * XPopup.Builder collects for one popup. The status-bar flags are only kept.
 */
public class PopupInfo {
    public boolean hasStatusBar = true;
    public boolean isLightStatusBar = false;
    public boolean isLightNavigationBar = false;
    public boolean isDestroyOnDismiss = false;
    public boolean autoOpenSoftInput = false;
    public boolean dismissOnBackPressed = true;
    public boolean dismissOnTouchOutside = true;
    public int animationDuration = 300;
    public int shadowBgColor = 0x7F000000;
}
