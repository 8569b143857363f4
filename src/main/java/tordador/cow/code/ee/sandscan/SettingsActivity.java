package tordador.cow.code.ee.sandscan;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen. It writes the "SandScansettings" file that every screen reads.
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getPreferenceManager().setSharedPreferencesName("SandScansettings");
		addPreferencesFromResource(R.xml.baseprefs);
	}
}
