/*
 * Exercises GAxis.computeTicks on x, y and plain axes: neatness 1 widens the range out to major
 * ticks, neatness 0 and 2 return the range unchanged, a log style replaces a non-positive minimum,
 * and degenerate or infinite inputs still give finite ends.
 */
package sv.graph;

import static org.junit.Assert.*;

import org.junit.Test;

public class GAxisTest {

    /**
     * Fails if either end of the returned range is NaN or infinite.
     */
    private static void assertFinite(float[] r) {
        assertFalse(Float.isNaN(r[0]) || Float.isInfinite(r[0]) || Float.isNaN(r[1]) || Float.isInfinite(r[1]));
    }

    @Test
    public void neatRangeIsWidenedToMajorTicks() {
        GAxis a = new GXAxis();
        // 0.3 to 7.3 widens to 0 to 8; lastTick times granularity gives the top tick value, 8.
        float[] r = a.computeTicks(0.3f, 7.3f, 500, 1, 0);
        assertArrayEquals(new float[]{0, 8}, r, 0f);
        assertEquals(0, a.firstTick);
        assertEquals(8, a.lastTick * a.granularity, 1e-9);
        assertArrayEquals(new float[]{0.3f, 7.3f}, a.computeTicks(0.3f, 7.3f, 500, 0, 0), 0f);
    }

    @Test
    public void zeroLengthAndEmptyRangeGiveFiniteTicks() {
        GAxis a = new GAxis();
        // A zero-width range with zero length must still come back with max above min and a
        // positive tick spacing.
        float[] r = a.computeTicks(5, 5, 0, 1, 0);
        assertFinite(r);
        assertTrue(r[1] > r[0]);
        assertTrue(a.granularity > 0 && a.lastTick > a.firstTick);
        assertFinite(a.computeTicks(Float.POSITIVE_INFINITY, Float.NEGATIVE_INFINITY, 0, 1, 0));
    }

    @Test
    public void neatness2KeepsTheRange() {
        GAxis a = new GYAxis();
        assertArrayEquals(new float[]{12.5f, 87.25f}, a.computeTicks(12.5f, 87.25f, 300, 2, 0), 0f);
        assertArrayEquals(new float[]{5, 5}, a.computeTicks(5, 5, 300, 2, 0), 0f);
    }

    @Test
    public void logAxisUsesPositiveMinimum() {
        GAxis a = new GYAxis();
        a.setScaleStyle(4);
        // On the log axis the minimum of -1 cannot be used, so the range becomes 0.01 to 1000,
        // decades -2 to 3.
        float[] r = a.computeTicks(-1, 1000, 400, 1, 0.02f);
        assertArrayEquals(new float[]{0.01f, 1000}, r, 1e-6f);
        assertEquals(-2, a.getDmin(), 0);
        assertEquals(3, a.getDmax(), 0);
        assertEquals("-2", a.getLogExponent(a.firstTick));
        assertFinite(a.computeTicks(0, 0, 0, 1, Float.POSITIVE_INFINITY));
    }
}
