/*
 * Resolves a user's selected class from the role index AppPrefs keeps per user id and type, and
 * resets that stored index when it no longer fits the class list.
 */
package com.lanmerex.wosbblibrary.app.db;

import android.content.Context;

import com.lanmerex.wosbblibrary.app.beans.Class;
import com.lanmerex.wosbblibrary.app.beans.User;

import java.util.List;

public class ClassDao extends UserDao{
    /**
     * Returns the stored index, or 0 after saving 0 when the index falls outside the class list;
     * with 2 classes, a stored -1 or 2 gives 0. A null or empty class list returns the stored
     * value unchanged, possibly -1.
     */
    public static int getCurrentClassIndex(Context context, User user) {
        int index = AppPrefs.getInstance(context).getSelectedRoleIndex(user);
        List<Class> classes = user.getClassList();
        if (classes != null && !classes.isEmpty()) {
            if (classes.size() > index && index >= 0) {
            } else {
                index = 0;
                AppPrefs.getInstance(context).setSelectedRoleIndex(user,0);
            }
            return index;
        }

        return index;
    }

    public static Class getCurrentClass(Context context, User user) {
        if (user == null || context == null) return null;
        int index = AppPrefs.getInstance(context).getSelectedRoleIndex(user);
        List<Class> classes = user.getClassList();
        if (classes != null && !classes.isEmpty()) {
            if (classes.size() > index && index >= 0) {
            } else {
                index = 0;
                AppPrefs.getInstance(context).setSelectedRoleIndex(user,0);
            }
            return classes.get(index);
        }

        return null;
    }

    /**
     * An out-of-range index returns the first class and also saves 0 as the user's selection.
     */
    public static Class getClass(Context context, User user, int index) {
        if (user == null || context == null) return null;
        List<Class> classes = user.getClassList();
        if (classes != null && !classes.isEmpty()) {
            if (classes.size() > index && index >= 0) {
            } else {
                index = 0;
                AppPrefs.getInstance(context).setSelectedRoleIndex(user,0);
            }
            return classes.get(index);
        }

        return null;
    }

    /**
     * Returns the position of the first class whose id equals classId. No match and a null or
     * empty list both give 0, the same as the first class.
     */
    public static int indexOfClass(User currentUser, String classId) {
        List<Class> classes = currentUser.getClassList();
        if (classes == null || classes.isEmpty()) {
            return 0;
        }

        int index = -1;
        for (Class claz : classes) {
            index++;
            if (claz != null && classId.equals(claz.getClassId())) {
                return index;
            }
        }

        return 0;
    }
}
