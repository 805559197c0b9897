package com.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;

import com.xpopup.animator.PopupAnimator;

/**
 * Stand-in for the XPopup library's popup base view, written from this project's callers
 * (ui/dialog/*, StartActivity, UserFragment, DigitalFragment).
 * show() lays the popup over the activity's content view, with the shadow colour behind the
 * content; the first show inflates getImplLayoutId() and runs onCreate(), every show runs onShow().
 * dismiss() takes it off again and runs onDismiss(). While shown it takes the back key and every
 * touch; back and a touch outside the content dismiss it when the options allow.
 */
public abstract class BasePopupView extends FrameLayout {
    /** Set by XPopup.Builder.asCustom(); the defaults apply without it. */
    public PopupInfo popupInfo;
    private View contentView;
    private boolean created;
    private boolean showing;
    private boolean downOutside;
    private OnBackPressedCallback backCallback;

    public BasePopupView(@NonNull Context context) {
        super(context);
        setFocusableInTouchMode(true);
    }

    protected int getImplLayoutId() {
        return 0;
    }

    protected void onCreate() {
    }

    protected void onShow() {
    }

    protected void onDismiss() {
    }

    protected PopupAnimator getPopupAnimator() {
        return contentView == null ? null : new PopupAnimator(contentView, info().animationDuration);
    }

    /**
     * Builds the content and returns the view whose bounds count as "inside"; here the layout
     * fills the popup.
     */
    View createContent() {
        if (getImplLayoutId() == 0) {
            return null;
        }
        View view = LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, false);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    public BasePopupView show() {
        Activity activity = findActivity(getContext());
        if (showing || activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return this;
        }
        PopupInfo info = info();
        if (!created) {
            contentView = createContent();
            created = true;
            onCreate();
        }
        setBackgroundColor(info.shadowBgColor);
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        ViewGroup root = activity.findViewById(android.R.id.content);
        root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        showing = true;
        requestFocus();
        if (activity instanceof ComponentActivity) {
            // for back presses that come through onBackPressed() rather than a key event
            backCallback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    if (info().dismissOnBackPressed) {
                        dismiss();
                    }
                }
            };
            ((ComponentActivity) activity).getOnBackPressedDispatcher().addCallback(backCallback);
        }
        PopupAnimator animator = getPopupAnimator();
        if (animator != null) {
            animator.initAnimator();
            animator.animateShow();
        }
        if (info.autoOpenSoftInput) {
            EditText editText = findEditText(this);
            if (editText != null) {
                editText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }
        onShow();
        return this;
    }

    public void dismiss() {
        if (!showing) {
            return;
        }
        showing = false;
        if (backCallback != null) {
            backCallback.remove();
            backCallback = null;
        }
        if (info().autoOpenSoftInput) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
        if (contentView != null) {
            contentView.animate().cancel();
            contentView.setAlpha(1f);
        }
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (info().isDestroyOnDismiss) {
            // the next show() builds the content anew
            removeAllViews();
            contentView = null;
            created = false;
        }
        onDismiss();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (showing && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP && info().dismissOnBackPressed) {
                dismiss();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // touches that no child took; the screen under the popup gets none
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downOutside = isOutsideContent(event);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (downOutside && isOutsideContent(event) && info().dismissOnTouchOutside) {
                dismiss();
            }
            downOutside = false;
        }
        return true;
    }

    private boolean isOutsideContent(MotionEvent event) {
        if (contentView == null) {
            return true;
        }
        Rect rect = new Rect();
        contentView.getHitRect(rect);
        return !rect.contains((int) event.getX(), (int) event.getY());
    }

    private PopupInfo info() {
        if (popupInfo == null) {
            popupInfo = new PopupInfo();
        }
        return popupInfo;
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
