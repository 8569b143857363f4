package tordador.cow.code.ee.sandscan;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.EcdbServer;
import server.OctopartServer;

/**
 * The README's start, not a test: launches the app from its launcher entry as Android would, with
 * the stand-in servers on this machine, and prints what its screens show.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		OctopartServer octopart = new OctopartServer();
		EcdbServer ecdb = new EcdbServer(Map.of("demo", "demo"));
		Screens.settings().edit().putString("octopart_url", octopart.url).putString("ecdb_url", ecdb.url).commit();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity main = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		System.out.println("Main screen: " + Screens.texts(main));
		OctopartViewer viewer = OctopartTest.search((SandScanActivity) main, "LM358");
		System.out.println("Octopart search for LM358: " + Screens.texts(viewer));
		octopart.stop();
		ecdb.stop();
	}
}
