/*
 * Stand-in for the consent SDK's event handler (the SDK is not rebuilt here).
 */
package com.lansano.otpublishers.headless.Internal.Event;

import com.lansano.otpublishers.headless.Public.OTEventListener;

import java.util.ArrayList;
import java.util.List;

/** Hands each user event of a consent view to the SDK's listeners as their callback, and keeps it. */
public class EventHandler {

    public final List<UserEvent> events = new ArrayList<>();
    private final List<OTEventListener> listeners;

    public EventHandler() {
        this(new ArrayList<>());
    }

    public EventHandler(List<OTEventListener> listeners) {
        this.listeners = listeners;
    }

    public void handle(UserEvent event) {
        events.add(event);
        for (OTEventListener listener : new ArrayList<>(listeners)) {
            switch (event.type) {
                case 6: listener.onHidePreferenceCenter(); break;
                case 7: listener.onPreferenceCenterPurposeConsentChanged(event.id, event.value); break;
                case 8: listener.onPreferenceCenterAcceptAll(); break;
                case 9: listener.onPreferenceCenterRejectAll(); break;
                case 10: listener.onPreferenceCenterConfirmChoices(); break;
                case 17: listener.allSDKViewsDismissed(event.description); break;
                default: break;
            }
        }
    }
}
