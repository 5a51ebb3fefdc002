/*
 * Persists the signed-in account in the user table through LiteOrm: identity fields, the user
 * type, and the classes, children, kindergartens, permissions and the employee or guardian record
 * attached to it. RoleHandler.getInstance reads userType to pick the display handler, and its
 * class picker reads classList, so these values decide which handler is built and which classes
 * are offered.
 */
package com.lanmerex.wosbblibrary.app.beans;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Table;

import java.util.List;

/**
 * The signed-in account; the lists and nested beans are stored as serialized columns.
 */
@Table("user")
public class User extends BaseModel {
    /**
     * Fixed serialization id; changing it makes earlier serialized copies unreadable.
     */
    private static final long serialVersionUID = 1L;

    @Column("userId")
    private String userId;
    @Column("userName")
    private String userName;//登录账号
    @Column("name")
    private String name;
    @Column("mobile")
    private String mobile;
    @Column("orgId")
    private String orgId;
    /**
     * Only 2 gets a handler from RoleHandler.getInstance; 3 and 4 get null there.
     */
    @Column("userType")
    private int userType;//2 教师, 3 家长, 4 园长
    /**
     * Class is the bean type of this package. It takes precedence over java.lang.Class because a
     * type in the same package shadows the implicit java.lang import.
     */
    @Column("classList")
    private List<Class> classList;
    /**
     * Each Student is Serializable, so this list can be stored as one column and passed along with
     * the user.
     */
    @Column("studentList")
    private List<Student> studentList;
    @Column("kindergartenList")
    private List<Kindergarten> kindergartenList;
    @Column("limitList")
    private List<Limit> limitList;
    @Column("employee")
    private Employee employee;
    @Column("guardian")
    private Guardian guardian;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public List<Class> getClassList() {
        return classList;
    }

    public void setClassList(List<Class> classList) {
        this.classList = classList;
    }

    public List<Student> getStudentList() {
        return studentList;
    }

    public void setStudentList(List<Student> studentList) {
        this.studentList = studentList;
    }

    public List<Kindergarten> getKindergartenList() {
        return kindergartenList;
    }

    public void setKindergartenList(List<Kindergarten> kindergartenList) {
        this.kindergartenList = kindergartenList;
    }

    public List<Limit> getLimitList() {
        return limitList;
    }

    public void setLimitList(List<Limit> limitList) {
        this.limitList = limitList;
    }

    public Employee getEmployee() {
        return employee;
    }

    public void setEmployee(Employee employee) {
        this.employee = employee;
    }

    public Guardian getGuardian() {
        return guardian;
    }

    public void setGuardian(Guardian guardian) {
        this.guardian = guardian;
    }
}
