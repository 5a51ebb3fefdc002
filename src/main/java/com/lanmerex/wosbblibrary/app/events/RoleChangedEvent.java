/*
 * Carries a chosen role index in a public, mutable field.
 */
package com.lanmerex.wosbblibrary.app.events;

public class RoleChangedEvent {

    public int roleIndex;

    public RoleChangedEvent(int roleIndex) {
        this.roleIndex = roleIndex;
    }
}
