package tordador.cow.code.ee.sandscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.OctopartServer;

/** Jobs 4 and 5: a search in Octopart and a part's details. */
@RunWith(RobolectricTestRunner.class)
public class OctopartTest {

	OctopartServer octopart;
	SandScanActivity main;

	@Before
	public void start() throws Exception {
		octopart = new OctopartServer();
		Screens.settings().edit().putString("octopart_url", octopart.url).commit();
		main = Robolectric.buildActivity(SandScanActivity.class).setup().get();
	}

	@After
	public void stop() {
		octopart.stop();
	}

	@Test
	public void searchListsTheMatchesAndGoesBackForAnotherName() {
		OctopartViewer viewer = search(main, "LM358");

		assertEquals("2 total results", Screens.text(viewer, R.id.number_of_results));
		assertEquals(List.of("LM358N", "LM358DR"), rowTitles(viewer));
		View first = row(viewer, "LM358N");
		assertEquals("Dual op amp, 8-pin DIP", ((TextView) first.findViewById(R.id.description)).getText().toString());
		// the 90 px image replaces the 64 px loading one
		Screens.waitFor(() -> ((ImageView) first.findViewById(R.id.octoimage)).getDrawable().getIntrinsicWidth() == 90);

		Screens.click(viewer, "Choose another chip");
		assertTrue(viewer.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(viewer).getResultCode());
		assertEquals("LM358", ((EditText) main.findViewById(R.id.editText1)).getText().toString());
	}

	@Test
	public void searchWithNoMatchShowsNoResults() {
		OctopartViewer viewer = search(main, "XC9572");

		assertEquals("0 total results", Screens.text(viewer, R.id.number_of_results));
		assertEquals(List.of(), rowTitles(viewer));
	}

	@Test
	public void searchOnAFailingServerShowsTheErrorAndEndsOnCancel() {
		octopart.stop();
		OctopartViewer viewer = search(main, "LM358");

		assertTrue(Screens.dialogMessage().startsWith("There was an error getting the search results."));
		Screens.cancelDialog();
		assertTrue(viewer.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(viewer).getResultCode());
	}

	@Test
	public void detailsShowTheDescriptionSpecsAndLinks() {
		PartView details = details(search(main, "LM358N"), "LM358N");

		assertEquals(List.of("LM358N", "Dual op amp, 8-pin DIP",
				"Low power dual operational amplifier for single supplies of 3 V to 32 V.", "Datasheet", "Detail page",
				"Case/Package", "DIP", "Number of Pins", "8", "Supply Voltage", "32V"), Screens.texts(details));
	}

	@Test
	public void detailsOfAnUnknownPartShowNoSpecsAndCannotBeAdded() {
		Intent intent = new Intent(main, PartView.class);
		intent.putExtra("the json object with the image and everything", "{\"uid\": 4040, \"mpn\": \"GONE1\", \"short_description\": \"Withdrawn\"}");
		PartView details = Robolectric.buildActivity(PartView.class, intent).setup().get();
		Screens.waitFor(() -> details.findViewById(R.id.metadata_view).getVisibility() == View.VISIBLE);

		assertEquals(List.of("GONE1", "Withdrawn", "No description", "No datasheet", "No detail link"), Screens.texts(details));

		Screens.settings().edit().putString("username", "alice").putString("passwd", "secret").commit();
		shadowOf(details).clickMenuItem(R.id.add_part_to_ecdb);
		assertFalse(details.isFinishing());
		assertTrue(Screens.dialogMessage().startsWith("The part's details could not be loaded"));
	}

	/** From the main screen, types the chip's name and searches it. */
	static OctopartViewer search(SandScanActivity main, String chip) {
		Screens.click(main, "Type a chip name");
		((EditText) main.findViewById(R.id.editText1)).setText(chip);
		Screens.click(main, "Search");
		OctopartViewer viewer = Screens.next(main, OctopartViewer.class);
		Screens.waitFor(() -> viewer.findViewById(R.id.searching_spinner).getVisibility() == View.GONE);
		return viewer;
	}

	/** Opens the details of the listed part and waits for them. */
	static PartView details(OctopartViewer viewer, String mpn) {
		row(viewer, mpn).findViewById(R.id.get_chip_details).performClick();
		PartView details = Screens.next(viewer, PartView.class);
		Screens.waitFor(() -> details.findViewById(R.id.metadata_view).getVisibility() == View.VISIBLE);
		return details;
	}

	static List<String> rowTitles(OctopartViewer viewer) {
		List<String> titles = new ArrayList<>();
		ViewGroup list = viewer.findViewById(R.id.base_linlay);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView title = list.getChildAt(i).findViewById(R.id.title);
			if (title != null)
				titles.add(title.getText().toString());
		}
		return titles;
	}

	private static View row(OctopartViewer viewer, String mpn) {
		ViewGroup list = viewer.findViewById(R.id.base_linlay);
		return list.getChildAt(2 + rowTitles(viewer).indexOf(mpn));
	}
}
