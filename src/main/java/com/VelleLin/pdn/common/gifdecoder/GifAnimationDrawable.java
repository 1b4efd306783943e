package com.VelleLin.pdn.common.gifdecoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An AnimationDrawable made from a GIF stream: frames are taken from the decoded movie every
 * FRAME_DURATION ms of its length. A still image (or a GIF without duration) gives one frame.
 */
public class GifAnimationDrawable extends AnimationDrawable {

	private static final int FRAME_DURATION = 100;

	public GifAnimationDrawable(InputStream is) throws IOException {
		super();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		try {
			while ((read = is.read(buffer)) != -1)
				out.write(buffer, 0, read);
		} finally {
			is.close();
		}
		byte[] data = out.toByteArray();

		Movie movie = Movie.decodeByteArray(data, 0, data.length);
		if (movie != null && movie.duration() > 0 && movie.width() > 0 && movie.height() > 0) {
			for (int time = 0; time < movie.duration(); time += FRAME_DURATION) {
				Bitmap frame = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
				movie.setTime(time);
				movie.draw(new Canvas(frame), 0, 0);
				addFrame(new BitmapDrawable(null, frame), FRAME_DURATION);
			}
		} else {
			Bitmap still = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (still != null)
				addFrame(new BitmapDrawable(null, still), FRAME_DURATION);
		}
	}
}
