/*
 * Writes the sound switch's checked state into the settings activity's preferences under the
 * sounds key, and commits it synchronously on every change. Both branches store the same value as
 * isChecked.
 */
package com.fenlavex.rabbithurry3;

import android.widget.CompoundButton;

// When SOUND gets toggled
final class SoundToggleListener implements CompoundButton.OnCheckedChangeListener 
{
    final SettingsActivity activity;
    
    SoundToggleListener( SettingsActivity activity )
    {
        this.activity = activity;
    }
    
    @Override
    public final void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
    {
        if ( isChecked )
        {
            activity.settings.edit().putBoolean( "com.fenlavex.rabbithurry.sounds", true ).commit();
        }
        else
        {
            activity.settings.edit().putBoolean( "com.fenlavex.rabbithurry.sounds", false ).commit();
        }
    }
}
