/*
 * Tracks the player role's position, size, status and animation frame. The status picks a frame
 * group: 0 holds frame 0, 3 cycles frames 1 to 4, 2 and 5 cycle 9 to 12, and any other status
 * cycles 5 to 8. The frame moves on once every mPeriod calls to nextFrame. State persists to the
 * ROLE preferences file, but width, height, period and counter are not saved.
 */
package com.fenlavex.rabbithurry3.state;

import android.content.Context;
import android.content.SharedPreferences;

public final class RoleState
{
    private int mX;
    private int mVirtualY; //row * 10
    private int mWidth;
    private int mHeight;

    // Current animation frame
    private int mRoleFrame;
    // Current status, selects the animation frames
    private int mRoleStatus;

    // Number of ticks each frame is shown
    private int mPeriod;
    // Ticks since the last frame change
    private int mCounter = 0;
    
    public RoleState( int x, int row )
    {
        mX = x;
        // Ten virtual units per row, so row 4 gives 40.
        mVirtualY = row * 10;
        mWidth = 32;
        mHeight = 48;
        
        mPeriod = 2;
        mRoleStatus = 0;
        mRoleFrame = 0;
    }


    public final int getX()
    {
        return mX;
    }


    public final void setX( int x )
    {
        mX = x;
    }


    public final void saveState( Context context )
    {
        SharedPreferences.Editor editor = context.getSharedPreferences( "ROLE", Context.MODE_PRIVATE ).edit();

        editor.putInt( "mX", mX );
        editor.putInt( "mVirtualY", mVirtualY );
        editor.putInt( "mRoleStatus", mRoleStatus );
        // The frame is stored under the key mRoleSharp, so loadState must read that same key.
        editor.putInt( "mRoleSharp", mRoleFrame );

        editor.commit();
    }


    public final int getRight()
    {
        return mX + mWidth;
    }


    /**
     * Takes virtual units, not a row, so a caller holding a row passes row * 10.
     */
    public final void setVirtualY( int mVirtualY )
    {
        this.mVirtualY = mVirtualY;
    }


    public final void loadState( Context context )
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences( "ROLE", Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Keys are read only if present and are removed after reading, so each save is restored
        // once. Missing keys leave the current fields unchanged.
        if ( sharedPreferences.contains( "mX" ) )
        {
            mX = sharedPreferences.getInt( "mX", 0 );
            editor.remove( "mX" );
        }
        if ( sharedPreferences.contains( "mVirtualY" ) )
        {
            mVirtualY = sharedPreferences.getInt( "mVirtualY", 0 );
            editor.remove( "mVirtualY" );
        }
        if ( sharedPreferences.contains( "mRoleStatus" ) )
        {
            mRoleStatus = sharedPreferences.getInt( "mRoleStatus", 0 );
            editor.remove( "mRoleStatus" );
        }
        if ( sharedPreferences.contains( "mRoleSharp" ) )
        {
            mRoleFrame = sharedPreferences.getInt( "mRoleSharp", 0 );
            editor.remove( "mRoleSharp" );
        }

        editor.commit();
    }


    public final int getRow()
    {
        return mVirtualY / 10;
    }


    public final void moveX( int amount )
    {
        mX += amount;
    }


    public final int getBottomRow()
    {
        // Adds the height to the row, so virtual y 40 gives 4 + 48 = 52.
        return mVirtualY / 10 + mHeight;
    }


    public final void moveVirtualY( int amount )
    {
        mVirtualY += amount;
    }


    public final int getRoleStatus()
    {
        return mRoleStatus;
    }


    public final void setRoleStatus( int type )
    {
        this.mRoleStatus = type;
    }

    public final int nextFrame()
    {
        // Status 0 resets the frame but leaves mCounter alone, so the counter carries its count
        // into the next moving status.
        if (mRoleStatus == 0)
            {
                mRoleFrame = 0;
                return mRoleFrame;
            }
        else
            {
                // With period 2 the frame moves on every second call, and mCounter stays in 0..1.
                ++mCounter;
                if ( mCounter == mPeriod )
                {
                    mCounter = 0;
                    // Any frame outside the chosen group, such as 0 after idling or a frame from
                    // another group, restarts at that group's first frame. For example, going from
                    // status 3 on frame 4 to status 2 gives frame 9.
                    if (mRoleStatus == 3)
                    {
                        if ( mRoleFrame == 1 )
                            mRoleFrame = 2;
                        else if ( mRoleFrame == 2 )
                            mRoleFrame = 3;
                        else if( mRoleFrame == 3 )
                            mRoleFrame = 4;
                        else
                            mRoleFrame = 1;
                    }
                    else if( mRoleStatus == 5 || mRoleStatus == 2)
                    {
                        if ( mRoleFrame == 9 )
                            mRoleFrame = 10;
                        else if ( mRoleFrame == 10 )
                            mRoleFrame = 11;
                        else if( mRoleFrame == 11 )
                            mRoleFrame = 12;
                        else
                            mRoleFrame = 9;
                    }
                    else
                    {
                        if ( mRoleFrame == 5 )
                            mRoleFrame = 6;
                        else if ( mRoleFrame == 6 )
                            mRoleFrame = 7;
                        else if( mRoleFrame == 7 )
                            mRoleFrame = 8;
                        else
                            mRoleFrame = 5;
                    }
                }
                // On calls where the counter has not reached the period, the previous frame is
                // returned unchanged.
                return mRoleFrame;
             }
    }


}
