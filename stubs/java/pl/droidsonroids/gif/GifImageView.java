// Stand-in for the GIF view of the android-gif-drawable library (pl.droidsonroids.gif.GifImageView),
// whose GIF decoder is native code that cannot be had here. It shows a GIF file's first frame,
// decoded with BitmapFactory, without animation.
package pl.droidsonroids.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

	public GifImageView(Context context) {
		super(context);
	}

	public GifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GifImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Shows the first frame of the GIF file that the URI names; a missing or unreadable file leaves the view as it is. */
	@Override
	public void setImageURI(Uri uri) {
		Bitmap frame = uri == null ? null : BitmapFactory.decodeFile(uri.getPath());
		if (frame != null) {
			setImageBitmap(frame);
		}
	}
}
