/*
 * Wraps one AccessibilityNodeInfo as a UiObject; unwrap returns that same node instance.
 */
package com.pridavo.automator;

import android.view.accessibility.AccessibilityNodeInfo;

public class UiObject {
    private final AccessibilityNodeInfo node;

    public UiObject(AccessibilityNodeInfo node) {
        this.node = node;
    }

    public AccessibilityNodeInfo unwrap() {
        return node;
    }
}
