/*
 * Computes a cubic Bezier curve between two BezierPoint values for an animator: the start value
 * supplies the first anchor, and the end value carries both control points and the second anchor.
 */
package com.raldanex.ovoweb.animation;

import android.animation.TypeEvaluator;

public class BezierEvaluator implements TypeEvaluator 
{
    /**
     * Cubic evaluate
     *
     * @param fraction    Fraction.
     * @param startPoints Start points.
     * @param endPoints   End points.
     *
     * @return Point.
     */
    public BezierPoint evaluateCubic(float fraction, BezierPoint startPoints, BezierPoint endPoints)
    {
        // Bernstein weights (1-t)^3, 3t(1-t)^2, 3t^2(1-t) and t^3; at t = 0.5 they are 0.125,
        // 0.375, 0.375 and 0.125, which sum to 1.
        float onePercent = 1f - fraction;
        float onePercent2 = onePercent * onePercent;
        float onePercent3 = onePercent2 * onePercent;

        float twoPercent = 1f - fraction;
        float twoPercent2 = twoPercent * twoPercent * fraction;
        float twoPercent3 = twoPercent2 * 3f;

        float threePercent = (1f - fraction) * 3f;
        float threePercent2 = threePercent * fraction * fraction;

        float fourPercent = fraction * fraction * fraction;

        return new BezierPoint(
                startPoints.x * onePercent3 + endPoints.controlX1 * twoPercent3 + endPoints.controlX2 * threePercent2 + endPoints.x * fourPercent,
                startPoints.y * onePercent3 + endPoints.controlY1 * twoPercent3 + endPoints.controlY2 * threePercent2 + endPoints.y * fourPercent
        );
    }

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue)
    {
        // Both values must be BezierPoint instances; anything else fails the cast with a
        // ClassCastException.
        BezierPoint startPoints = (BezierPoint) startValue;
        BezierPoint endPoints = (BezierPoint) endValue;
        return evaluateCubic(fraction, startPoints, endPoints);
    }
}
