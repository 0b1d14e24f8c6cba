/*
 * Holds a mutable left and top position, with slack starting at zero and width at twenty.
 */
package com.fenlavex.rabbithurry3.state;

public final class Coord
{
    public int mLeft;
    public int mTop;
    public int mSlack;
    public int mWidth;
    
    public Coord( int left, int top )
    {
        mLeft = left;
        mTop  = top;
        mSlack = 0;
        mWidth = 20;
    }
}
