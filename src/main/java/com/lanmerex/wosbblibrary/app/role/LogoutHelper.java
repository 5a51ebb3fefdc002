package com.lanmerex.wosbblibrary.app.role;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.lanmerex.wosbblibrary.app.db.AppPrefs;
import com.lanmerex.wosbblibrary.app.ui.account.AccountSkipActivity;
import com.lanmerex.wosbblibrary.utils.ActivityStack;

/**
 * Description: 退出登录。Asks with a dialog, then clears the saved login and opens the target
 * screen in a fresh task. The first int says why the session ends (3: the account name changed,
 * so the saved account is cleared too); the second is the number of buttons (1: the dialog
 * cannot be cancelled).
 */
public class LogoutHelper extends BasePresenter {

    public LogoutHelper(Context context) {
        super(context);
    }

    public void showDialogByResId(int msgRes, int type, int buttons, Class<?> target) {
        showConfirmDialog(context.getString(msgRes), type, buttons, target);
    }

    /**
     * May be called from a worker thread with an application context: the dialog is then shown on
     * the main thread over the top screen.
     */
    public void showConfirmDialog(final String message, final int type, final int buttons, final Class<?> target) {
        // Posted even on the main thread, so the dialog appears only after the current message
        // ends.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // An application context cannot host a dialog, so the top activity is used
                // instead.
                Activity owner = context instanceof Activity ? (Activity) context
                        : ActivityStack.getInstance().getTopActivity();
                // With no screen to ask on, the logout happens at once rather than being dropped.
                if (owner == null) {
                    logout(type, target);
                    return;
                }
                // With one button, back and outside touches are ignored, so OK is the only way
                // out.
                AlertDialog.Builder builder = new AlertDialog.Builder(owner)
                        .setMessage(message)
                        .setCancelable(buttons > 1)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                logout(type, target);
                            }
                        });
                if (buttons > 1) {
                    // A null listener just closes the dialog and keeps the session.
                    builder.setNegativeButton(android.R.string.cancel, null);
                }
                builder.show();
            }
        });
    }

    private void logout(int type, Class<?> target) {
        AppPrefs prefs = AppPrefs.getInstance(context);
        if (type == 3) {
            // The user id is read before clearLogin runs, so it still names the account being
            // cleared.
            prefs.clearLogin(prefs.getUserId());
        } else {
            prefs.clearCredentials();
        }
        Intent intent = new Intent(context, target);
        // NEW_TASK is required when context is not an activity. CLEAR_TASK drops every screen of
        // the ended session.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Logs out without asking and shows the account screen, which then sends goToLoginAction. Only
     * the password goes: the user id stays until the next sign-in, because the caller's draft is
     * still looked up and cleaned in this user's database afterwards.
     */
    public static void skipToAccountLogin(Context context) {
        AppPrefs prefs = AppPrefs.getInstance(context);
        // User id and name are kept. Only the password is blanked.
        prefs.saveLogin(prefs.getUserId(), prefs.getUsername(), "", false);
        context.startActivity(new Intent(context, AccountSkipActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }
}
