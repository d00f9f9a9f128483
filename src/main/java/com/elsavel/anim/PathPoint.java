/*
 * A plain mutable holder for one point's X and Y coordinates.
 */
package com.elsavel.anim;

public class PathPoint {
    public float mX;
    public float mY;
}
