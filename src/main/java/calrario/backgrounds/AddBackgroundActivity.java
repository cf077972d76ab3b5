/*
 * Composes the final picture from the statics that EraserActivity.selectedImageUri,
 * FeatherActivity.dimension and FeatherActivity.bitmap must hold before this screen starts. The
 * cut-out is rebuilt by masking the reloaded original with that mask. A gallery pick becomes a
 * background stretched to the cut-out's size, and touches on the cut-out build one Matrix of drags
 * and turns. Save draws white, then the background if one was picked, then the cut-out through
 * that matrix, keeps the result in resultBitmap and passes it to FeatherActivity.saveAndShare.
 */
package calrario.backgrounds;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.IOException;

/**
 * Puts a picked background behind the cut-out, which one finger drags and two fingers turn.
 */
public class AddBackgroundActivity extends Activity {

	/**
	 * Request code that ties the chooser started by the background button to the result checked in
	 * onActivityResult.
	 */
	private static final int SELECT_BACKGROUND_FROM_GALLERY = 908;
	/**
	 * Replaced on each save; null until the first one.
	 */
	public static Bitmap resultBitmap;
	ImageView backgroundImage, cutoutImage;
	Bitmap cutout, background;
	/**
	 * Accumulated drag and turn of the cut-out in view coordinates; starts as identity and is used
	 * both for display and when saving.
	 */
	Matrix matrix = new Matrix();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_add_background);

		// Reloaded at the eraser's width so its pixels line up one to one with the mask; on null
		// the helper has already toasted and finished, so setup stops here.
		Bitmap original = EraserActivity.loadOrFinish(this, EraserActivity.selectedImageUri, FeatherActivity.dimension);
		if (original == null)
			return;
		cutout = ImageUtils.bitmapmasking(original, FeatherActivity.bitmap);

		backgroundImage = (ImageView) findViewById(R.id.background_img);
		cutoutImage = (ImageView) findViewById(R.id.cutout);
		cutoutImage.setImageBitmap(cutout);
		cutoutImage.setOnTouchListener(new MoveTouchListener());
		findViewById(R.id.btn_background).setOnClickListener(new BackgroundClickListener());
		findViewById(R.id.btn_save).setOnClickListener(new SaveClickListener());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or another request code leaves the current background as it was.
		if (resultCode == Activity.RESULT_OK && requestCode == SELECT_BACKGROUND_FROM_GALLERY) {
			Bitmap picked = null;
			try {
				// Decoded at the cut-out's width with the picked picture's own aspect; a read
				// error is only logged and leaves picked null. For example, a 64x32 picture comes
				// back 320x160 for a 320-wide cut-out.
				picked = ImageUtils.getResampleImageBitmap(data.getData(), this, cutout.getWidth());
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Stretched to the cut-out's size, so the frame stays the size of the saved picture.
			if (picked != null) {
				background = Bitmap.createScaledBitmap(picked, cutout.getWidth(), cutout.getHeight(), true);
				backgroundImage.setImageBitmap(background);
			}
		}
	}

	class BackgroundClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// An image-only pick wrapped in a chooser titled from resources; the answer comes back
			// in onActivityResult.
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_PICK);
			startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.select_picture)), SELECT_BACKGROUND_FROM_GALLERY);
		}
	}

	/**
	 * The view shows the cut-out at its own pixel size, so view coordinates are the picture's.
	 */
	class MoveTouchListener implements View.OnTouchListener {
		/**
		 * Position of the single dragging finger at the last event handled.
		 */
		float lastX, lastY;
		/**
		 * Vector from finger 0 to finger 1 at the last two-finger event; set first by
		 * ACTION_POINTER_DOWN.
		 */
		Vector2D previous;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				previous = fingerVector(event);
				break;

			case MotionEvent.ACTION_POINTER_UP:
				// The finger that stays goes on dragging from where it is.
				int stays = event.getActionIndex() == 0 ? 1 : 0;
				lastX = event.getX(stays);
				lastY = event.getY(stays);
				break;

			case MotionEvent.ACTION_MOVE:
				// Two or more fingers turn the cut-out without moving it, and only fingers 0 and 1
				// are read.
				if (event.getPointerCount() > 1) {
					Vector2D current = fingerVector(event);
					// The angle between the old and new finger vectors is applied about the
					// fingers' midpoint, after all earlier steps. For example, fingers at (100,80)
					// and (220,80) moving to (160,140) and (160,20) change the vector from (120,0)
					// to (0,-120), a quarter turn about (160,80).
					matrix.postRotate(Vector2D.getAngle(previous, current), (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
					previous = current;
				} else {
					// One finger moves the cut-out by the change since the last event.
					matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
					lastX = event.getX();
					lastY = event.getY();
				}
				cutoutImage.setImageMatrix(matrix);
				break;

			default:
				break;
			}
			// Consuming every event keeps the rest of the gesture coming to this view.
			return true;
		}

		private Vector2D fingerVector(MotionEvent event) {
			return new Vector2D(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
		}
	}

	class SaveClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The frame has the cut-out's size, which is also the size the background was
			// stretched to, so the background drawn at (0,0) covers it exactly.
			resultBitmap = Bitmap.createBitmap(cutout.getWidth(), cutout.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(resultBitmap);
			// White shows through the erased parts when no background was picked.
			canvas.drawColor(Color.WHITE);
			if (background != null)
				canvas.drawBitmap(background, 0, 0, null);
			// Drawn last so the kept part sits on top, placed by the same matrix the view shows.
			canvas.drawBitmap(cutout, matrix, null);
			FeatherActivity.saveAndShare(AddBackgroundActivity.this, resultBitmap, "fromAddBackground");
		}
	}
}
