/*
 * Carries one recognized text region with its confidence, bounds and rotation.
 */
package org.lormerex.autojspro.ocr.v2

import android.graphics.Rect

import androidx.annotation.Keep

@Keep
data class OcrResult(
    val confidence: Float,
    val words: String,
    val bounds: Rect,
    val rotation: Int,
    val rotationConfidence: Float,
) : Comparable<OcrResult> {

    /**
     * Orders by top edge, then left edge; tops 10 and 40 give -30.
     */
    override fun compareTo(other: OcrResult): Int {
        if (bounds.top != other.bounds.top)
            return bounds.top - other.bounds.top
        return bounds.left - other.bounds.left
    }

    companion object

}
