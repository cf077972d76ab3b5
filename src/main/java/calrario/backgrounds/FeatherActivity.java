package calrario.backgrounds;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Softens the edge of the erased mask, then saves the cut-out or hands it on to a new background.
 */
public class FeatherActivity extends Activity {

	/** The mask of the kept area: opaque where the picture stays. */
	public static Bitmap bitmap;
	/** The width the picture was loaded at by the eraser. */
	public static int dimension;
	ImageView image;
	Bitmap original, mask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_feather);

		// Loaded at the eraser's width, so it is the same size as the mask.
		original = EraserActivity.loadOrFinish(this, EraserActivity.selectedImageUri, dimension);
		if (original == null)
			return;
		// Kept as it arrived. Every feather step blurs from it, while the static bitmap gets the
		// result.
		mask = bitmap;

		((ImageView) findViewById(R.id.tbg_img)).setImageBitmap(ImageUtils.getTiledBitmap(this, R.drawable.tbg1, original.getWidth(), original.getHeight()));
		image = (ImageView) findViewById(R.id.image);
		image.setImageBitmap(ImageUtils.bitmapmasking(original, bitmap));

		((SeekBar) findViewById(R.id.feather)).setOnSeekBarChangeListener(new FeatherChangeListener());
		findViewById(R.id.btn_save).setOnClickListener(new SaveClickListener());
		findViewById(R.id.btn_add_background).setOnClickListener(new AddBackgroundClickListener());
	}

	/**
	 * Writes the picture as a PNG into the app's folder of the public Pictures directory, asks the
	 * media scanner to index it and opens the share screen on it with the given flag set.
	 */
	static void saveAndShare(Activity activity, Bitmap picture, String flag) {
		try {
			File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), activity.getString(R.string.app_name));
			// The result is ignored. If the folder can't exist, the stream below throws and the
			// error toast shows.
			folder.mkdirs();
			File file = new File(folder, System.currentTimeMillis() + ".png");
			FileOutputStream fOut = new FileOutputStream(file);
			try {
				// PNG keeps the transparent parts. The quality argument has no effect on lossless
				// PNG.
				picture.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			} finally {
				// Closed even when compress throws.
				fOut.close();
			}
			activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

			Intent intent = new Intent(activity, ShareActivity.class);
			intent.putExtra("path", file.getAbsolutePath());
			// Set to true. It tells the share screen which path the picture came by.
			intent.putExtra(flag, true);
			activity.startActivity(intent);
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(activity, activity.getResources().getString(R.string.error_on_save), Toast.LENGTH_SHORT).show();
		}
	}

	class FeatherChangeListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Always blurred from the mask as it arrived, so moving back undoes the softening.
			if (progress == 0) {
				// A radius of 0 is not allowed for BlurMaskFilter, so 0 returns to the unblurred
				// mask.
				bitmap = mask;
			} else {
				bitmap = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
				Paint paint = new Paint();
				// The blur radius in pixels equals the seek bar's progress.
				paint.setMaskFilter(new BlurMaskFilter(progress, BlurMaskFilter.Blur.NORMAL));
				// Only the alpha is blurred. The edge fades both inwards and outwards, and areas
				// further than the radius from it stay fully in or out.
				new Canvas(bitmap).drawBitmap(mask.extractAlpha(), 0, 0, paint);
			}
			image.setImageBitmap(ImageUtils.bitmapmasking(original, bitmap));
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}

	class SaveClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Uses the current, possibly feathered, static bitmap.
			saveAndShare(FeatherActivity.this, ImageUtils.bitmapmasking(original, bitmap), "showTbg");
		}
	}

	class AddBackgroundClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// AddBackgroundActivity reads the static bitmap, so the current feathering carries
			// over.
			startActivity(new Intent(FeatherActivity.this, AddBackgroundActivity.class));
		}
	}
}
