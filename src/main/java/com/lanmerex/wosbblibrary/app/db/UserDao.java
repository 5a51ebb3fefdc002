/*
 * Saves and loads User rows in the logged-in user's database, matching on user id, and derives a
 * person id from a user's type. ClassDao, KindergartenDao and StudentDao extend it.
 */
package com.lanmerex.wosbblibrary.app.db;

import android.content.Context;

import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.lanmerex.wosbblibrary.app.beans.Employee;
import com.lanmerex.wosbblibrary.app.beans.Guardian;
import com.lanmerex.wosbblibrary.app.beans.User;
import com.lanmerex.wosbblibrary.utils.Logger;

import java.util.List;

public class UserDao {
    /**
     * Returns -1 without saving when AppPrefs holds no user id, since there is no user database
     * then. Otherwise the existing row's id is copied onto user so save updates it, and the save
     * result is returned as int.
     */
    public static int saveOrUpdate(Context context, User user){
        LiteOrm liteOrm = DbManager.getUserDb(context);
        if (liteOrm==null) {
            return -1;
        }

        Logger.logWarn("saveOrUpdateUser->" + user.toString());
        //根据userId查找是否已经存在该用户
        QueryBuilder<User> qb = QueryBuilder.create(User.class)
                .whereEquals("userId", user.getUserId());
        List<User> list = liteOrm.query(qb);

        if (!list.isEmpty()) {
            user.setId(list.get(0).getId());
        }

        long id = liteOrm.save(user);
        Logger.logWarn("save user:"+id);
        return (int) id;
    }

    /**
     * Looks up the row whose userId equals the id in AppPrefs, and returns null when nobody is
     * logged in or no row matches.
     */
    public static User getCurrentUser(Context context) {
        LiteOrm liteOrm = DbManager.getUserDb(context);
        if (liteOrm != null) {
            QueryBuilder<User> qb = QueryBuilder.create(User.class)
                    .whereEquals("userId", AppPrefs.getInstance(context).getUserId());
            List<User> users = liteOrm.query(qb);
            if (!users.isEmpty()) {
                return users.get(0);
            }
        }

        return null;
    }

    /**
     * Type 3 reads the guardian's person id, and types 2 and 4 read the employee's. Any other
     * type, or a missing guardian or employee, gives "".
     */
    public static String getPersonId(User currentUser) {
        String personId = "";
        if (currentUser.getUserType() == 3) {
            Guardian gd = currentUser.getGuardian();
            if (gd != null) {
                personId = gd.getPersonId();
            }
        } else if (currentUser.getUserType() ==2) {
            Employee emp = currentUser.getEmployee();
            if (emp != null) {
                personId = emp.getPersonId();
            }
        } else if (currentUser.getUserType() ==4) {
            Employee emp = currentUser.getEmployee();
            if (emp != null) {
                personId = emp.getPersonId();
            }
        }

        return personId;
    }
}
