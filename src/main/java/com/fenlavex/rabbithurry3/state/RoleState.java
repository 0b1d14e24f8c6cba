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
    private int mRoleSharp;
    // Current status, selects the animation frames
    private int mRoleStatus;

    // Number of ticks each frame is shown
    private int mPeriod;
    // Ticks since the last frame change
    private int mCounter = 0;
    
    public RoleState( int x, int row )
    {
        mX = x;
        // Stored as row * 10; getRow() divides by 10 again.
        mVirtualY = row * 10;
        mWidth = 32;
        mHeight = 48;
        
        mPeriod = 2;
        mRoleStatus = 0;
        mRoleSharp = 0;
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
        // One fixed file is used, so only one role's state is kept. mCounter and mPeriod are not
        // saved.
        SharedPreferences.Editor editor = context.getSharedPreferences( "ROLE", Context.MODE_PRIVATE ).edit();

        editor.putInt( "mX", mX );
        editor.putInt( "mVirtualY", mVirtualY );
        editor.putInt( "mRoleStatus", mRoleStatus );
        editor.putInt( "mRoleSharp", mRoleSharp );

        editor.commit();
    }


    public final int getRight()
    {
        return mX + mWidth;
    }


    /**
     * Takes virtual units, not a row, so pass row * 10.
     */
    public final void setVirtualY( int mVirtualY )
    {
        this.mVirtualY = mVirtualY;
    }


    public final void loadState( Context context )
    {
        // Each key found is read and then removed, so loading twice without a save leaves the
        // fields unchanged. A missing key keeps the current value.
        SharedPreferences sharedPreferences = context.getSharedPreferences( "ROLE", Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = sharedPreferences.edit();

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
            mRoleSharp = sharedPreferences.getInt( "mRoleSharp", 0 );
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
        // Height 48 is added in rows, so row 2 gives bottom row 50.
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

    public final int nextSharp()
    {
        // Status 0 shows frame 0 without touching mCounter. If the counter stood at 1, the next
        // moving call advances the frame at once.
        if (mRoleStatus == 0)
            {
                mRoleSharp = 0;
                return mRoleSharp;
            }
        else
            {
                // The frame advances once every mPeriod calls, which is every second call with the
                // default of 2.
                ++mCounter;
                if ( mCounter == mPeriod )
                {
                    mCounter = 0;
                    // Status 3 cycles frames 1-4, statuses 2 and 5 cycle frames 9-12, and any
                    // other status cycles frames 5-8. A frame outside the group, such as 0 after a
                    // stop, jumps to the group's first frame.
                    if (mRoleStatus == 3)
                    {
                        if ( mRoleSharp == 1 )
                            mRoleSharp = 2;
                        else if ( mRoleSharp == 2 )
                            mRoleSharp = 3;
                        else if( mRoleSharp == 3 )
                            mRoleSharp = 4;
                        else
                            mRoleSharp = 1;
                    }
                    else if( mRoleStatus == 5 || mRoleStatus == 2)
                    {
                        if ( mRoleSharp == 9 )
                            mRoleSharp = 10;
                        else if ( mRoleSharp == 10 )
                            mRoleSharp = 11;
                        else if( mRoleSharp == 11 )
                            mRoleSharp = 12;
                        else
                            mRoleSharp = 9;
                    }
                    else
                    {
                        if ( mRoleSharp == 5 )
                            mRoleSharp = 6;
                        else if ( mRoleSharp == 6 )
                            mRoleSharp = 7;
                        else if( mRoleSharp == 7 )
                            mRoleSharp = 8;
                        else
                            mRoleSharp = 5;
                    }
                }
                return mRoleSharp;
             }
    }


}
