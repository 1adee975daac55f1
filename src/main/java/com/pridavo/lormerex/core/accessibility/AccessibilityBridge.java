/*
 * Reaches the connected accessibility service and wraps the active window's root node as a
 * UiObject.
 */
package com.pridavo.lormerex.core.accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

import com.pridavo.automator.UiObject;
import com.pridavo.view.accessibility.AccessibilityService;

public class AccessibilityBridge {
    public AccessibilityService getService() {
        return AccessibilityService.getInstance();
    }

    /**
     * Null when no service is connected or the service has no active window root.
     */
    public UiObject getRootInActiveWindow() {
        AccessibilityService service = getService();
        AccessibilityNodeInfo root = service == null ? null : service.getRootInActiveWindow();
        return root == null ? null : new UiObject(root);
    }
}
