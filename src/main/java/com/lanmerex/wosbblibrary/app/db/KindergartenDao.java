/*
 * Picks the user's selected kindergarten from the role index stored in AppPrefs, falling back to
 * the first entry and saving 0 when the index is out of range.
 */
package com.lanmerex.wosbblibrary.app.db;

import android.content.Context;

import com.lanmerex.wosbblibrary.app.beans.Kindergarten;
import com.lanmerex.wosbblibrary.app.beans.User;

import java.util.List;

public class KindergartenDao extends UserDao{
    /**
     * A null user or context, or a null or empty list, gives null; with 3 kindergartens and a
     * stored index of 5, it returns the first and saves 0.
     */
    public static Kindergarten getCurrentKindergarten(Context context, User user) {
        if (user == null || context == null) return null;
        int index = AppPrefs.getInstance(context).getSelectedRoleIndex(user);
        List<Kindergarten> kindergartenList = user.getKindergartenList();
        if (kindergartenList != null && !kindergartenList.isEmpty()) {
            if (kindergartenList.size() > index && index >= 0) {
            } else {
                index = 0;
                AppPrefs.getInstance(context).setSelectedRoleIndex(user,0);
            }
            return kindergartenList.get(index);
        }

        return null;
    }

    /**
     * The index comes from the caller, and an out-of-range value is handled the same way.
     */
    public static Kindergarten getKindergarten(Context context, User user, int index) {
        if (user == null || context == null) return null;
        List<Kindergarten> kindergartenList = user.getKindergartenList();
        if (kindergartenList != null && !kindergartenList.isEmpty()) {
            if (kindergartenList.size() > index && index >= 0) {
            } else {
                index = 0;
                AppPrefs.getInstance(context).setSelectedRoleIndex(user,0);
            }
            return kindergartenList.get(index);
        }

        return null;
    }
}
