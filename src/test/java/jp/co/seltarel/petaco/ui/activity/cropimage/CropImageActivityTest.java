/*
 * Robolectric test of CropImageActivity: it writes a blank 400 by 300 PNG to the cache, starts the
 * activity with that file as data and extras asking for a 1:1 PNG crop scaled to 120 by 120 into a
 * second cache file, presses Done, and reads the saved file back.
 */
package jp.co.seltarel.petaco.ui.activity.cropimage;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.application.AppGlobalApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The crop screen with the extras util/ImagePicker sends: the square crop is saved at the asked size. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppGlobalApplication.class)
public class CropImageActivityTest {

	@Test
	public void doneSavesTheCropAtTheOutputSize() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		File source = new File(dir, "source.png");
		File output = new File(dir, "cropped.png");
		FileOutputStream out = new FileOutputStream(source);
		// A source that is not square forces a real crop rather than a plain scale.
		Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class)
				.setData(Uri.fromFile(source))
				.putExtra("scale", true)
				.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output))
				.putExtra("outputFormat", Bitmap.CompressFormat.PNG.name())
				.putExtra("outputX", 120).putExtra("outputY", 120)
				.putExtra("aspectX", 1).putExtra("aspectY", 1);
		// setup() runs create, start and resume, so the Done button exists.
		CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
		crop.findViewById(R.id.done_button).performClick();

		ShadowActivity shadow = Shadows.shadowOf(crop);
		// The activity must finish with RESULT_OK and return the output file's URI as its data.
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals(Uri.fromFile(output), shadow.getResultIntent().getData());
		Bitmap saved = BitmapFactory.decodeFile(output.getPath());
		// Both sides must match outputX and outputY, 120 each, rather than the 300 pixel short
		// side of the source.
		assertEquals(120, saved.getWidth());
		assertEquals(120, saved.getHeight());
	}
}
