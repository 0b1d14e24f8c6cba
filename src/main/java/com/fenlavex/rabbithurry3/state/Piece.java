/*
 * Holds one board piece's position, size and type, plus two timers: an unstable-delay countdown
 * and a tick counter that cycles through steps. Vertical position is kept in virtual units, ten
 * per row, and rows are found by dividing by ten. saveState and loadState pair up through the same
 * named preferences file. Only x, virtual y, type and delay are stored, so width, height, cycle,
 * period and tick keep their constructor values. Loading removes each key it reads, so a saved
 * state is restored once.
 */
package com.fenlavex.rabbithurry3.state;

import android.content.Context;
import android.content.SharedPreferences;

public final class Piece
{
    private int mX;
    private int mVirtualY;
    private int mWidth;
    private int mHeight;
    private int mType;
    // The number of steps in one cycle
    private int mCycleCount;
    // Number of ticks each step lasts
    private int mPeriod;
    private int mUnstableBoardDelay;
    // The ticks that the piece has gone through (0..mPeriod * mCycleCount - 1)
    private int mTick;
    
    public Piece( int x, int row, int type, int cycleCount, int period )
    {
        mX     = x;
        // Virtual y is the row times ten, so row 3 gives 30 and getRow gives 3 back.
        mVirtualY = row * 10;
        mWidth     = 100;
        mHeight    = 20;
        mType = type;
        mCycleCount      = cycleCount;
        mPeriod          = period;
        mUnstableBoardDelay   = 10;
        mTick = 0;
    }
    
    public final int getVirtualY()
    {
        return mVirtualY;
    }
    
    public final void moveVirtualY( int amount )
    {
        mVirtualY += amount;
    }
    
    // 保存一个 Piece 信息
    public final void saveState( Context context, String prefsName )
    {
        SharedPreferences.Editor editor = context.getSharedPreferences( prefsName, Context.MODE_PRIVATE ).edit();

        editor.putInt( "mX", mX );
        editor.putInt( "mVirtualY", mVirtualY );
        editor.putInt( "mType", mType );
        editor.putInt( "mUnstableBoardDelay", mUnstableBoardDelay );

        editor.commit();
    }
    
    public final int getX()
    {
        return mX;
    }
    
    public final void loadState( Context context, String prefsName )
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences( prefsName, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = sharedPreferences.edit();

        if ( sharedPreferences.contains( "mX" ) )
        {
            // Each key is read only if present and then removed, so a second load with no new save
            // leaves the fields as they are.
            mX = sharedPreferences.getInt( "mX", 0 );
            editor.remove( "mX" );
        }
        if ( sharedPreferences.contains( "mVirtualY" ) )
        {
            mVirtualY = sharedPreferences.getInt( "mVirtualY", 0 );
            editor.remove( "mVirtualY" );
        }
        if ( sharedPreferences.contains( "mType" ) )
        {
            mType = sharedPreferences.getInt( "mType", 0 );
            editor.remove( "mType" );
        }
        if ( sharedPreferences.contains( "mUnstableBoardDelay" ) )
        {
            mUnstableBoardDelay = sharedPreferences.getInt( "mUnstableBoardDelay", 0 );
            editor.remove( "mUnstableBoardDelay" );
        }

        editor.commit();
    }
    
    public final int getRight()
    {
        return mX + mWidth;
    }
    
    public final int getRow()
    {
        return mVirtualY / 10;
    }

    public final int getBottomRow()
    {
        // Adds the height to the row, so virtual y 30 gives 3 + 20 = 23.
        return(mVirtualY / 10) + mHeight;
    }

    public final int getType()
    {
        return mType;
    }
    
    public final boolean tickUnstableDelay()
    {
        // Decrements before comparing, so from a start of 10 it returns true on the tenth call.
        // After that the count goes negative and it returns false.
        return --mUnstableBoardDelay == 0;
    }
    public final boolean isUnstableDelayArmed()
    {
        // True as soon as the countdown has left its starting value of 10.
        return mUnstableBoardDelay != 10;
    }
    
    public final int nextStep()
    {
        // The finally block runs after the return value is computed, so the caller gets the step
        // for the tick before the increment. With period 2 and cycle count 3, calls return 0, 0,
        // 1, 1, 2, 2 and then wrap back to 0.
        try
        {
            return mTick / mPeriod;
        }
        finally
        {
            ++mTick;
            if ( mTick == mCycleCount * mPeriod )
            {
                mTick = 0;
            }
        }
    }
}
