/*
 * Checks the static Ivory_Java bindings against the recording IvoryCore: system-event listeners
 * and their shared native bridge, the Emit overloads, the analytics helpers, the CRC32 enum codes,
 * JSON conversion and consent lookups. GameTest empties the listener map of the event binding
 * before each test, so listeners added here do not carry over.
 */
package com.torverel.ivorysdk.core;

import android.os.Bundle;

import com.quavera.skateparty3lite.GameTest;
import com.torverel.nativecore.IvoryCore;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class Ivory_JavaTest extends GameTest {

    private final Ivory_Java.EventsBinding events = Ivory_Java.Instance.Events;

    @Test
    public void systemEventListenersFanOutAndTheBridgeGoesWithTheLastOne() {
        List<String> heard = new ArrayList<>();
        Ivory_Java.SystemEventListener first = (name, value) -> heard.add("first " + value);
        Ivory_Java.SystemEventListener second = (name, value) -> heard.add("second " + value);
        events.AddSystemEventListener("sys_test", first);
        events.AddSystemEventListener("sys_test", second);
        // Two Java listeners on one event share a single bridge registered with IvoryCore, and
        // Emit calls them in the order they were added.
        assertEquals("one bridge for the event", 1, IvoryCore.removableListenerCount("sys_test"));

        events.Emit("sys_test", "a");
        assertTrue(events.RemoveSystemEventListener("sys_test", first));
        // Removal answers true only when that listener is registered for that event name; a second
        // removal, or one under another name, answers false.
        assertFalse(events.RemoveSystemEventListener("sys_test", first));
        assertFalse(events.RemoveSystemEventListener("sys_other", second));
        // SystemEmit reaches the same listeners as Emit.
        events.SystemEmit("sys_test", "b");
        assertEquals(Arrays.asList("first a", "second a", "second b"), heard);

        events.RemoveSystemEventListener("sys_test", second);
        events.Emit("sys_test", "c");
        // With no Java listener left, the emission of "c" is heard by no one and afterwards no
        // bridge remains for the event; a listener added later is still served, as "first d"
        // shows.
        assertEquals(0, IvoryCore.removableListenerCount("sys_test"));
        events.AddSystemEventListener("sys_test", first);
        events.Emit("sys_test", "d");
        assertEquals(Arrays.asList("first a", "second a", "second b", "first d"), heard);

        // the last listener goes and a new one comes before the next emission: the live bridge serves it
        events.RemoveSystemEventListener("sys_test", first);
        events.AddSystemEventListener("sys_test", second);
        events.Emit("sys_test", "e");
        assertEquals(Arrays.asList("first a", "second a", "second b", "first d", "second e"), heard);
        // The count stays 1, so the quick remove and add neither dropped nor doubled the live
        // bridge.
        assertEquals(1, IvoryCore.removableListenerCount("sys_test"));
    }

    @Test
    public void aListenerMayRemoveItselfWhileTheEventIsDispatched() {
        List<String> heard = new ArrayList<>();
        // A one-element array lets the lambda refer to itself, because a lambda cannot read the
        // local variable its own initializer is assigning.
        Ivory_Java.SystemEventListener[] once = new Ivory_Java.SystemEventListener[1];
        once[0] = (name, value) -> {
            heard.add("once " + value);
            events.RemoveSystemEventListener(name, once[0]);
        };
        events.AddSystemEventListener("sys_once", once[0]);
        events.AddSystemEventListener("sys_once", (name, value) -> heard.add("always " + value));
        events.Emit("sys_once", "a");
        events.Emit("sys_once", "b");
        // Removing itself during "a" neither skips the other listener for that emission nor keeps
        // the listener for "b".
        assertEquals(Arrays.asList("once a", "always a", "always b"), heard);
    }

    @Test
    public void emitOverloadsFillTheirDefaults() {
        List<String> completions = new ArrayList<>();
        events.Emit("sys_a");
        events.Emit("sys_b", (Ivory_Java.OneTimeListener) (name, value) -> completions.add(name));
        events.Emit("sys_c", "v", (name, value) -> completions.add(name + "=" + value));
        // Emit without a value sends an empty string. Each one-time listener is called with the
        // event name, and with the value where one was given.
        assertEquals(Arrays.asList("Emit(sys_a, )", "Emit(sys_b, )", "Emit(sys_c, v)"), IvoryCore.calls("Emit"));
        assertEquals(Arrays.asList("sys_b", "sys_c=v"), completions);
    }

    @Test
    public void analyticsHelpers() {
        for (Ivory_Java.PurchaseStatus status : Ivory_Java.PurchaseStatus.values()) {
            Ivory_Java.AnalyticsHelper.SetPurchaseStatusUserProperty(status);
        }
        // The PurchaseStatus values, in declaration order, become the user property values free,
        // subscriber and iap.
        assertEquals(Arrays.asList("Analytics.SetUserProperty(purchase_status, free)", "Analytics.SetUserProperty(purchase_status, subscriber)",
                "Analytics.SetUserProperty(purchase_status, iap)"), IvoryCore.calls("Analytics.SetUserProperty"));

        Bundle level = new Bundle();
        level.putInt("level", 3);
        Bundle broken = new Bundle();
        // NaN cannot be written as JSON, and the event is still logged, only without parameters.
        broken.putDouble("ratio", Double.NaN);
        Ivory_Java.AnalyticsHelper.LogEvent("Firebase", "level_up", level);
        Ivory_Java.AnalyticsHelper.LogEvent("Firebase", "level_up", broken);
        Ivory_Java.AnalyticsHelper.LogEvent("level_end", level);
        Ivory_Java.AnalyticsHelper.LogEvent("level_end", broken);
        // The overload with a module name goes to AnalyticsHelper.LogEvent, and the overload
        // without one goes to Analytics.LogEvent.
        assertEquals(Arrays.asList("AnalyticsHelper.LogEvent(Firebase, level_up, {\"level\":3})",
                "AnalyticsHelper.LogEvent(Firebase, level_up)"), IvoryCore.calls("AnalyticsHelper.LogEvent"));
        assertEquals(Arrays.asList("Analytics.LogEvent(level_end, {\"level\":3})", "Analytics.LogEvent(level_end)"),
                IvoryCore.calls("Analytics.LogEvent"));
    }

    @Test
    public void crc32CodesDecodeBackAndUnknownCodesGiveNull() {
        for (Ivory_Java.Product_PurchaseState state : Ivory_Java.Product_PurchaseState.values()) {
            assertSame(state, Ivory_Java.Product_PurchaseState.GetEnum(state.GetCRC32Value()));
        }
        CRC32 crc32 = new CRC32();
        crc32.update("Subscription".getBytes());
        // A code is the CRC32 of the bytes of the enum name, as computed here for "Subscription",
        // and GetEnum maps each code back to the same constant.
        assertEquals(crc32.getValue(), Ivory_Java.Product_Type.Subscription.GetCRC32Value());
        assertSame(Ivory_Java.Product_Period_Unit.Month, Ivory_Java.Product_Period_Unit.GetEnum(Ivory_Java.Product_Period_Unit.Month.GetCRC32Value()));
        // A code that matches no constant gives null instead of an exception.
        assertNull(Ivory_Java.Product_FetchState.GetEnum(12345L));
    }

    @Test
    public void jsonHelpers() throws JSONException {
        assertEquals(2, Ivory_Java.StringToJSONArray("[1, 2]").length());
        // Each converter returns null for JSON of the other kind instead of throwing.
        assertNull(Ivory_Java.StringToJSONArray("{}"));
        assertEquals("maple", Ivory_Java.StringToJSONObject("{\"board\": \"maple\"}").getString("board"));
        assertNull(Ivory_Java.StringToJSONObject("[]"));

        Bundle bundle = JSONHelper.JsonStringToBundle("{\"count\": 3, \"ratio\": 0.5, \"name\": \"x\", \"on\": true, \"inner\": {\"a\": 1}, \"none\": null}", true);
        // Whole numbers become Long, decimals become double and nested objects become Bundle; null
        // members are left out of the bundle.
        assertEquals(3L, bundle.get("count"));
        assertEquals(0.5, bundle.getDouble("ratio"), 0);
        assertEquals("x", bundle.getString("name"));
        assertTrue(bundle.getBoolean("on"));
        assertEquals(1L, bundle.getBundle("inner").get("a"));
        assertFalse(bundle.containsKey("none"));
        // The second argument picks how malformed text is handled: true throws JSONException,
        // false gives an empty bundle.
        assertThrows(JSONException.class, () -> JSONHelper.JsonStringToBundle("{broken", true));
        assertTrue(JSONHelper.JsonStringToBundle("{broken", false).isEmpty());
    }

    @Test
    public void consentNativesDecodeByPosition() {
        IvoryCore.consents.put(Ivory_Java.ConsentCategory.Targeting, Ivory_Java.ConsentStatus.ConsentGiven);
        IvoryCore.consentUIType = Ivory_Java.ConsentUIType.GDPR;
        assertEquals(Ivory_Java.ConsentStatus.ConsentGiven, Ivory_Java.Instance.Consents.GetUserConsentStatus(Ivory_Java.ConsentCategory.Targeting));
        // A category with no status put in IvoryCore reads as NotSet.
        assertEquals(Ivory_Java.ConsentStatus.NotSet, Ivory_Java.Instance.Consents.GetUserConsentStatus(Ivory_Java.ConsentCategory.Performance));
        assertEquals(Ivory_Java.ConsentUIType.GDPR, Ivory_Java.Instance.Consents.GetConsentUIType());
    }
}
