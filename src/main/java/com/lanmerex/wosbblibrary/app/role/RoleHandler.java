/*
 * Declares what differs per user role as abstract methods: list items, identity and guardian
 * display, request parameters, org id, release drafts and identity ids. Two concrete steps are
 * shared: reading the FTP server parameters for the current org and showing a class picker.
 * getInstance builds a fresh handler on each call. getServerParams depends on the subclass's
 * getOrgId, so both must agree on which org is current.
 */
package com.lanmerex.wosbblibrary.app.role;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmerex.wosbblibrary.app.beans.Class;
import com.lanmerex.wosbblibrary.app.beans.Limit;
import com.lanmerex.wosbblibrary.app.beans.ReleaseCircle;
import com.lanmerex.wosbblibrary.app.beans.ServerParamas;
import com.lanmerex.wosbblibrary.app.beans.User;
import com.lanmerex.wosbblibrary.app.db.AppPrefs;
import com.lanmerex.wosbblibrary.app.db.ClassDao;
import com.lanmerex.wosbblibrary.app.listeners.IndexListener;
import com.lanmerex.wosbblibrary.app.ui.home.ClassSelectDialog;
import com.lanmerex.wosbblibrary.utils.ScreenUtils;

import java.util.Map;
import java.util.Set;

/**
 * Description: 角色相关的显示和数据, 每种用户类型一个实现。
 * This app's user is a teacher (userType 2, UserDisplayProvider); the other roles' apps bring
 * their own handler, so getInstance returns null for them.
 */
public abstract class RoleHandler extends BasePresenter {

    public RoleHandler(Context context) {
        super(context);
    }

    public static RoleHandler getInstance(Context context, User user) {
        if (user != null && user.getUserType() == 2) {
            return new UserDisplayProvider(context);
        }
        // Callers must check for null, because a null user or any type other than 2 ends here.
        return null;
    }

    public abstract int getItemCount(User user);

    public abstract String[] getItemNames(User user);

    public abstract void bindIdentityInfo(ImageView logoView, TextView nameView, TextView extraSnView,
                                          User user, int selectedPosition);

    public abstract void bindGuardianInfo(ImageView headImgView, TextView nameView, TextView telView,
                                          TextView connectTypeView, LinearLayout guardianLayout,
                                          RelativeLayout guardianManagerLayout, User user);

    public abstract Map<String, Object> buildUserParams(User user, int role);

    public abstract String getOrgId(User user);

    public abstract ReleaseCircle createReleaseCircle(User user, int roleIndex, int objType, int circleType);

    public abstract int getRoleCount(Context context);

    public abstract String getIdentityId(User user);

    public abstract Set<String> collectIdentityIds(User user);

    /**
     * Server parameters are stored under the current identity's org, so they are read the same way.
     */
    public ServerParamas getServerParams(User user) {
        return AppPrefs.getInstance(context).getServerParams(getOrgId(user));
    }

    /**
     * Lists the user's classes; the chosen position goes to the listener.
     */
    public void showClassPicker(Context context, final IndexListener listener, final User user) {
        // A one-element array lets the anonymous listener reach the dialog, which does not exist
        // yet while its constructor arguments are evaluated.
        final ClassSelectDialog[] dialog = new ClassSelectDialog[1];
        // The dialog is four fifths of the screen width; for example, 1080 * 4 / 5 = 864 pixels.
        dialog[0] = new ClassSelectDialog(context, ScreenUtils.getScreenSize(context)[0] * 4 / 5,
                new ClassSelectDialog.ClassSelectListener() {
                    @Override
                    public void onClassSelected(Class item, Limit limit) {
                        dialog[0].dismiss();
                        // The picked class is turned back into a position in the user's class list
                        // by its id, so the listener receives an index, not the bean.
                        listener.onIndexChanged(ClassDao.indexOfClass(user, item.getClassId()));
                    }
                });
        // The list is set after construction and before show, so the dialog opens with the classes
        // already filled in.
        dialog[0].updateClasses(user.getClassList());
        dialog[0].show();
    }
}
