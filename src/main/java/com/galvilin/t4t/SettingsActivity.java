/*
 * Shows the app's preference screen and keeps its summaries, and the running application, in step
 * with changes. Summaries of update frequency, sound volume and sound theme are refreshed on every
 * resume and again whenever their own key changes. Each summary is a label followed by the current
 * value in brackets. A shared-preference listener is registered in onCreate and removed in
 * onDestroy. It pushes each relevant change to the application: rescheduling updates, switching or
 * reconfiguring sounds, or toggling avatar updates. Buttons open help pages through AppNavigator
 * and a dialog for managing the follow list.
 */
package com.galvilin.t4t;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;

import com.galvilin.t4t.seekbarpreference.SeekBarPreference;

import java.util.ArrayList;
import java.util.Iterator;

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    @SuppressWarnings("unused")
    private static final String TAG = SettingsActivity.class.getSimpleName();
    private SharedPreferences preferences;
    
    ProgressDialog progressDialog = null;
    private FollowListDialog followListDialog = null;

    Handler handler = new SettingsMessageHandler(this);
    
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.registerOnSharedPreferenceChangeListener(this);

        addPreferencesFromResource(R.xml.preferences);
        setContentView(R.layout.settings);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onCreate.
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Open dialogs are dismissed on pause so they are not left attached to a window that may
        // be going away.
        if (progressDialog != null) {
        	progressDialog.dismiss();
        }
        if (followListDialog != null) {
            followListDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateFrequencySummary();
        updateVolumeSummary();
        updateThemeSummary();
    }

    private void updateFrequencySummary() {
        // Any exception is caught here and leaves the summary as it was, including a null from
        // findPreference or a missing string resource.
        try {
            ListPreference frequencyPreference =
                (ListPreference) findPreference("updateFreq");

            // A list preference with no stored value has no entry, so getEntry would give null and
            // toString would throw; choosing index 0 stores the first entry as the default.
            if (frequencyPreference.getValue() == null) {
            	frequencyPreference.setValueIndex(0);
            }
            
            CharSequence entry = frequencyPreference.getEntry();
            String entrystr = entry.toString();
            
            String label = this.getResources().getString(
            		R.string.settings_summary1);

    		// For a label L and a selected entry E, the summary reads "L [E]".
    		frequencyPreference.setSummary( label + " [" + entrystr + "]" );
        } catch (Resources.NotFoundException e) {
        } catch (Exception e) {
        	
        }
    }

    private void updateVolumeSummary() {
        try {
            SeekBarPreference volumePreference =
                (SeekBarPreference) findPreference("soundVolume");

            // The number comes from T4TApplication.getSoundVolume rather than from the
            // SeekBarPreference itself.
            int value = T4TApplication.getSoundVolume();
            
            String label = this.getResources().getString(
            		R.string.settings_summary4);

            volumePreference.setSummary( label + " [" + value + "]" );
        } catch (Resources.NotFoundException e) {
        } catch (Exception e) {
        	
        }
    }

    private void updateThemeSummary() {
        try {
            ListPreference themePreference =
                (ListPreference) findPreference("soundTheme");

            // Same default rule as the frequency list: with no stored value, the first theme is
            // selected so that getEntry is not null.
            if (themePreference.getValue() == null) {
            	themePreference.setValueIndex(0);
            }
            
            CharSequence entry = themePreference.getEntry();
            String entrystr = entry.toString();
            
            String label = this.getResources().getString(
            		R.string.settings_summary5);

            themePreference.setSummary( label + " [" + entrystr + "]" );
        } catch (Resources.NotFoundException e) {
        } catch (Exception e) {
        	
        }
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {

    	// The cast throws ClassCastException unless the app's Application class is T4TApplication.
    	T4TApplication application = (T4TApplication)this.getApplication();
    	
        // Keys not named below are ignored; a null key would make equals throw.
        if (key.equals("updateFreq")) {
            updateFrequencySummary();
            // The application reschedules its updates using the newly stored frequency.
            application.scheduleUpdates();
        } 
        else if (key.equals("soundsEnabled")) {
            // Turning sounds on reapplies the full sound settings, while turning them off only
            // disables the shared player.
            if(T4TApplication.isSoundsEnabled())
    		{
            	application.applySoundSettings();
    		}
            else
            {
            	T4TApplication.soundPlayer.setSoundEnabled(false);
            }
        } 
        else if (key.equals("soundVolume")) {
        	
        	this.updateVolumeSummary();
        	// The new volume goes straight to the shared sound player as well as into the summary.
        	int vol = T4TApplication.getSoundVolume();
        	T4TApplication.soundPlayer.setVolume(vol);
        } 
        else if (key.equals("soundTheme")) {
        	
        	this.updateThemeSummary();
        	
            // A theme change reaches the player only while sounds are on; otherwise it is just
            // stored and shown in the summary.
            if(T4TApplication.isSoundsEnabled())
    		{
            	application.applySoundSettings();
    		}
        }
        else if (key.equals("updateAvatarEverytime")) {
        	// The avatar updater is switched to whatever the stored flag now says, both on and
        	// off.
        	T4TApplication.avatarUpdater.setAvatarUpdateEnabled(
        			T4TApplication.isUpdateAvatarEveryTime());
        }
    }




    /**
     * Returns the strings in dbList that progList does not contain, in dbList order and keeping
     * duplicates. For example, progList [a, b] and dbList [b, c, c] give [c, c]. Each contains
     * call scans progList, so the cost grows with the product of the two sizes. A non-String
     * element in dbList throws ClassCastException.
     */
    final ArrayList difference(ArrayList progList, ArrayList dbList) {
        ArrayList result = new ArrayList();

        Iterator iterator = dbList.iterator();
        while (iterator.hasNext()) {
            String unhandled = (String)iterator.next();

            if (!progList.contains(unhandled)) {
                result.add(unhandled);
            }
        }

        return result;
    }




    public void helpScreenOnClick( View view )
    {
        // Each of the three page buttons opens a fixed address through AppNavigator.openUrl.
        String url = "http://app-site.example/en/help.html";

        AppNavigator.openUrl(this, url);
    }
    public void faqScreenOnClick( View view )
    {
        String url = "http://app-site.example/en/faq.html";

        AppNavigator.openUrl(this, url);
    	
    }
    public void aboutScreenOnClick( View view )
    {
        String url = "http://app-site.example/en/about010303.html";

        AppNavigator.openUrl(this, url);
    	
    }

    public void manageFollowListOnClick( View view ) 
    {
        // The previous dialog is dismissed before a new one replaces it in the field, which is the
        // one onPause dismisses.
        if ( followListDialog != null ) 
        {
        	followListDialog.dismiss();
        }
          
          followListDialog = new FollowListDialog(this, this);
          followListDialog.show();
    }
    
}
