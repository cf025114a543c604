package com.rallevel.yzy;

import android.view.WindowManager;
import android.widget.PopupWindow;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowPopupWindow;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Robolectric's ShadowPopupWindow keeps only the latest popup window shown: this one keeps each one shown
 * since the runner's boot, with the class that showed it (e.g. PermissionPopWindow), in order; the runner
 * prints them and clicks the views of the one on top. Registered in robolectric.properties.
 */
@Implements(PopupWindow.class)
public class ShadowShownPopupWindow extends ShadowPopupWindow {
    public static final Map<PopupWindow, String> shown = new LinkedHashMap<>();

    @RealObject
    private PopupWindow popup;

    @Implementation
    @Override
    protected void invokePopup(WindowManager.LayoutParams p) {
        super.invokePopup(p);
        StackTraceElement[] stack = new Throwable().getStackTrace();
        int i = 0;
        while (!stack[i].getClassName().equals(PopupWindow.class.getName())) i++;
        while (stack[i].getClassName().equals(PopupWindow.class.getName())) i++; // the caller of show...()
        shown.remove(popup); // shown again: on top
        shown.put(popup, stack[i].getClassName().substring(stack[i].getClassName().lastIndexOf('.') + 1));
    }
}
