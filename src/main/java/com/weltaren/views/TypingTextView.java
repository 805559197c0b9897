/*
 * Reveals a string one character at a time. A single Runnable re-posts itself on a Handler every
 * 40 ms. startTyping resets the shared builder and target text, then posts the first step. Each
 * step appends one character, shows it and notifies the change listener. Once the builder holds
 * the whole string, the step shows the full text, calls the finish listener and stops re-posting.
 */
package com.weltaren.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Types out the text character by character
 */
public class TypingTextView extends AppCompatTextView {
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the view, so every
     * step runs on that thread.
     */
    Handler handler = new Handler();
    StringBuilder textBuilder;
    String originalText;
    OnFinishListener onFinishListener;
    OnTextChangeListener onTextChangeListener;
    Runnable charAdder = new Runnable() {
        @Override
        public void run() {
            // The builder's length is also the index of the next character. For "Hi", three runs
            // happen: "H", then "Hi", then the finish branch. Empty text goes straight to the
            // finish branch.
            if (textBuilder.length() < originalText.length()) {
                textBuilder.append(originalText.charAt(textBuilder.length()));
                setText(textBuilder.toString());
                if (onTextChangeListener != null)
                    onTextChangeListener.onChange();
                if (handler == null)
                    handler = new Handler();
                // At 40 ms per step, a 10-character string takes about 400 ms to appear.
                handler.postDelayed(this, 40);
            } else {
                setText(originalText);
                if (onFinishListener != null) onFinishListener.onFinish();
            }
        }
    };

    public TypingTextView(Context context) {
        super(context);
    }

    public TypingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TypingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnFinishListener(OnFinishListener onFinishListener) {
        this.onFinishListener = onFinishListener;
    }

    public void setOnTextChangeListener(OnTextChangeListener onTextChangeListener) {
        this.onTextChangeListener = onTextChangeListener;
    }

    public void startTyping(String text) {
        // Typing starts over from an empty builder; a chain still typing is stopped first.
        handler.removeCallbacks(charAdder);
        textBuilder = new StringBuilder();
        originalText = text;
        // The thread only posts the first step. charAdder itself still runs on the handler's
        // looper thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.post(charAdder);
            }
        }).start();
    }

    public interface OnFinishListener {
        void onFinish();
    }

    public interface OnTextChangeListener {
        void onChange();
    }
}
