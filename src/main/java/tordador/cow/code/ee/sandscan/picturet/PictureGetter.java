package tordador.cow.code.ee.sandscan.picturet;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;

/**
 * Has the device's camera app take a photo into the File given as "the path to the image".
 * Finishes with RESULT_OK when the photo was taken, RESULT_CANCELED when the user backed out.
 */
public class PictureGetter extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		File image = (File) getIntent().getSerializableExtra("the path to the image");
		Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(image));
		startActivityForResult(camera, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		setResult(resultCode == RESULT_OK ? RESULT_OK : RESULT_CANCELED);
		finish();
	}
}
