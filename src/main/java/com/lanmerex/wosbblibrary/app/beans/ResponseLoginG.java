/*
 * Holds what a guardian login returns: the user, the guardian record and the guardian's students,
 * with plain accessors.
 */
package com.lanmerex.wosbblibrary.app.beans;

import java.util.List;

/**
 * Login content of a guardian (userType 3).
 */
public class ResponseLoginG {
    private User user;
    private Guardian guardian;
    private List<Student> students;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Guardian getGuardian() {
        return guardian;
    }

    public void setGuardian(Guardian guardian) {
        this.guardian = guardian;
    }

    public List<Student> getStudents() {
        return students;
    }

    public void setStudents(List<Student> students) {
        this.students = students;
    }

    /**
     * True when the content holds the user.
     */
    public boolean isDatasRight() {
        // Only user is checked, so guardian and students may still be null when this returns true.
        return user != null;
    }
}
