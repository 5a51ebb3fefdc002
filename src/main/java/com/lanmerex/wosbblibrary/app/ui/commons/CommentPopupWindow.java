/*
 * Shows a full-width, focusable comment input popup over an activity and passes each submitted
 * text to a caller listener. The caller sets the target and type before the text is sent. Pressing
 * send hides the keyboard, hands over the text with those two values and clears the field, but
 * leaves the popup open. Tapping the outside area hides the keyboard and dismisses the popup.
 */
package com.lanmerex.wosbblibrary.app.ui.commons;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.litesuits.common.utils.InputMethodUtils;
import com.lanmerex.wosbblibrary.R;

public class CommentPopupWindow extends PopupWindow{


    private EditText etComment;
    private TextView tvSend;
    private View outside;

    /**
     * Both values go back unchanged with every submit. Until their setters run they are null and
     * 0.
     */
    private String commentTarget;
    private int commentType;

    public CommentPopupWindow(final Activity activity,final OnCommentSubmitListener listener){
        View view = View.inflate(activity, R.layout.pop_comment, null);
        setContentView(view);
        setWidth(ActionBar.LayoutParams.MATCH_PARENT);
        setHeight(ActionBar.LayoutParams.WRAP_CONTENT);
        // A non-null background together with outside-touchable lets a touch outside the popup
        // dismiss it.
        setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);

        etComment = (EditText) view.findViewById(R.id.et_comment);
        tvSend = (TextView)view.findViewById(R.id.tv_send_comment);
        outside = view.findViewById(R.id.outside);

        tvSend.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                hideKeyboard();
                if (listener!=null)
                listener.onCommentSubmit(etComment.getText().toString(),commentTarget,commentType);
                // Cleared only after the listener call, so the listener reads the text before the
                // field empties.
                if (etComment!=null)etComment.setText("");
            }
        });

        outside.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
               hideKeyboard();
                dismiss();
            }

        });
    }

    public void hideKeyboard(){
        if (etComment!=null){
            InputMethodUtils.hideSoftInput(etComment);
        }

    }

    public void setCommentTarget(String target){
        this.commentTarget = target;
    }

    public void setCommentType(int type){
        this.commentType = type;
    }

    public interface OnCommentSubmitListener{
        void onCommentSubmit(String content,String target,int type);
    }
}
