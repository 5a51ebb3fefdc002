/*
 * Builds a bottom-anchored, cancelable menu dialog from the dialog_release_circle layout, sized to
 * a width the caller gives, on a transparent window. The constructor's type decides whether the
 * smart-video entry shows. setItemClickListener sends clicks on every entry, cancel included, to
 * one caller listener that tells them apart by view.
 */
package com.lanmerex.wosbblibrary.app.ui.commons;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanmerex.wosbblibrary.R;

public class AddMenuDialog extends Dialog {
    private Context context;
    private TextView cancelView;
    private TextView smartVideoView;
    private TextView pictureView;
    private TextView draftsView;

    private int type;


    public AddMenuDialog(Context context,int width,int type) {
        super(context);
        // Assigned before setup because setup reads it to choose the smart-video entry's
        // visibility.
        this.type = type;
        setup(context,width);
    }

    private void setup(Context context,int width) {
        this.context = context;
        View view = View.inflate(context, R.layout.dialog_release_circle, null);
        setContentView(view);

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        // The caller's width is applied exactly as given, and BOTTOM gravity pins the dialog to
        // the lower edge of the screen.
        lp.width = width;

        // A transparent window background lets the layout's own shapes show instead of the default
        // dialog frame.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setAttributes(lp);

        smartVideoView = (TextView) view.findViewById(R.id.tv_smart_video);
        pictureView = (TextView) view.findViewById(R.id.tv_picture);
        draftsView = (TextView) view.findViewById(R.id.tv_drafts);
        cancelView = (TextView) view.findViewById(R.id.tv_cancel);

        // Types 3 and 4 hide the smart-video entry and type 2 shows it. Any other value keeps the
        // visibility set in the layout.
        if(type == 3){
            smartVideoView.setVisibility(View.GONE);
        }else if(type == 4){
            smartVideoView.setVisibility(View.GONE);
        }else if(type == 2){
            smartVideoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Call after construction. One listener serves all four entries, so it must switch on the
     * clicked view's id. The dialog never dismisses itself on a click, so the listener has to do
     * that.
     */
    public void setItemClickListener(View.OnClickListener listener) {
        smartVideoView.setOnClickListener(listener);
        pictureView.setOnClickListener(listener);
        draftsView.setOnClickListener(listener);
        cancelView.setOnClickListener(listener);
    }
}
