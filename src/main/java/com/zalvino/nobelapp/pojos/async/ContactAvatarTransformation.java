package com.zalvino.nobelapp.pojos.async;

import android.graphics.Bitmap;
import android.net.Uri;

import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.util.DrawableUtils;
import com.squareup.picasso.Transformation;

/**
 * Transformation object to scale and make bitmap circular, and also check to set be a color
 * depending on it being favourite.
 */
public class ContactAvatarTransformation implements Transformation {
	private boolean isFav, isCircular, shouldScaleDown;
	private Uri photoUri;
	private Bitmap bitmap;

	/**
	 * Constructs this transformation with all the required data to make this avatar be scaled and
	 * be circular with background color depending on if it's a favourite or not.
	 *
	 * @param photoUri - the picture uri, used for the cache key
	 * @param isFav - whether this transformation corresponds for a favourite or not
	 * @param isCircular - flag to check if the image should be made circular or not
	 */
	public ContactAvatarTransformation(Uri photoUri, boolean isFav, boolean isCircular) {
		this.photoUri = photoUri;
		this.isFav = isFav;
		this.isCircular = isCircular;
		this.shouldScaleDown = true;
	}

	private void recycle(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	@Override
	public String key() {
		// The key combines the photo URI and the favourite flag, so favourite and non-favourite
		// versions of one photo are cached apart. Circularity is not part of the key.
		return (photoUri != null ? photoUri.toString() : "") + isFav;
	}

	@Override
	public Bitmap transform(Bitmap source) {
		// Frees the bitmap kept from the previous call, unless the same object is being passed in
		// again.
		if (this.bitmap != source) {
			recycle(this.bitmap);
		}

		if (source != null) {
			if (shouldScaleDown) {
				int size = (int) NobelAppApplication.getInstance().getResources().getDimension(R.dimen.contact_details_avatar_size);
				this.bitmap = Bitmap.createScaledBitmap(source, size, size, false);
				// createScaledBitmap can return the source itself when it already has the target
				// size. The source is recycled only when a new bitmap was made.
				if (this.bitmap != source) {
					recycle(source);
				}
			} else {
				this.bitmap = source;
			}
		}

		Bitmap result;
		// Non-circular requests, and missing or recycled bitmaps, are returned without a circular
		// copy.
		if (!isCircular || bitmap == null || bitmap.isRecycled()) {
			return bitmap;
		} else if (isFav) {
			result = DrawableUtils.getCircularBitmap(NobelAppApplication.getInstance(), bitmap, bitmap.getWidth(), bitmap.getHeight(), R.color.gen_orange);
		} else {
			result = DrawableUtils.getCircularBitmap(NobelAppApplication.getInstance(), bitmap, bitmap.getWidth(), bitmap.getHeight(), R.color.img_bg_contact_avatar_default);
		}

		// The square bitmap is freed once its circular copy exists; only the copy is returned.
		recycle(bitmap);
		return result;
	}
}
