/*
 * Checks the cubic curve evaluation at t = 0.5 against the cubic weights 1/8, 3/8, 3/8 and 1/8,
 * separately for x and y.
 */
package com.raldanex.ovoweb.publish;

import static org.junit.Assert.assertEquals;

import com.raldanex.ovoweb.animation.BezierEvaluator;
import com.raldanex.ovoweb.animation.BezierPoint;

import org.junit.Test;

/** The FAB's curve weighs both control points on each axis. */
public class BezierEvaluatorTest {
    @Test
    public void midpointWeighsTheControlPoints() {
        // The second point carries control1, control2 and end as three pairs, and the start is the
        // origin, so the expected x is (240 + 720 + 400) / 8 = 170.
        BezierPoint point = new BezierEvaluator().evaluateCubic(0.5f, new BezierPoint(0, 0),
                new BezierPoint(80, 160, 240, 320, 400, 800));
        // (start + 3 control1 + 3 control2 + end) / 8 at t = 0.5.
        assertEquals((3 * 80 + 3 * 240 + 400) / 8f, point.x, 0.01f);
        // The same weights on y give (480 + 960 + 800) / 8 = 280.
        assertEquals((3 * 160 + 3 * 320 + 800) / 8f, point.y, 0.01f);
    }
}
