/*
 * Carries one boolean in a public field that stays mutable.
 */
package com.dallavan.baselib.event;

public class ToggleEvent {

    public boolean enabled;

    public ToggleEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
