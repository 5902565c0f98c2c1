/*
 * Stand-in for the consent SDK's user events (the SDK is not rebuilt here).
 */
package com.lansano.otpublishers.headless.Internal.Event;

/**
 * What the user did in a consent view: 6 closed the Preference Center, 7 changed a purpose's consent
 * (id, value), 8 accepted all, 9 rejected all, 10 confirmed the choices, 17 dismissed the views
 * (description says how).
 */
public class UserEvent {
    public final int type;
    public String description;
    public String id;
    public int value;

    public UserEvent(int type) {
        this.type = type;
    }
}
