/*
 * Writes the vibrate switch's checked state into the settings activity's preferences under the
 * vibrate key, and commits it synchronously on every change. Both branches store the same value as
 * isChecked.
 */
package com.fenlavex.rabbithurry3;

import android.widget.CompoundButton;

// When VIBRATE gets toggled
final class VibrateToggleListener implements CompoundButton.OnCheckedChangeListener 
{
    final SettingsActivity activity;
    
    VibrateToggleListener( SettingsActivity activity )
    {
        this.activity = activity;
    }
    
    @Override
    public final void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
    {
        if ( isChecked )
        {
            activity.settings.edit().putBoolean( "com.fenlavex.rabbithurry.vibrate", true ).commit();
        }
        else
        {
            activity.settings.edit().putBoolean( "com.fenlavex.rabbithurry.vibrate", false ).commit();
        }
    }
}
