package com.raldanex.ovoweb.animation;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a two-entry path: the start point, then a cubic segment whose end point carries the
 * control points.
 */
public class PathPoints 
{
    /** Points */
    protected List<BezierPoint> points = new ArrayList<>();

    /**
     * Path points
     *
     * @param startX Starting X point.
     * @param startY Starting Y point.
     * @param endX   Ending X point.
     * @param endY   Ending Y point.
     */
    public PathPoints(float startX, float startY, float endX, float endY) 
    {
        points.add(new BezierPoint(startX, startY));
        // For start (0,0) and end (100,40), the controls are (150,20) and (50,90).
        points.add(new BezierPoint(Math.max(startX, endX) * 1.5f, (startY + endY) / 2,(startX + endX) / 2, Math.max(startY, endY) * 2.25f, endX, endY));
    }

    /**
     * Get points.
     *
     * @return Points.
     */
    public Object[] getPoints() 
    {
        // Entries are BezierPoint instances in insertion order, typed as Object.
        return this.points.toArray();
    }
}
