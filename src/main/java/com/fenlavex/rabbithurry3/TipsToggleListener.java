/*
 * Writes the tips switch's checked state into the settings activity's preferences under the
 * showtips key, and commits it synchronously on every change. Both branches store the same value
 * as isChecked.
 */
package com.fenlavex.rabbithurry3;

import android.widget.CompoundButton;

// When Tips gets toggled
final class TipsToggleListener implements CompoundButton.OnCheckedChangeListener 
{
    final SettingsActivity activity;
    
    TipsToggleListener( SettingsActivity activity )
    {
        this.activity = activity;
    }
    
    @Override
    public final void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
    {
        if ( isChecked )
        {
            activity.settings.edit().putBoolean( "com.fenlavex.rabbithurry.showtips", true ).commit();
        }
        else
        {
            activity.settings.edit().putBoolean( "com.fenlavex.rabbithurry.showtips", false ).commit();
        }
    }
}
