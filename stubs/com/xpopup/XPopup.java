package com.xpopup;

import android.content.Context;

import com.xpopup.core.BasePopupView;
import com.xpopup.core.PopupInfo;

/**
 * Stand-in for the XPopup popup library's entry point, written from its callers in this project
 * (StartActivity, UserFragment, DigitalFragment). The Builder collects the options and hands them
 * to the popup in asCustom().
 */
public class XPopup {

    public static class Builder {
        private final PopupInfo popupInfo = new PopupInfo();

        public Builder(Context context) {
        }

        public Builder hasStatusBar(boolean hasStatusBar) {
            popupInfo.hasStatusBar = hasStatusBar;
            return this;
        }

        public Builder isLightStatusBar(boolean lightStatusBar) {
            popupInfo.isLightStatusBar = lightStatusBar;
            return this;
        }

        public Builder isLightNavigationBar(boolean lightNavigationBar) {
            popupInfo.isLightNavigationBar = lightNavigationBar;
            return this;
        }

        public Builder isDestroyOnDismiss(boolean destroyOnDismiss) {
            popupInfo.isDestroyOnDismiss = destroyOnDismiss;
            return this;
        }

        public Builder autoOpenSoftInput(Boolean autoOpenSoftInput) {
            popupInfo.autoOpenSoftInput = Boolean.TRUE.equals(autoOpenSoftInput);
            return this;
        }

        public Builder dismissOnBackPressed(Boolean dismissOnBackPressed) {
            popupInfo.dismissOnBackPressed = Boolean.TRUE.equals(dismissOnBackPressed);
            return this;
        }

        public Builder dismissOnTouchOutside(Boolean dismissOnTouchOutside) {
            popupInfo.dismissOnTouchOutside = Boolean.TRUE.equals(dismissOnTouchOutside);
            return this;
        }

        public Builder animationDuration(int duration) {
            popupInfo.animationDuration = duration;
            return this;
        }

        public Builder shadowBgColor(int color) {
            popupInfo.shadowBgColor = color;
            return this;
        }

        /**
         * Gives the options to the popup; show() then puts it over the activity.
         */
        public BasePopupView asCustom(BasePopupView popupView) {
            popupView.popupInfo = popupInfo;
            return popupView;
        }
    }
}
