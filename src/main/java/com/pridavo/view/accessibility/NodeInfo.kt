package com.pridavo.view.accessibility

import android.graphics.Rect
import android.view.accessibility.AccessibilityNodeInfo

/**
 * A snapshot of an AccessibilityNodeInfo's identity, text, bounds and flags, taken by capture.
 * Text values become Strings and the screen bounds are copied into a new Rect, so later changes to
 * the node do not show. As a data class, two snapshots compare equal field by field.
 */
data class NodeInfo(
    val id: String?,
    val className: String?,
    val packageName: String?,
    val text: String?,
    val desc: String?,
    val bounds: Rect,
    val checkable: Boolean,
    val checked: Boolean,
    val clickable: Boolean,
    val enabled: Boolean,
    val focusable: Boolean,
    val selected: Boolean,
    val scrollable: Boolean,
    val childCount: Int
) {
    companion object {
        fun capture(node: AccessibilityNodeInfo) = NodeInfo(
            node.viewIdResourceName,
            node.className?.toString(),
            node.packageName?.toString(),
            node.text?.toString(),
            node.contentDescription?.toString(),
            Rect().also { node.getBoundsInScreen(it) },
            node.isCheckable,
            node.isChecked,
            node.isClickable,
            node.isEnabled,
            node.isFocusable,
            node.isSelected,
            node.isScrollable,
            node.childCount
        )
    }
}
