/*
 * Lets the user rub out parts of a picture. The picture is loaded at the screen's width, and each
 * touch down or move clears a round spot in an opaque mask. The view is then redrawn as the
 * original masked by it. Done hands the mask and the load width to FeatherActivity through its
 * statics and starts that screen, which reloads the picture from selectedImageUri at the same
 * width so both line up pixel for pixel.
 */
package calrario.backgrounds;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.IOException;

/**
 * Erases the background of the picture handed in as the intent's data with a round brush.
 */
public class EraserActivity extends Activity {

	/**
	 * Radius in picture pixels, because the touch point is mapped into the picture before the
	 * circle is drawn.
	 */
	private static final float BRUSH_RADIUS = 20;
	/**
	 * Static so the later screens can reload the same picture.
	 */
	public static Uri selectedImageUri;
	ImageView image;
	Bitmap original, mask;
	Canvas maskCanvas;
	Paint eraser;
	/**
	 * Screen width in pixels, which is also the width the picture is loaded at.
	 */
	int width;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_eraser);

		selectedImageUri = getIntent().getData();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		original = loadOrFinish(this, selectedImageUri, width);
		if (original == null)
			return;

		// The mask starts opaque everywhere: all of the picture is kept until it is erased.
		mask = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
		// Only the alpha counts when the mask is applied, so black serves just as an opaque
		// colour.
		mask.eraseColor(Color.BLACK);
		maskCanvas = new Canvas(mask);
		eraser = new Paint(Paint.ANTI_ALIAS_FLAG);
		// CLEAR makes every painted pixel fully transparent, whatever it held.
		eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		((ImageView) findViewById(R.id.tbg_img)).setImageBitmap(ImageUtils.getTiledBitmap(this, R.drawable.tbg1, original.getWidth(), original.getHeight()));
		image = (ImageView) findViewById(R.id.image);
		image.setImageBitmap(original);
		image.setOnTouchListener(new EraseTouchListener());
		findViewById(R.id.btn_done).setOnClickListener(new DoneClickListener());
	}

	/**
	 * Loads the picture at uri width pixels wide; one that can't be read is toasted and closes the
	 * screen.
	 */
	static Bitmap loadOrFinish(Activity activity, Uri uri, int width) {
		// A read error is logged and then handled like an undecodable picture.
		Bitmap bitmap = null;
		try {
			bitmap = ImageUtils.getResampleImageBitmap(uri, activity, width);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (bitmap == null) {
			Toast.makeText(activity, activity.getResources().getString(R.string.image_error), Toast.LENGTH_SHORT).show();
			// Finishing does not end the caller's onCreate, so callers must stop their own setup
			// when null comes back.
			activity.finish();
		}
		return bitmap;
	}

	class EraseTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getActionMasked();
			// Up and other actions erase nothing.
			if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
				// The touch point is taken from view coordinates to the picture's own pixels.
				float[] point = { event.getX(), event.getY() };
				Matrix inverse = new Matrix();
				// Inverting the drawn matrix undoes whatever scale and offset the view applies to
				// the picture.
				image.getImageMatrix().invert(inverse);
				inverse.mapPoints(point);
				maskCanvas.drawCircle(point[0], point[1], BRUSH_RADIUS, eraser);
				// The display is rebuilt from the untouched original on every event, so it always
				// shows the original through the current mask.
				image.setImageBitmap(ImageUtils.bitmapmasking(original, mask));
			}
			return true;
		}
	}

	class DoneClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Hands over the same mask object; no copy is made here.
			FeatherActivity.bitmap = mask;
			FeatherActivity.dimension = width;
			startActivity(new Intent(EraserActivity.this, FeatherActivity.class));
		}
	}
}
