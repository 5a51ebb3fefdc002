/*
 * Holds what a principal login returns: the user, the staff record and the principal's
 * kindergartens, with plain accessors.
 */
package com.lanmerex.wosbblibrary.app.beans;

import java.util.List;

/**
 * Login content of a principal (userType 4).
 */
public class ResponseLoginP {
    private User user;
    private Employee employee;
    private List<Kindergarten> kindergartens;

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

    public List<Kindergarten> getKindergartens() {
        return kindergartens;
    }

    public void setKindergartens(List<Kindergarten> kindergartens) {
        this.kindergartens = kindergartens;
    }

    /**
     * True when the content holds the user.
     */
    public boolean isDatasRight() {
        // Only user is checked, so employee and kindergartens may still be null when this returns
        // true.
        return user != null;
    }
}
