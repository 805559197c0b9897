/*
 * Builder for an activity's system bars. with() wraps the activity, and the setters only record
 * color resources and two flags; init() then applies them all to the window at once. Nothing
 * changes on screen until init runs, and each init replaces the decor view's system UI flags
 * instead of adding to them. init also sets fitsSystemWindows on the first child of the content
 * view, which exists only after a layout is set.
 */
package com.weltaren.fuc.immersionbar;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

/**
 * Desc: 状态栏、导航栏的颜色和字体颜色，设置后调用init()生效
 */
public class ImmersionBar {

    private final Activity activity;
    /**
     * Defaults used when a setter is not called: transparent status bar and black navigation bar.
     */
    private int statusBarColor = android.R.color.transparent;
    private int navigationBarColor = android.R.color.black;
    private boolean darkFont;
    private boolean fitsSystemWindows;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    public ImmersionBar statusBarColor(@ColorRes int colorRes) {
        statusBarColor = colorRes;
        return this;
    }

    public ImmersionBar navigationBarColor(@ColorRes int colorRes) {
        navigationBarColor = colorRes;
        return this;
    }

    //状态栏字体是否为深色
    public ImmersionBar statusBarDarkFont(boolean darkFont) {
        this.darkFont = darkFont;
        return this;
    }

    //内容是否让出状态栏的位置
    public ImmersionBar fitsSystemWindows(boolean fitsSystemWindows) {
        this.fitsSystemWindows = fitsSystemWindows;
        return this;
    }

    public void init() {
        Window window = activity.getWindow();
        // A translucent status bar ignores the set color. Clearing that flag and adding
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets setStatusBarColor take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(activity, statusBarColor));
        window.setNavigationBarColor(ContextCompat.getColor(activity, navigationBarColor));
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        // Without fitting, the layout extends under the status bar.
        if (!fitsSystemWindows) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        if (darkFont) {
            // This flag gives dark status bar icons and text, for light bar colors such as white.
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Before setContentView the content view has no child, so this step is skipped.
        if (content != null && content.getChildCount() > 0) {
            content.getChildAt(0).setFitsSystemWindows(fitsSystemWindows);
            // Asks for insets to be dispatched again, so the changed flag takes effect.
            content.getChildAt(0).requestApplyInsets();
        }
    }
}
