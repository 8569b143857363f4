package tordador.cow.code.ee.sandscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.EcdbServer;
import server.OctopartServer;

/** Jobs 6 and 7: a part added to ecDB, and the parts kept there. */
@RunWith(RobolectricTestRunner.class)
public class EcdbTest {

	OctopartServer octopart;
	EcdbServer ecdb;
	SandScanActivity main;

	@Before
	public void start() throws Exception {
		octopart = new OctopartServer();
		ecdb = new EcdbServer(Map.of("alice", "s3cret"));
		Screens.settings().edit().putString("octopart_url", octopart.url).putString("ecdb_url", ecdb.url)
				.putString("username", "alice").putString("passwd", "s3cret").commit();
		main = Robolectric.buildActivity(SandScanActivity.class).setup().get();
	}

	@After
	public void stop() {
		octopart.stop();
		ecdb.stop();
	}

	@Test
	public void aPartFoundInOctopartIsAddedWithTheValuesEntered() {
		OctopartViewer viewer = OctopartTest.search(main, "LM358N");
		PartView details = OctopartTest.details(viewer, "LM358N");
		shadowOf(details).clickMenuItem(R.id.add_part_to_ecdb);
		Screens.giveResult(viewer, details);
		EcdbAddPart form = Screens.next(viewer, EcdbAddPart.class);

		assertEquals("Texas Instruments", Screens.text(form, R.id.ecdb_part_manuf));
		assertEquals("DIP", Screens.text(form, R.id.ecdb_part_package));
		assertEquals("8", Screens.text(form, R.id.ecdb_part_pins));
		((TextView) form.findViewById(R.id.ecdb_part_amount)).setText("5");
		((Spinner) form.findViewById(R.id.ecdb_catagory_combo_box)).setSelection(4);
		Screens.click(form, "More options");
		((TextView) form.findViewById(R.id.ecdb_part_dimm_h)).setText("3.5");
		((TextView) form.findViewById(R.id.ecdb_part_dimm_l)).setText("9.8");
		Screens.click(form, "Add to ecDB");
		Screens.giveResult(viewer, form);
		AddPartToECDB upload = Screens.next(viewer, AddPartToECDB.class);
		Screens.waitFor(upload::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
		Map<String, String> added = ecdb.parts.get("alice").get(0);
		assertEquals("LM358N", added.get("name"));
		assertEquals("5", added.get("quantity"));
		assertEquals("1", added.get("category"));
		assertEquals("No", added.get("smd"));
		assertEquals("3.5", added.get("height"));
		assertEquals("9.8", added.get("depth"));
		assertEquals("0.45", added.get("price"));
		assertEquals("Dual op amp, 8-pin DIP", added.get("comment"));
		assertEquals(octopart.url + "/img/LM358N-small.png", added.get("url1"));
	}

	@Test
	public void withoutALoginTheDetailsSaySoAndOpenNoForm() {
		Screens.settings().edit().remove("username").remove("passwd").commit();
		PartView details = OctopartTest.details(OctopartTest.search(main, "LM358N"), "LM358N");
		shadowOf(details).clickMenuItem(R.id.add_part_to_ecdb);

		assertTrue(Screens.dialogMessage().startsWith("No ecDB password and/or username found."));
		assertFalse(details.isFinishing());
	}

	@Test
	public void aWrongPasswordStopsTheUploadWithTheLoginError() {
		Screens.settings().edit().putString("passwd", "guess").commit();
		Intent intent = new EcdbPart("LM358N", 1).getIntentable().setClass(main, AddPartToECDB.class);
		AddPartToECDB upload = Robolectric.buildActivity(AddPartToECDB.class, intent).setup().get();
		Screens.waitFor(() -> Screens.dialogShown());

		assertTrue(Screens.dialogMessage().startsWith("There was a problem logging in to ecDB."));
		Screens.cancelDialog();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(upload).getResultCode());
		assertNull(ecdb.parts.get("alice"));
	}

	@Test
	public void myPartsListsARowPerPart() {
		ecdb.parts.put("alice", List.of(
				Map.of("name", "LM358N", "quantity", "5", "comment", "Op amps for the mixer", "url1", octopart.url + "/img/LM358N.png"),
				Map.of("name", "NE555P", "quantity", "1", "comment", "Blinker")));
		ViewEcdbParts list = myParts();

		ViewGroup rows = list.findViewById(R.id.base_linlay);
		assertEquals(List.of("LM358N X5", "Op amps for the mixer", "NE555P", "Blinker"), Screens.texts(list));
		ImageView image = rows.getChildAt(0).findViewById(R.id.octoimage);
		// the 90 px image replaces the 64 px loading one
		Screens.waitFor(() -> image.getDrawable().getIntrinsicWidth() == 90);
	}

	@Test
	public void myPartsWithoutALoginSaysSo() {
		Screens.settings().edit().remove("passwd").commit();
		Screens.click(main, "My ecDB parts");
		ViewEcdbParts list = Screens.next(main, ViewEcdbParts.class);

		assertTrue(Screens.dialogMessage().startsWith("No ecDB password and/or username found."));
		Screens.cancelDialog();
		assertTrue(list.isFinishing());
	}

	@Test
	public void myPartsWithAWrongPasswordShowsTheLoginError() {
		Screens.settings().edit().putString("passwd", "guess").commit();
		myParts();

		assertTrue(Screens.dialogMessage().startsWith("There was a problem logging in to ecDB."));
	}

	private ViewEcdbParts myParts() {
		Screens.click(main, "My ecDB parts");
		ViewEcdbParts list = Screens.next(main, ViewEcdbParts.class);
		Screens.waitFor(() -> list.findViewById(R.id.ecdb_vies_db_progress_group).getVisibility() == View.GONE);
		return list;
	}
}
