/*
 * Checks that toJson turns an accessibility node into JSON holding its text, its screen bounds and
 * its state flags. A Robolectric accessibility service is connected and given the node as the root
 * of its active window. The node is then read back through the app's accessibility bridge, so the
 * path from service to UiObject is exercised as well.
 */
package com.pridavo.lormerex.core.accessibility;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pridavo.automator.UiObject;
import com.pridavo.lormerex.LormeRex;
import com.pridavo.view.accessibility.AccessibilityService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class UiObjectExtensionsTest {
    @Test
    public void toJsonHasTextBoundsAndStates() {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setText("OK");
        // The Rect arguments are left, top, right and bottom, so the JSON must show left 1 and
        // bottom 40.
        node.setBoundsInScreen(new Rect(1, 2, 30, 40));
        node.setCheckable(true);
        node.setChecked(true);
        node.setClickable(true);
        ServiceController<AccessibilityService> controller = Robolectric.buildService(AccessibilityService.class).create();
        controller.get().onServiceConnected();
        shadowOf(controller.get()).setRootInActiveWindow(node);
        UiObject root = LormeRex.getInstance().getAccessibilityBridge().getRootInActiveWindow();
        JsonObject json = JsonParser.parseString(UiObjectExtensionsKt.toJson(root)).getAsJsonObject();
        assertEquals("OK", json.get("text").getAsString());
        JsonObject bounds = json.getAsJsonObject("bounds");
        assertEquals(1, bounds.get("left").getAsInt());
        assertEquals(40, bounds.get("bottom").getAsInt());
        assertTrue(json.get("checked").getAsBoolean());
        assertTrue(json.get("clickable").getAsBoolean());
        // scrollable was never set, so it must be present and false; if the key were missing,
        // getAsBoolean would throw.
        assertFalse(json.get("scrollable").getAsBoolean());
        controller.destroy();
    }
}
