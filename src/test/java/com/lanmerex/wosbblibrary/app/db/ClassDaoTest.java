/*
 * Checks how ClassDao picks a class from a user's class list and the index stored in AppPrefs. An
 * in-range index selects that class. An index past the end selects the first class and writes 0
 * back. getClass with an index out of range also gives the first class, indexOfClass gives 0 for
 * an unknown id, and an empty list gives null.
 */
package com.lanmerex.wosbblibrary.app.db;

import android.content.Context;

import com.lanmerex.wosbblibrary.app.beans.Class;
import com.lanmerex.wosbblibrary.app.beans.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ClassDaoTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a class that carries only an id, which is all these lookups compare.
     */
    private static Class clazz(String id) {
        Class c = new Class();
        c.setClassId(id);
        return c;
    }

    @Test
    public void indexOutsideTheClassesFallsBackToTheFirstAndIsStored() {
        User user = new User();
        user.setUserId("u1");
        user.setUserType(2);
        user.setClassList(Arrays.asList(clazz("c1"), clazz("c2")));
        AppPrefs prefs = AppPrefs.getInstance(context);
        prefs.setSelectedRoleIndex(user, 1);
        assertEquals("c2", ClassDao.getCurrentClass(context, user).getClassId());
        // With two classes, 2 is one past the last index. The first class is returned, and the
        // check below shows the stored index reset to 0.
        prefs.setSelectedRoleIndex(user, 2);
        assertEquals("c1", ClassDao.getCurrentClass(context, user).getClassId());
        assertEquals(0, prefs.getSelectedRoleIndex(user));
        assertEquals("c1", ClassDao.getClass(context, user, 5).getClassId());
        assertEquals(1, ClassDao.indexOfClass(user, "c2"));
        assertEquals(0, ClassDao.indexOfClass(user, "c9"));
        user.setClassList(new ArrayList<Class>());
        assertNull(ClassDao.getClass(context, user, 0));
    }
}
