/*
 * Holds what a teacher login returns: the user, the staff record and the teacher's classes, with
 * plain accessors.
 */
package com.lanmerex.wosbblibrary.app.beans;

import java.util.List;

/**
 * Login content of a teacher (userType 2).
 */
public class ResponseLoginT {
    private User user;
    private Employee employee;
    private List<Class> classes;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Employee getEmployee() {
        return employee;
    }

    public void setEmployee(Employee employee) {
        this.employee = employee;
    }

    public List<Class> getClasses() {
        return classes;
    }

    public void setClasses(List<Class> classes) {
        this.classes = classes;
    }

    /**
     * True when the content holds the user.
     */
    public boolean isDatasRight() {
        // Only user is checked, so employee and classes may still be null when this returns true.
        return user != null;
    }
}
