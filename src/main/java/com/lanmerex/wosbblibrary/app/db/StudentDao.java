/*
 * Selects a user's current student from the per-user role index in AppPrefs, resetting that index
 * to 0 when it does not fit the student list.
 */
package com.lanmerex.wosbblibrary.app.db;

import android.content.Context;

import com.lanmerex.wosbblibrary.app.beans.Student;
import com.lanmerex.wosbblibrary.app.beans.User;

import java.util.List;

public class StudentDao extends UserDao{
    /**
     * A stored -1, the default when nothing was selected, returns the first student and saves 0. A
     * null user, a null context or an empty list gives null.
     */
    public static Student getCurrentStudent(Context context, User user) {
        if (user == null || context == null) return null;
        int index = AppPrefs.getInstance(context).getSelectedRoleIndex(user);
        List<Student> students = user.getStudentList();
        if (students != null && !students.isEmpty()) {
            if (students.size() > index && index >= 0) {
            } else {
                index = 0;
                AppPrefs.getInstance(context).setSelectedRoleIndex(user,0);
            }
            return students.get(index);
        }
        return null;
    }

    /**
     * An out-of-range caller index returns the first student and saves 0.
     */
    public static Student getStudent(Context context, User user, int index) {
        if (user == null || context == null) return null;
        List<Student> students = user.getStudentList();
        if (students != null && !students.isEmpty()) {
            if (students.size() > index && index >= 0) {
            } else {
                index = 0;
                AppPrefs.getInstance(context).setSelectedRoleIndex(user,0);
            }
            return students.get(index);
        }
        return null;
    }
}
