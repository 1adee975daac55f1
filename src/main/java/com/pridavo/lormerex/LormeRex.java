/*
 * The app's Application. onCreate records it as the process-wide instance, and it owns the single
 * AccessibilityBridge that the app hands out.
 */
package com.pridavo.lormerex;

import android.app.Application;

import com.pridavo.lormerex.core.accessibility.AccessibilityBridge;

public class LormeRex extends Application {
    private static LormeRex instance;
    private final AccessibilityBridge accessibilityBridge = new AccessibilityBridge();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Null until onCreate has run.
     */
    public static LormeRex getInstance() {
        return instance;
    }

    public AccessibilityBridge getAccessibilityBridge() {
        return accessibilityBridge;
    }
}
