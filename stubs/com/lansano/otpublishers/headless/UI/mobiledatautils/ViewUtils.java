/*
 * Stand-in for the consent SDK's view helpers (the SDK is not rebuilt here).
 */
package com.lansano.otpublishers.headless.UI.mobiledatautils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

public final class ViewUtils {

    /** The consent views on screen, by tag. */
    public static final Map<String, Fragment> registeredFragments = new HashMap<>();

    private ViewUtils() {
    }

    /** Every consent UI feature is on. */
    public static boolean isFeatureEnabled(Context context, String feature) {
        return true;
    }

    public static void registerFragment(Fragment fragment, Activity activity, String tag) {
        registeredFragments.put(tag, fragment);
    }

    public static void setDividerColor(String color, View divider) {
        if (color != null && !color.isEmpty())
            divider.setBackgroundColor(Color.parseColor(color));
    }

    /** Logs the view tree, one view a line, indented by depth. */
    public static void logViewHierarchy(String tag, Context context, View view) {
        logView(tag, view, "");
    }

    private static void logView(String tag, View view, String indent) {
        Log.d(tag, indent + view.getClass().getSimpleName() + (view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId())));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                logView(tag, ((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
