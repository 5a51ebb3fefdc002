package com.lanmerex.wosbblibrary.wedigets;

import android.app.AlertDialog;
import android.content.Context;
import android.os.CountDownTimer;

/**
 * 倒计时对话框: a question with two buttons and a countdown line under it ("N" + suffix, whole
 * seconds left). When the countdown reaches 0 it answers with the negative button. It cannot be
 * cancelled; a button or the countdown dismisses it, which stops the timer.
 */
public class CountdownDialog extends AlertDialog {
    /**
     * Kept apart from the shown text so each tick can rebuild "message + count".
     */
    private String message = "";
    private String countdownSuffix = "";
    private long countdown;
    private OnClickListener negativeListener;
    private CountDownTimer timer;

    public CountdownDialog(Context context) {
        super(context);
        setCancelable(false);
    }

    public void setMessage(String message) {
        this.message = message;
        super.setMessage(message);
    }

    public void setPositiveButton(String text, OnClickListener listener) {
        setButton(BUTTON_POSITIVE, text, listener);
    }

    public void setNegativeButton(String text, OnClickListener listener) {
        negativeListener = listener;
        setButton(BUTTON_NEGATIVE, text, listener);
    }

    public void setCountdown(long millis) {
        countdown = millis;
    }

    public void setCountdownSuffix(String suffix) {
        countdownSuffix = suffix;
    }

    @Override
    public void show() {
        super.show();
        // A new timer starts on every show(), so setCountdown must come first.
        timer = new CountDownTimer(countdown, 1000) {
            @Override
            public void onTick(long millisLeft) {
                // Rounds up, so the first tick shows the full count and 0 never shows: 4 001 ms
                // left shows 5, and 1 ms shows 1.
                CountdownDialog.super.setMessage(message + "\n" + (millisLeft + 999) / 1000 + countdownSuffix);
            }

            @Override
            public void onFinish() {
                // dismiss() leads to onStop, which cancels the timer. Then the negative listener
                // runs, so it must be set whenever a countdown can run out.
                dismiss();
                negativeListener.onClick(CountdownDialog.this, BUTTON_NEGATIVE);
            }
        }.start();
    }

    @Override
    protected void onStop() {
        // Also reached when a button dismisses the dialog.
        timer.cancel();
        super.onStop();
    }
}
