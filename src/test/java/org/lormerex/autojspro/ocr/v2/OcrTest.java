/*
 * Tests three parts of the OCR code: the reading order of OcrResult, value equality for Config,
 * and the native predictor's lifecycle. at builds a 10 by 10 result labelled with its corner, so
 * results differ only in position.
 */
package org.lormerex.autojspro.ocr.v2;

import static org.junit.Assert.*;

import android.graphics.Rect;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OcrTest {
    private static OcrResult at(int left, int top) {
        return new OcrResult(1f, left + "," + top, new Rect(left, top, left + 10, top + 10), 0, 1f);
    }

    @Test
    public void sortsInReadingOrder() {
        // a has the smallest top and comes first; b and c share top 20 and sort left to right. The
        // order is a, b, c, even though a lies farthest right.
        OcrResult a = at(50, 0), b = at(0, 20), c = at(40, 20);
        List<OcrResult> list = new ArrayList<>(Arrays.asList(c, a, b));
        Collections.sort(list);
        assertEquals(Arrays.asList(a, b, c), list);
    }

    @Test
    public void configIsValue() {
        OCRPredictorNative.Config x = new OCRPredictorNative.Config(true, 4, null, "d", "r", "c");
        OCRPredictorNative.Config y = new OCRPredictorNative.Config(true, 4, null, "d", "r", "c");
        assertEquals(x, y);
        assertEquals(x.hashCode(), y.hashCode());
        assertNotEquals(x, new OCRPredictorNative.Config(true, 4, "LITE_POWER_HIGH", "d", "r", "c"));
        assertEquals("Config(useOpencl=true, cpuThreadNum=4, cpuPower=null, detModelFilename=d, recModelFilename=r, clsModelFilename=c)", x.toString());
    }

    @Test
    public void predictorInitsForwardsAndReleasesOnce() {
        OCRPredictorNative p = new OCRPredictorNative(new OCRPredictorNative.Config(false, 2, "LITE_POWER_HIGH", "d", "r", "c"));
        assertNotEquals(0L, p.nativePointer);
        assertEquals(0, p.forwardWithMat(p.nativePointer, 0L, 0, 0, 0, 0).length);
        // finalize releases the native handle and zeroes the pointer; the second call must pass
        // without throwing on the zero pointer.
        p.finalize();
        assertEquals(0L, p.nativePointer);
        p.finalize();
    }
}
