/*
 * Robolectric tests that drive the editing screens with generated one-colour PNGs. They cover
 * erasing, feathering, saving, saving with no place to write, composing on a new background, and
 * loading from a bare path or from a non-image. Most tests first call leftHalfErased to set the
 * statics the eraser's Done would leave, then build the later screen directly, so each screen is
 * checked on its own. Touches are synthesized with explicit pointer lists. Results are read back
 * from started intents, saved files and the shared static bitmaps.
 */
package calrario.backgrounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class EditFlowTest {

	/**
	 * Two distinct colours, so one pixel tells which picture it came from.
	 */
	static final int PICTURE = Color.rgb(200, 30, 30);
	static final int GROUND = Color.rgb(30, 30, 200);

	/** A PNG of one colour, as a camera or gallery would hand it over. */
	static File png(String name, int colour, int width, int height) throws IOException {
		// The same name in the cache dir is overwritten on each call.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** The statics as EraserActivity's Done leaves them, the left half of a 320x160 picture erased. */
	static void leftHalfErased() throws IOException {
		EraserActivity.selectedImageUri = Uri.fromFile(png("picture.png", PICTURE, 320, 160));
		// The new mask is fully transparent; only the right half is painted opaque below.
		FeatherActivity.bitmap = Bitmap.createBitmap(320, 160, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(FeatherActivity.bitmap);
		// The clip limits drawColor to x 160 to 319, so the left half stays erased.
		canvas.clipRect(160, 0, 320, 160);
		canvas.drawColor(Color.BLACK);
		// Matches the picture's width, so the reload gives 320x160 with no scaling.
		FeatherActivity.dimension = 320;
	}

	static void touch(View view, int action, float... xy) {
		// xy holds one x,y pair per pointer, and each pointer's id is its index.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Down and event time are 0, meta and button state are 0, x and y precision are 1, and
		// device, edge flags, source and flags are 0.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	static Intent nextStarted(Activity activity, Class<?> screen) {
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return started;
	}

	@Test
	public void aStrokeErasesRoundThePointsItTouches() throws IOException {
		Uri picture = Uri.fromFile(png("picture.png", PICTURE, 320, 160));
		EraserActivity eraser = Robolectric.buildActivity(EraserActivity.class, new Intent().setData(picture)).setup().get();
		View image = eraser.findViewById(R.id.image);
		// A drag along y=80 from x=20 to x=140 in 10-pixel steps, whose 20-pixel spots overlap
		// into one band.
		touch(image, MotionEvent.ACTION_DOWN, 20, 80);
		for (int x = 30; x <= 140; x += 10)
			touch(image, MotionEvent.ACTION_MOVE, x, 80);
		touch(image, MotionEvent.ACTION_UP, 140, 80);
		eraser.findViewById(R.id.btn_done).performClick();

		nextStarted(eraser, FeatherActivity.class);
		assertEquals(320, FeatherActivity.dimension);
		// (80,80) lies on the stroke, (80,20) is 60 pixels above it and outside the brush, and
		// (300,80) lies past the stroke's end at 140.
		assertEquals(0, Color.alpha(FeatherActivity.bitmap.getPixel(80, 80)));
		assertEquals(255, Color.alpha(FeatherActivity.bitmap.getPixel(80, 20)));
		assertEquals(255, Color.alpha(FeatherActivity.bitmap.getPixel(300, 80)));
	}

	@Test
	public void featheringSoftensOnlyTheEdge() throws IOException {
		leftHalfErased();
		FeatherActivity feather = Robolectric.buildActivity(FeatherActivity.class).setup().get();
		((SeekBar) feather.findViewById(R.id.feather)).setProgress(8);
		// The blur spreads across the boundary at x=160, so the edge pixel is partial, while
		// points 120 pixels away on either side keep their pure values.
		int edge = Color.alpha(FeatherActivity.bitmap.getPixel(160, 80));
		assertTrue(edge > 0 && edge < 255);
		assertEquals(0, Color.alpha(FeatherActivity.bitmap.getPixel(40, 80)));
		assertEquals(255, Color.alpha(FeatherActivity.bitmap.getPixel(280, 80)));
	}

	@Test
	public void saveWritesTheCutOutAndOpensTheShareScreen() throws IOException {
		leftHalfErased();
		FeatherActivity feather = Robolectric.buildActivity(FeatherActivity.class).setup().get();
		feather.findViewById(R.id.btn_save).performClick();

		Intent share = nextStarted(feather, ShareActivity.class);
		// A plain save marks its share intent with showTbg.
		assertTrue(share.getBooleanExtra("showTbg", false));
		File saved = new File(share.getStringExtra("path"));
		// The folder is named from the app_name string inside the public Pictures directory.
		assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Background Eraser"), saved.getParentFile());
		Bitmap png = BitmapFactory.decodeFile(saved.getPath());
		assertEquals(0, Color.alpha(png.getPixel(40, 80)));
		// The kept half keeps its exact colour, because masking with full alpha leaves pixels
		// unchanged.
		assertEquals(PICTURE, png.getPixel(280, 80));
	}

	@Test
	public void aSaveThatCannotWriteSaysSo() throws IOException {
		leftHalfErased();
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		pictures.mkdirs();
		// A file where the app's folder should be leaves nowhere to write.
		new File(pictures, "Background Eraser").createNewFile();
		FeatherActivity feather = Robolectric.buildActivity(FeatherActivity.class).setup().get();
		feather.findViewById(R.id.btn_save).performClick();
		// This is the text of the error_on_save string, and no share screen follows.
		assertEquals("The image could not be saved.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(feather).getNextStartedActivity());
	}

	@Test
	public void addBackgroundFillsTheErasedPartAndTurnsTheCutOut() throws IOException {
		leftHalfErased();
		AddBackgroundActivity add = Robolectric.buildActivity(AddBackgroundActivity.class).setup().get();
		add.findViewById(R.id.btn_background).performClick();
		Intent chooser = shadowOf(add).getNextStartedActivity();
		// The chooser carries the real pick intent as EXTRA_INTENT.
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The 64x32 ground is resampled to 320x160 at the cut-out's width, so it fills the whole
		// frame.
		shadowOf(add).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png("ground.png", GROUND, 64, 32))));

		add.findViewById(R.id.btn_save).performClick();
		Intent share = nextStarted(add, ShareActivity.class);
		assertTrue(share.getBooleanExtra("fromAddBackground", false));
		assertNotNull(BitmapFactory.decodeFile(share.getStringExtra("path")));
		assertEquals(320, AddBackgroundActivity.resultBitmap.getWidth());
		// The cut-out's left half is transparent, so the ground shows there; the right half shows
		// the picture.
		assertEquals(GROUND, AddBackgroundActivity.resultBitmap.getPixel(40, 80));
		assertEquals(PICTURE, AddBackgroundActivity.resultBitmap.getPixel(280, 80));

		// Two fingers turn the cut-out half a turn round the middle: the kept half changes sides.
		View cutout = add.findViewById(R.id.cutout);
		touch(cutout, MotionEvent.ACTION_DOWN, 100, 80);
		// The second finger goes down as pointer index 1, shifted into the action's index bits;
		// both fingers lie on y=80, 120 pixels apart.
		touch(cutout, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 80, 220, 80);
		// The fingers turn a quarter turn about their midpoint (160,80).
		touch(cutout, MotionEvent.ACTION_MOVE, 160, 140, 160, 20);
		// A second quarter turn makes a half turn in all. About (160,80) that maps x to 320-x, so
		// the picture at 280 lands at 40.
		touch(cutout, MotionEvent.ACTION_MOVE, 220, 80, 100, 80);
		add.findViewById(R.id.btn_save).performClick();
		assertEquals(PICTURE, AddBackgroundActivity.resultBitmap.getPixel(40, 80));
		assertEquals(GROUND, AddBackgroundActivity.resultBitmap.getPixel(280, 80));
	}

	@Test
	public void picturesLoadFromABarePathAndANonImageClosesTheEraser() throws IOException {
		File file = png("bare.png", PICTURE, 100, 50);
		// Uri.parse of a plain path has no scheme, so decode opens it as a file.
		Bitmap loaded = ImageUtils.getResampleImageBitmap(Uri.parse(file.getPath()), RuntimeEnvironment.getApplication(), 40);
		// For 100x50 at width 40, inSampleSize is 100/40 = 2, which decodes 50x25; that is scaled
		// to 40 wide and round(25*40/50) = 20 high.
		assertEquals(40, loaded.getWidth());
		assertEquals(20, loaded.getHeight());

		File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.txt");
		try (FileOutputStream out = new FileOutputStream(text)) {
			out.write("no picture".getBytes());
		}
		// Text yields no bounds, so the loader returns null and the eraser toasts and finishes.
		EraserActivity eraser = Robolectric.buildActivity(EraserActivity.class, new Intent().setData(Uri.fromFile(text))).setup().get();
		assertTrue(eraser.isFinishing());
		assertEquals("This picture can't be opened.", ShadowToast.getTextOfLatestToast());
	}
}
