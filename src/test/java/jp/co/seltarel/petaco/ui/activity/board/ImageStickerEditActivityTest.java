/*
 * Runs the whole image-sticker path against the test server. A solid blue 300×200 PNG is written
 * to the app's pictures folder. The board's gallery menu item opens the editor, and the test
 * answers the editor's pick request with that file, runs the crop screen and feeds its result
 * back, then returns the editor's result to the board. It then waits for the server to hold one
 * sticker and checks the sticker's type and the attachment's image and thumbnail. Last, it waits
 * until the board's sticker view has loaded a blue thumbnail.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.TestApp;
import jp.co.seltarel.petaco.constants.ContentType;
import jp.co.seltarel.petaco.constants.MenuItem2;
import jp.co.seltarel.petaco.ui.activity.cropimage.CropImageActivity;
import jp.co.seltarel.petaco.ui.widget.sticker.ImageStickerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Plus menu -> gallery -> pick and crop an image; it is uploaded and posted as an IMAGE sticker. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageStickerEditActivityTest {

	@After
	public void tearDown() {
		// Runs after each test even when an assertion fails, so a failed run never leaves the
		// server up for the next test.
		TestApp.stopServer();
	}

	@Test
	public void addImageSticker() throws Exception {
		TestApp.startServer();
		long boardId = TestApp.signUpWithBoard("photos").getObject("board").getLong("id");
		// Placed under the app's external pictures directory so the Uri handed to the editor
		// points at a real file it and the crop screen can read.
		File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "beach.png");
		FileOutputStream out = new FileOutputStream(photo);
		// A uniform blue fill keeps every crop of it blue, so the centre-pixel checks below hold
		// whatever region the crop keeps.
		Bitmap image = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.BLUE);
		image.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		BoardActivity board = BoardScreen.open(boardId);
		Activity editor = BoardScreen.pick(board, MenuItem2.MENU_GALERY);
		// The editor asks for a picture with an ACTION_PICK intent; Robolectric records it instead
		// of starting a gallery, so the test answers it itself.
		ShadowActivity.IntentForResult gallery = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		// Answers the pick with the photo's file Uri as the chosen image; the editor reacts by
		// starting the crop screen for a result.
		shadowOf(editor).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		ShadowActivity.IntentForResult cropping = shadowOf(editor).getNextStartedActivityForResult();
		// Built from the editor's own request intent so the crop screen receives the same image
		// and options.
		CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropping.intent).setup().get();
		crop.findViewById(R.id.done_button).performClick();
		// Hands the crop screen's result code and intent back to the editor, which then holds the
		// cropped image to upload.
		shadowOf(editor).receiveResult(cropping.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		BoardScreen.returnResult(board, editor);

		// Polls until the server lists exactly one sticker for this board, because upload and post
		// finish asynchronously.
		TestApp.await("the post", () -> TestApp.server.getStickers(boardId).length() == 1);
		JSONObject posted = TestApp.server.getStickers(boardId).getJSONObject(0);
		// The attachment arrives as a JSON string inside the sticker, so it is parsed a second
		// time.
		JSONObject attachment = new JSONObject(posted.getString("attachment"));
		assertEquals(ContentType.IMAGE.getFlags(), posted.getInt("type"));
		Bitmap served = download(attachment.getString("image_url"));
		// the picked image as cropped
		assertEquals(attachment.getInt("image_width"), served.getWidth());
		assertEquals(attachment.getInt("image_height"), served.getHeight());
		assertEquals(Color.BLUE, served.getPixel(served.getWidth() / 2, served.getHeight() / 2));
		// The thumbnail must come back at the full image's width, not scaled down.
		assertEquals(served.getWidth(), download(attachment.getString("thumbnail_url")).getWidth());

		// the board loads the thumbnail into the sticker's view
		TestApp.await("the board's image", () -> {
			ImageStickerView view = BoardScreen.find(board.getWindow().getDecorView(), ImageStickerView.class);
			return view != null && view.getThumbnailBitmap() != null;
		});
		// Pixel (1, 1) is enough: with a uniform blue source every pixel of the loaded thumbnail
		// is blue.
		assertEquals(Color.BLUE, BoardScreen.find(board.getWindow().getDecorView(), ImageStickerView.class).getThumbnailBitmap().getPixel(1, 1));
	}

	/**
	 * Fetches and decodes an image from the test server; the stream is closed in finally even when
	 * decoding throws.
	 */
	private static Bitmap download(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}
}
