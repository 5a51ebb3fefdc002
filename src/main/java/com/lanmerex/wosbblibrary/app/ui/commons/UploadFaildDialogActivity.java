/*
 * Offers resend, re-edit and cancel after a failed upload, for a circle release (type 0) or a
 * recipe release (type 1) identified by taskId. start() passes message, taskId and type as extras.
 * onCreate shows the message and shows the re-edit button only when the top activity on the app's
 * stack is a WebActivity. onClick looks up the stored Upload, circle or recipe by taskId and hands
 * it to OprationLauncher or to an editor activity, then closes the dialog. The back key does not
 * close it.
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
import com.lanmerex.wosbblibrary.app.base.BaseActivity;
import com.lanmerex.wosbblibrary.app.beans.ReleaseCircle;
import com.lanmerex.wosbblibrary.app.beans.ReleaseRecipe;
import com.lanmerex.wosbblibrary.app.beans.Upload;
import com.lanmerex.wosbblibrary.app.beans.User;
import com.lanmerex.wosbblibrary.app.db.ReleaseCircleDao;
import com.lanmerex.wosbblibrary.app.db.ReleaseRecipeDao;
import com.lanmerex.wosbblibrary.app.db.UploadDao;
import com.lanmerex.wosbblibrary.app.db.UserDao;
import com.lanmerex.wosbblibrary.app.service.OprationLauncher;
import com.lanmerex.wosbblibrary.app.ui.circle.ReleaseCircleWithPictureActivity;
import com.lanmerex.wosbblibrary.app.ui.circle.ReleaseCircleWithVideoActivity;
import com.lanmerex.wosbblibrary.app.ui.recipe.ReleaseRecipeActivity;
import com.lanmerex.wosbblibrary.app.ui.web.WebActivity;
import com.lanmerex.wosbblibrary.utils.ActivityStack;
import com.lanmerex.wosbblibrary.utils.ScreenUtils;

import java.util.ArrayList;

public class UploadFaildDialogActivity extends Activity implements View.OnClickListener
{

    private TextView titleView;
    private TextView messageView;
    private Button resendButton, reeditButton, cancelButton;

    /**
     * type selects the branch in onClick: 0 for circles, 1 for recipes, and any other value makes
     * every button just close the dialog. NEW_TASK allows starting from a Context that is not an
     * Activity.
     */
    public static void start(String message, String taskId, int type, Context context)
    {
        Intent intent = new Intent(context, UploadFaildDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("message", message);
        intent.putExtra("taskId", taskId);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    private String taskId;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_upload_faild_dialog);

        titleView = (TextView) findViewById(R.id.tv_title);
        messageView = (TextView) findViewById(R.id.tv_message);

        resendButton = (Button) findViewById(R.id.btn_re_send);
        reeditButton = (Button) findViewById(R.id.btn_re_edit);
        cancelButton = (Button) findViewById(R.id.btn_cancel);

        String message = getIntent().getStringExtra("message");
        taskId = getIntent().getStringExtra("taskId");
        type = getIntent().getIntExtra("type", 0);

        ScreenUtils.setText(messageView, message);
        resendButton.setOnClickListener(this);
        reeditButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Re-edit is hidden when the stack is empty or its top is any other activity, leaving only
        // the message, resend and cancel.
        BaseActivity topActivity = ActivityStack.getInstance().getTopActivity();
        if (topActivity != null)
        {
            if (topActivity instanceof WebActivity)
            {
                reeditButton.setVisibility(View.VISIBLE);
            } else
            {
                reeditButton.setVisibility(View.GONE);
            }
        } else
        {
            reeditButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onClick(View v)
    {
        // Without a taskId nothing can be looked up, so every button just closes the dialog.
        if (TextUtils.isEmpty(taskId))
        {
            finish();
            return;
        }
        if (type == 0)
        {
            if (v.getId() == R.id.btn_re_send)
            {
                User currentUser = UserDao.getCurrentUser(getApplicationContext());
                Upload upload = UploadDao.findByTaskId(taskId, getApplicationContext());
                if (upload != null)
                {
                    // When failed items are recorded, the item list is replaced by them so only
                    // those are sent again; items [a, b, c] with failed [b] become [b]. With no
                    // failed items the list is left as is and sent in full. A null list is created
                    // first so addAll has a target.
                    if (upload.getFaildDatas() != null && !upload.getFaildDatas().isEmpty())
                    {
                        if (upload.getDatas() == null)
                        {
                            upload.setDatas(new ArrayList<>());
                        } else
                        {
                            upload.getDatas().clear();
                        }
                        upload.getDatas().addAll(upload.getFaildDatas());
                    }
                    OprationLauncher.startUploadTask(currentUser, upload, getApplicationContext());
                } else
                {
                    // When no upload is stored, the whole circle release is started again from its
                    // stored record.
                    ReleaseCircle releaseCircle = ReleaseCircleDao.findByTaskId(taskId, getApplicationContext());
                    OprationLauncher.startCircleRelease(releaseCircle, getApplicationContext());
                }
            } else if (v.getId() == R.id.btn_re_edit)
            {
                User currentUser = UserDao.getCurrentUser(getApplicationContext());
                Upload upload = UploadDao.findByTaskId(taskId, getApplicationContext());
                if (upload != null)
                {
                    ReleaseCircle releaseCircle = ReleaseCircleDao.findByTaskId(taskId, getApplicationContext());
                    // The upload's work value picks the editor: 103 opens the picture editor, 104
                    // the video editor, and any other value opens none. Both pass request code
                    // 100.
                    if (upload.getWork() == 103)
                    {
                        ReleaseCircleWithPictureActivity.start(this, currentUser, releaseCircle, 100);
                    } else if (upload.getWork() == 104)
                    {
                        ReleaseCircleWithVideoActivity.start(this, currentUser, releaseCircle, 100);
                    }
                } else
                {
                    ReleaseCircle releaseCircle = ReleaseCircleDao.findByTaskId(taskId, getApplicationContext());
                    // Without an Upload the circle type tells the editor: 0 pictures, 1 video. A
                    // circle no longer stored opens the picture editor, which shows it as empty.
                    if (releaseCircle == null || releaseCircle.getCircleType() == 0)
                    {
                        ReleaseCircleWithPictureActivity.start(this, currentUser, releaseCircle, 100);
                    } else if (releaseCircle.getCircleType() == 1)
                    {
                        ReleaseCircleWithVideoActivity.start(this, currentUser, releaseCircle, 100);
                    }
                }
            } else if (v.getId() == R.id.btn_cancel)
            {
                ReleaseCircle releaseCircle = ReleaseCircleDao.findByTaskId(taskId, getApplicationContext());
                Upload upload = UploadDao.findByTaskId(taskId, getApplicationContext());
                // Cancel acts only when an upload is stored. Its work value chooses the task code
                // sent with the circle (1007 for 103, 1009 for 104), and any other value sends
                // nothing.
                if (upload != null)
                {
                    if (upload.getWork() == 103)
                    {
                        OprationLauncher.startCircleTask(1007, releaseCircle, getApplicationContext());
                    } else if (upload.getWork() == 104)
                    {
                        OprationLauncher.startCircleTask(1009, releaseCircle, getApplicationContext());
                    }
                }
            }
        } else if (type == 1)
        {
            if (v.getId() == R.id.btn_re_send)
            {
                User currentUser = UserDao.getCurrentUser(getApplicationContext());
                Upload upload = UploadDao.findByTaskId(taskId, getApplicationContext());
                if (upload != null)
                {
                    if (upload.getFaildDatas() != null && !upload.getFaildDatas().isEmpty())
                    {
                        if (upload.getDatas() == null)
                        {
                            upload.setDatas(new ArrayList<>());
                        } else
                        {
                            upload.getDatas().clear();
                        }
                        upload.getDatas().addAll(upload.getFaildDatas());
                    }
                    OprationLauncher.startUploadTask(currentUser, upload, getApplicationContext());
                } else
                {
                    // As for circles, when no upload is stored the stored recipe release is
                    // started again.
                    ReleaseRecipe releaseRecipe = ReleaseRecipeDao.findByTaskId(taskId, getApplicationContext());
                    OprationLauncher.startRecipeRelease(releaseRecipe, getApplicationContext());
                }
            } else if (v.getId() == R.id.btn_re_edit)
            {
                User currentUser = UserDao.getCurrentUser(getApplicationContext());
                Upload upload = UploadDao.findByTaskId(taskId, getApplicationContext());
                if (upload != null)
                {
                    // Both branches open the recipe editor with the stored recipe and request code
                    // 102, so the upload lookup does not change the outcome.
                    ReleaseRecipeActivity.start(this, currentUser,
                            ReleaseRecipeDao.findByTaskId(taskId, getApplicationContext()), 102);
                } else
                {
                    ReleaseRecipeActivity.start(this, currentUser,
                            ReleaseRecipeDao.findByTaskId(taskId, getApplicationContext()), 102);
                }
            } else if (v.getId() == R.id.btn_cancel)
            {
                ReleaseRecipe releaseRecipe = ReleaseRecipeDao.findByTaskId(taskId, getApplicationContext());
                // Cancel for a recipe sends task code 1011 only when an upload is stored, whatever
                // its work value.
                if (UploadDao.findByTaskId(taskId, getApplicationContext()) != null)
                {
                    OprationLauncher.startRecipeTask(1011, releaseRecipe, getApplicationContext());
                }
            }
        }
        // Reached after every button in every branch, so the dialog closes once any button is
        // pressed.
        finish();
    }

    /**
     * Returning false for the back key without the Activity's handler leaves the press untracked,
     * so only a button closes the dialog.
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
