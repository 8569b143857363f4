package tordador.cow.code.ee.sandscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.ListPreference;
import android.provider.MediaStore;
import android.widget.EditText;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import server.OctopartServer;
import tordador.cow.code.ee.sandscan.picturet.PictureGetter;

/** Jobs 1 to 3: the start, the settings and the scan of a chip. */
@RunWith(RobolectricTestRunner.class)
public class SandScanTest {

	SandScanActivity main;

	@Before
	public void start() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		main = Robolectric.buildActivity(SandScanActivity.class).setup().get();
	}

	@Test
	public void startShowsTheMainScreenAndInstallsTheTrainedData() {
		assertEquals(List.of("Scan a chip", "Type a chip name", "My ecDB parts"), Screens.texts(main));
		File eng = new File(SandScanActivity.TESSDATA_PATH, "tessdata/eng.traineddata");
		assertTrue(eng.length() > 1_000_000);
	}

	@Test
	public void resultsPerSearchSetOnTheSettingsScreenIsTheOneTheSearchAsksFor() throws Exception {
		OctopartServer octopart = new OctopartServer();
		Screens.settings().edit().putString("octopart_url", octopart.url).commit();
		shadowOf(main).clickMenuItem(R.id.open_settings);
		SettingsActivity settings = Screens.next(main, SettingsActivity.class);
		((ListPreference) settings.findPreference("max_results")).setValue("1");

		OctopartViewer viewer = OctopartTest.search(main, "LM358");

		assertEquals("2 total results", Screens.text(viewer, R.id.number_of_results));
		assertEquals(List.of("LM358N"), OctopartTest.rowTitles(viewer));
		octopart.stop();
	}

	@Test
	public void scanOfARetakenPhotoReturnsThePrintedTextToTheChipNameField() throws Exception {
		OCRDelegator ocr = openScanner();
		takePhoto(ocr, "", Activity.RESULT_OK);
		Screens.click(ocr, "Retake photo");
		takePhoto(ocr, "LM358N", Activity.RESULT_OK);
		Screens.click(ocr, "Scan");
		Screens.waitFor(ocr::isFinishing);
		Screens.giveResult(main, ocr);

		assertEquals("LM358N", ((EditText) main.findViewById(R.id.editText1)).getText().toString());
	}

	@Test
	public void scanOfABlankPhotoSaysNoTextWasFound() throws Exception {
		OCRDelegator ocr = openScanner();
		takePhoto(ocr, "", Activity.RESULT_OK);
		Screens.click(ocr, "Scan");
		Screens.waitFor(ocr::isFinishing);
		Screens.giveResult(main, ocr);

		assertTrue(((EditText) main.findViewById(R.id.editText1)).getText().toString().startsWith("No valid text was found."));
	}

	@Test
	public void backingOutOfTheCameraCancelsTheScan() throws Exception {
		OCRDelegator ocr = openScanner();
		takePhoto(ocr, null, Activity.RESULT_CANCELED);

		assertTrue(ocr.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(ocr).getResultCode());
	}

	private OCRDelegator openScanner() {
		Screens.click(main, "Scan a chip");
		return Screens.next(main, OCRDelegator.class);
	}

	/** The photo that the scanner asks for, the test playing the camera app: text null takes none. */
	private void takePhoto(OCRDelegator ocr, String text, int cameraResult) throws Exception {
		PictureGetter getter = Screens.next(ocr, PictureGetter.class);
		Intent capture = shadowOf(getter).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		if (text != null) {
			BufferedImage photo = new BufferedImage(400, 120, BufferedImage.TYPE_INT_RGB);
			Graphics2D pen = photo.createGraphics();
			pen.setColor(Color.WHITE);
			pen.fillRect(0, 0, 400, 120);
			pen.setColor(Color.BLACK);
			pen.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 56));
			pen.drawString(text, 30, 85);
			ImageIO.write(photo, "png", new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		}
		shadowOf(getter).receiveResult(capture, cameraResult, null);
		Screens.giveResult(ocr, getter);
	}
}
