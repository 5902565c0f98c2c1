/*
 * Stand-in for the consent SDK's UI helper (the SDK is not rebuilt here).
 */
package com.lansano.otpublishers.headless.UI.Helper;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lansano.otpublishers.headless.Internal.Event.EventHandler;
import com.lansano.otpublishers.headless.Internal.Event.UserEvent;
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration;
import com.lansano.otpublishers.headless.UI.UIProperty.ButtonProperty;
import com.lansano.otpublishers.headless.UI.UIProperty.TextStyle;

/** Inflates and styles the consent views and hands their user events on. */
public class UiHelper {

    public View getOTView(Context context, LayoutInflater inflater, ViewGroup container, int layout) {
        return inflater.inflate(layout, container, false);
    }

    public void sendUserEvent(UserEvent event, EventHandler eventHandler) {
        if (eventHandler != null)
            eventHandler.handle(event);
    }

    public void applyText(Context context, TextView textView, String text) {
        textView.setText(text == null ? "" : Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
    }

    public void applyBackgroundColor(TextView textView, String color) {
        if (color != null && !color.isEmpty())
            textView.setBackgroundColor(Color.parseColor(color));
    }

    public void applyTextStyle(TextView textView, TextStyle textStyle, OTConfiguration configuration) {
        if ("bold".equalsIgnoreCase(textStyle.fontWeight))
            textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
    }

    public void applyButtonTextStyle(Button button, TextStyle textStyle, OTConfiguration configuration) {
        applyTextStyle(button, textStyle, configuration);
    }

    /** A filled background with a border, rounded by borderRadius (dp). */
    public void applyButtonStyle(Context context, Button button, ButtonProperty property, String backgroundColor, String borderColor) {
        GradientDrawable background = new GradientDrawable();
        if (backgroundColor != null && !backgroundColor.isEmpty())
            background.setColor(Color.parseColor(backgroundColor));
        if (borderColor != null && !borderColor.isEmpty())
            background.setStroke(2, Color.parseColor(borderColor));
        if (property.borderRadius != null && !property.borderRadius.isEmpty())
            background.setCornerRadius(Float.parseFloat(property.borderRadius) * context.getResources().getDisplayMetrics().density);
        button.setBackground(background);
    }

    /** The sheet opens expanded. */
    public void setupBottomSheet(Activity activity, BottomSheetDialog dialog) {
        if (dialog != null)
            dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    public void setupButtonGroup(LinearLayout buttonGroup, Context context) {
        buttonGroup.setElevation(6 * context.getResources().getDisplayMetrics().density);
    }

    public static void applyLinkText(Context context, TextView textView, String text) {
        textView.setText(text);
        textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    public static void applyTintColor(ImageView imageView, String color) {
        imageView.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN);
    }

    public static int getScreenDimension(Activity activity, boolean height) {
        return height ? activity.getResources().getDisplayMetrics().heightPixels : activity.getResources().getDisplayMetrics().widthPixels;
    }

    /** 1 in night mode, else 0. */
    public static int getThemeMode(Context context, OTConfiguration configuration) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES ? 1 : 0;
    }

    public static void hideDivider(View divider) {
        divider.setVisibility(View.GONE);
    }
}
