/*
 * Supplies display and request data for a user whose selectable items are the classes in the
 * user's class list. Positions in that list set the item count and names, and ClassDao turns a
 * position into a Class, whose logo and name are bound to views or added to request parameters.
 * The current class from ClassDao supplies the org id and the class id of a new ReleaseCircle,
 * with the user's own org id as the fallback. The employee record supplies the head image, name,
 * mobile, identity id and the head-master check.
 */
package com.lanmerex.wosbblibrary.app.role;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmerex.wosbblibrary.app.beans.Class;
import com.lanmerex.wosbblibrary.app.beans.Employee;
import com.lanmerex.wosbblibrary.app.beans.ReleaseCircle;
import com.lanmerex.wosbblibrary.app.beans.User;
import com.lanmerex.wosbblibrary.app.db.ClassDao;
import com.lanmerex.wosbblibrary.app.upload.UploadHelper;
import com.lanmerex.wosbblibrary.utils.ImageLoader;
import com.lanmerex.wosbblibrary.utils.ScreenUtils;
import com.yixia.camera.util.StringUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class UserDisplayProvider extends RoleHandler {

    public UserDisplayProvider(Context context) {
        super(context);
    }

    @Override
    public int getItemCount(User user) {
        // A null user or class list counts as zero items, while getItemNames returns null for the
        // same case.
        return (user != null && user.getClassList() != null) ?
                user.getClassList().size() : 0;
    }

    @Override
    public String[] getItemNames(User user) {
        // Names follow class-list order; with a null user or list the result is null rather than
        // an empty array.
        if (user != null && user.getClassList() != null) {
            String[] names = new String[user.getClassList().size()];
            for (int i = 0; i < user.getClassList().size(); i++) {
                names[i] = user.getClassList().get(i).getName();
            }
            return names;
        }
        return null;
    }

    @Override
    public void bindIdentityInfo(
            ImageView logoView, TextView nameView, TextView extraSnView,
            User user, int selectedPosition) {
        // A position of -1, like a null user, returns before any view is touched, so the views
        // keep what they showed before.
        if (user == null || selectedPosition == -1) return;

        String logo = null;
        String name = null;
        String sn = null;

        // When no class is found for the position, logo and name stay null and the views are set
        // from those nulls.
        Class mclass = ClassDao.getClass(context, user, selectedPosition);

        if (mclass != null) {
            logo = mclass.getLogo();
            name = mclass.getName();
            // A class supplies no serial number, so the extra view is always given null.
            sn = null;
        }

        ScreenUtils.setTextSafely(nameView, name);
        ScreenUtils.setTextSafely(extraSnView, sn);
        ImageLoader.loadRound(context, logo, logoView);
    }

    @Override
    public void bindGuardianInfo(
            ImageView headImgView, TextView nameView, TextView telView, TextView connectTypeView,
            LinearLayout guardianLayout, RelativeLayout guardianManagerLayout, User user) {
        // The guardian layout is always hidden, even when the user has no employee record.
        guardianLayout.setVisibility(View.GONE);

        // Only the head image, name and mobile are bound; connectTypeView and
        // guardianManagerLayout are left unchanged, and with no employee nothing changes except
        // the hidden layout.
        Employee employee = user.getEmployee();

        if (employee != null) {
            ImageLoader.loadRound(context, employee.getHeadImg(), headImgView);
            ScreenUtils.setTextSafely(nameView, employee.getName());
            ScreenUtils.setTextSafely(telView, employee.getMobile());
        }
    }

    @Override
    public Map<String, Object> buildUserParams(User user, int role) {
        Employee employee = user.getEmployee();
        // The role argument is used as the class position, the same lookup that bindIdentityInfo
        // does with its selected position.
        Class mclass = ClassDao.getClass(context, user, role);

        Map<String, Object> params = new HashMap<>();
        params.put("userId", user.getUserId());
        params.put("orgId", employee.getOrgId());
        params.put("name", user.getName());
        params.put("type", user.getUserType());

        params.put("identityId", employee.getEmployeeId());
        params.put("personId", employee.getPersonId());
        params.put("userHeadImg", employee.getHeadImg());

        // When no class is found, roleId, roleName and roleImgUrl are left out of the map rather
        // than set to null.
        if (mclass != null) {
            params.put("roleId", mclass.getClassId());
            params.put("roleName", mclass.getName());
            params.put("roleImgUrl", mclass.getLogo());
        }

        // isHeadMaster is always present in the map, and it is false when no class was found.
        params.put("isHeadMaster", isHeadMaster(employee, mclass));
        return params;
    }

    @Override
    public String getOrgId(User user) {
        // The current class's org id takes priority; the user's own org id is used only when there
        // is no current class.
        Class mclass = ClassDao.getCurrentClass(context, user);
        if (mclass != null) {
            return mclass.getOrgId();
        }
        return user.getOrgId();
    }

    @Override
    public ReleaseCircle createReleaseCircle(User user, int roleIndex, int objType, int circleType) {
        String orgId = null;
        String classId = null;

        // Same fallback as getOrgId, except that a class id can only come from the current class.
        Class mclass = ClassDao.getCurrentClass(context, user);

        if (mclass != null) {
            orgId = mclass.getOrgId();
            classId = mclass.getClassId();
        } else {
            orgId = user.getOrgId();
        }

        ReleaseCircle releaseCircle = new ReleaseCircle();
        releaseCircle.setOrgId(orgId);
        // classId stays unset when there is no current class or its id is empty.
        if (!TextUtils.isEmpty(classId)) {
            releaseCircle.setClassId(classId);
        }
        releaseCircle.setRoleType(user.getUserType());
        releaseCircle.setCreaterUserId(user.getUserId());
        // One timestamp feeds both the create time and the task id, so the two match; for example,
        // objType 2 at time t gives buildTaskId(1005, 2, t).
        long current = System.currentTimeMillis();
        releaseCircle.setCreateTime(current);
        releaseCircle.setTaskId(UploadHelper.buildTaskId(1005, objType, current));
        releaseCircle.setCircleType(circleType);
        releaseCircle.setStatus(0);
        return releaseCircle;
    }

    @Override
    public int getRoleCount(Context context) {
        return 0;
    }

    @Override
    public String getIdentityId(User user) {
        Employee employee = user.getEmployee();
        // Returns an empty string rather than null when there is no employee or no employee id.
        return employee != null ? StringUtils.nullToEmpty(employee.getEmployeeId()) : "";
    }

    @Override
    public Set<String> collectIdentityIds(User user) {
        // A set, so repeated ids collapse; for example, an employee org id A with classes B, B and
        // a null entry yields {A, B}.
        Set<String> identityIds = new HashSet<>();

        Employee employee = user.getEmployee();
        if (employee != null) {
            String orgEmployeeId = StringUtils.nullToEmpty(employee.getOrgId());
            if (!TextUtils.isEmpty(orgEmployeeId)) {
                identityIds.add(orgEmployeeId);
            }
        }

        // A null class list, as getItemCount tolerates, adds no class ids.
        for (Class mclass : user.getClassList() != null ? user.getClassList() : Collections.<Class>emptyList()) {
            // Null entries are skipped, and so are classes whose id is null or empty.
            if (mclass == null) continue;
            String classId = StringUtils.nullToEmpty(mclass.getClassId());
            if (!TextUtils.isEmpty(classId)) {
                identityIds.add(classId);
            }
        }
        return identityIds;
    }

    /**
     * True only when both objects exist, both ids are non-empty and the employee id equals the
     * class teacher id; for example, E1 and E1 gives true, while E1 and E2, or an empty id, gives
     * false.
     */
    public boolean isHeadMaster(Employee employee, Class mclass) {
        return employee != null && mclass != null
                && !TextUtils.isEmpty(employee.getEmployeeId())
                && !TextUtils.isEmpty(mclass.getTeacherId())
                && employee.getEmployeeId().equals(mclass.getTeacherId());
    }
}
