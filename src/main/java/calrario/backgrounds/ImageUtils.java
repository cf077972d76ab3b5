package calrario.backgrounds;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loading, tiling and masking of the pictures that the screens show.
 */
public class ImageUtils {

	/**
	 * Decodes the picture at uri, sampled down from its bounds, and scales it to width pixels
	 * wide with its aspect kept. Returns null when the data is no image.
	 */
	public static Bitmap getResampleImageBitmap(Uri uri, Context context, int width) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size, with no pixels.
		options.inJustDecodeBounds = true;
		decode(uri, context, options);
		// Data that is no image leaves the size at or below 0.
		if (options.outWidth <= 0 || options.outHeight <= 0)
			return null;

		options.inJustDecodeBounds = false;
		// Example: 1000 wide at width 320 gives 3, which the decoder rounds down to a power of 2,
		// 2, for about 500 wide. Pictures narrower than width get 1 and are scaled up.
		options.inSampleSize = Math.max(1, options.outWidth / width);
		Bitmap decoded = decode(uri, context, options);
		if (decoded == null)
			return null;

		// Keeps the aspect. Example: 50x25 at width 40 gives 40x20. At least one row even for very
		// wide pictures.
		int height = Math.max(1, Math.round((float) decoded.getHeight() * width / decoded.getWidth()));
		return Bitmap.createScaledBitmap(decoded, width, height, true);
	}

	/**
	 * A Uri with no scheme is a plain file path; the others go through the ContentResolver.
	 */
	private static Bitmap decode(Uri uri, Context context, BitmapFactory.Options options) throws IOException {
		// The stream is opened again for each pass and closed after it.
		InputStream in = uri.getScheme() == null ? new FileInputStream(uri.getPath()) : context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	public static Bitmap getTiledBitmap(Context context, int resId, int width, int height) {
		Bitmap tile = BitmapFactory.decodeResource(context.getResources(), resId);
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
		new Canvas(result).drawRect(0, 0, width, height, paint);
		return result;
	}

	/**
	 * The original's pixels where the mask is opaque, transparent where it is not.
	 */
	public static Bitmap bitmapmasking(Bitmap original, Bitmap mask) {
		Bitmap result = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		// DST_IN keeps the original's pixels scaled by the mask's alpha. The mask is drawn at 0,0,
		// so it must line up with the original.
		canvas.drawBitmap(original, 0, 0, null);
		Paint paint = new Paint();
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawBitmap(mask, 0, 0, paint);
		return result;
	}
}
