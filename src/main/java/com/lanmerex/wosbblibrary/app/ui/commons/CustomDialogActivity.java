/*
 * Shows a modal prompt with a message and up to three buttons, and reports which button was
 * pressed by broadcast. A caller starts it through start(), which packs every value into intent
 * extras; onCreate reads them back, fills the views and hides each button that has no text. A
 * press sends a broadcast whose action is the caller's action string, carrying the caller's taskId
 * and the button number, so the caller's own receiver can match the answer to its request. Every
 * button press closes the dialog; the back key does not.
 */
package com.lanmerex.wosbblibrary.app.ui.commons;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanmerex.wosbblibrary.R;
import com.lanmerex.wosbblibrary.utils.ScreenUtils;

public class CustomDialogActivity extends Activity implements View.OnClickListener
{

    private TextView titleView;
    private TextView messageView;
    private Button button1, button2, button3;

    /**
     * Every argument travels as a string extra under its own name, and onCreate reads the same
     * keys, so renaming one here needs the same change there. NEW_TASK lets callers start it from
     * a Context that is not an Activity, such as a service or receiver.
     */
    public static void start(String action, String message, String taskId, String btnText1, String btnText2, String btnText3,
                             Context context)
    {
        Intent intent = new Intent(context, CustomDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("action", action);
        intent.putExtra("message", message);
        intent.putExtra("taskId", taskId);
        intent.putExtra("btnText1", btnText1);
        intent.putExtra("btnText2", btnText2);
        intent.putExtra("btnText3", btnText3);
        context.startActivity(intent);
    }

    /**
     * The action string that the reply broadcast uses. The fields below hold the extras as
     * received, so onClick can echo taskId back to the caller.
     */
    private String action;

    private String message;

    private String taskId;

    private String btnText1;
    private String btnText2;
    private String btnText3;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_custom_dialog);

        titleView = (TextView) findViewById(R.id.tv_title);
        messageView = (TextView) findViewById(R.id.tv_message);

        button1 = (Button) findViewById(R.id.btn_1);
        button2 = (Button) findViewById(R.id.btn_2);
        button3 = (Button) findViewById(R.id.btn_3);

        action = getIntent().getStringExtra("action");
        message = getIntent().getStringExtra("message");
        taskId = getIntent().getStringExtra("taskId");

        btnText1 = getIntent().getStringExtra("btnText1");
        btnText2 = getIntent().getStringExtra("btnText2");
        btnText3 = getIntent().getStringExtra("btnText3");

        ScreenUtils.setText(messageView, message);
        // Each button shows its text, or is hidden without one. Each branch sets visibility
        // explicitly, so the layout's default state never decides it.
        if (TextUtils.isEmpty(btnText1))
        {
            button1.setVisibility(View.GONE);
        } else
        {
            button1.setVisibility(View.VISIBLE);
            button1.setText(btnText1);
        }
        if (TextUtils.isEmpty(btnText2))
        {
            button2.setVisibility(View.GONE);
        } else
        {
            button2.setVisibility(View.VISIBLE);
            button2.setText(btnText2);
        }
        if (TextUtils.isEmpty(btnText3))
        {
            button3.setVisibility(View.GONE);
        } else
        {
            button3.setVisibility(View.VISIBLE);
            button3.setText(btnText3);
        }
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onClick(View v)
    {
        // All three branches differ only in the "btn" extra (1, 2 or 3), so a receiver tells the
        // choice by that number, with taskId naming the request. A click on any other view sends
        // nothing but still closes the dialog below.
        if (v.getId() == R.id.btn_1)
        {
            Intent intent = new Intent(action);
            intent.putExtra("taskId", taskId);
            intent.putExtra("btn", 1);
            sendBroadcast(intent);
        } else if (v.getId() == R.id.btn_2)
        {
            Intent intent = new Intent(action);
            intent.putExtra("taskId", taskId);
            intent.putExtra("btn", 2);
            sendBroadcast(intent);
        } else if (v.getId() == R.id.btn_3)
        {
            Intent intent = new Intent(action);
            intent.putExtra("taskId", taskId);
            intent.putExtra("btn", 3);
            sendBroadcast(intent);
        }

        finish();
    }

    /**
     * Returning false for the back key without calling the Activity's handler leaves the press
     * untracked, so it never closes the dialog and the user must pick a button. Other keys keep
     * their usual handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}
