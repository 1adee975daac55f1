/*
 * Turns a UiObject into JSON by capturing a NodeInfo snapshot of its unwrapped node and
 * serializing that with the shared Gson instance.
 */
package com.pridavo.lormerex.core.accessibility;

import com.pridavo.automator.UiObject;
import com.pridavo.view.accessibility.NodeInfo;

import json.GsonHolder;

public final class UiObjectExtensionsKt {
   public static final String toJson(UiObject uiObject) {
      return GsonHolder.gson.toJson(NodeInfo.Companion.capture(uiObject.unwrap()));
   }
}
