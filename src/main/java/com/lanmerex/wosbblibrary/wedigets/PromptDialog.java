/*
 * AlertDialog with resource-id setters for the message and for a single button or negative and
 * positive buttons. Each setter looks up the resource text and passes it on to the AlertDialog
 * setters.
 */
package com.lanmerex.wosbblibrary.wedigets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 提示对话框：消息、可选标题，一个按钮或取消/确定两个按钮；按钮回调的 dialog 即本对话框，点过后自动关闭
 */
public class PromptDialog extends AlertDialog {

    public PromptDialog(Context context) {
        super(context);
    }

    public void setMessage(int messageId) {
        // getText keeps any styling in the string resource.
        setMessage(getContext().getText(messageId));
    }

    /** 只有一个按钮时用它 */
    public void setButton(int textId, DialogInterface.OnClickListener listener) {
        // A single button takes the positive slot.
        setPositiveButton(textId, listener);
    }

    public void setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_NEGATIVE, getContext().getText(textId), listener);
    }

    public void setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_POSITIVE, getContext().getText(textId), listener);
    }
}
