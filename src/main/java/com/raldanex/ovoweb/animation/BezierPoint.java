package com.raldanex.ovoweb.animation;

/**
 * A point that can also carry two control points. The two-argument constructor leaves all controls
 * at 0.
 */
public class BezierPoint {

    /**
     * X
     */
    public float x;

    /**
     * Y
     */
    public float y;

    /**
     * Control X 1
     */
    protected float controlX1;

    /**
     * Control Y 1
     */
    protected float controlY1;

    /**
     * Control X 2
     */
    protected float controlX2;

    /**
     * Control Y 2
     */
    protected float controlY2;

    /**
     * Bezier point constructor.
     *
     * @param x X
     * @param y Y
     */
    public BezierPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Bezier point constructor.
     *
     * @param controlX1 Control X 1
     * @param controlY1 Control Y 1
     * @param controlX2 Control X 2
     * @param controlY2 Control Y 2
     * @param x         X
     * @param y         Y
     */
    public BezierPoint(
            float controlX1,
            float controlY1,
            float controlX2,
            float controlY2,
            float x,
            float y) {
        // The controls are the two handles of the cubic segment that ends at (x, y).
        this.controlX1 = controlX1;
        this.controlY1 = controlY1;
        this.controlX2 = controlX2;
        this.controlY2 = controlY2;
        this.x = x;
        this.y = y;
    }
}
