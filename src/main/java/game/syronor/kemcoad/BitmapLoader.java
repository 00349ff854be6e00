package game.syronor.kemcoad;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class BitmapLoader {
	/** The asset decoded, or null when there is no such asset. */
	public static Bitmap getBitmapFromAsset(Activity activity, String name) {
		try (InputStream in = activity.getAssets().open(name)) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		}
	}
}
