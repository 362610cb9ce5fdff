/*
 * Holds one venue's ids, map position, text fields and optional category, with a deep-copying
 * constructor and a positive-id validity check. getBitmap expects the image field to be a base64
 * data URI for PNG or JPEG and turns it into a downsampled Bitmap: it strips the prefix, decodes
 * the bytes, reads only the dimensions, picks a power-of-two sample size, then decodes the pixels.
 */
package com.obtebex.naviginesdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

public class Venue
{
	public	int		id          = 0;
	public	int		location    = 0;
	public	int		subLocation = 0;
	public	float	x           = 0.0f;
	public	float	y           = 0.0f;
	public	String	name        = "";
	public	String	alias       = "";
	public	String	phone       = "";
	public	String	image       = "";
	public	String	description = "";
	public	Category category   = null;	// Can be null!
	
	/** Constructs empty Venue */
	public Venue() {}
	
	/** Copy constructor */
	public Venue(Venue v)
	{
		id          = v.id;
		location    = v.location;
		subLocation = v.subLocation;
		x           = v.x;
		y           = v.y;
		name        = v.name;
		alias       = v.alias;
		phone       = v.phone;
		image       = v.image;
		description = v.description;
		// The category is copied into a new object so the copy never shares it with the source,
		// while the strings are shared because they are immutable.
		category    = v.category != null ? new Category(v.category) : null;
	}
	
	/** Checks Venue validity */
	public boolean isValid()
	{
		return id > 0 && location > 0 && subLocation > 0;
	}
	
	/** Retrieves image bitmap */
	public Bitmap getBitmap()
	{
		try {
			final String[] expectedHeaders = new String[] {
			    "data:image/png;base64,",
			    "data:image/PNG;base64,",
			    "data:image/jpg;base64,",
			    "data:image/JPG;base64,",
			    "data:image/jpeg;base64,",
			    "data:image/JPEG;base64,"
			};

			String header = null;
			// Stops at the first matching prefix; despite its name, header then holds the base64
			// text that follows the prefix.
			for (int i = 0; i < expectedHeaders.length && header == null; i++) {
				if (image.startsWith(expectedHeaders[i])) {
					header = image.substring(expectedHeaders[i].length());
				}
			}
			if (header == null) {
				return null;
			}

			byte[] data = Base64.decode(header, Base64.NO_WRAP);
			if (data == null) {
				return null;
			}

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, this pass fills only outWidth and outHeight and
			// allocates no pixels.
			BitmapFactory.decodeByteArray(data, 0, data.length, options);

			int width_tmp  = options.outWidth;
			int height_tmp = options.outHeight;
			int scale = 1;
			// Halves both sides until the area fits in 512*512 pixels; for example 2000x1500
			// becomes 1000x750 and then 500x375, so scale ends at 4.
			while ((width_tmp * height_tmp) > 512 * 512) {
				scale *= 2;
				width_tmp /= 2;
				height_tmp /= 2;
			}

			options.inPreferQualityOverSpeed = true;
			options.inJustDecodeBounds = false;
			options.inSampleSize = scale;
			options.inMutable = false;

			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (Throwable e) {
			Logger.d("OBTEBEX_SDK.Navigation", 1, Log.getStackTraceString(e));
			Logger.d("OBTEBEX_SDK.Navigation", 1, "Invalid image for venue #" + id + " (" + name + ")");
			return null;
		}
	}
	
	/** Structure for Venue category */
	public static class Category
	{
		public int    id   = 0;
		public String name = "";
		
		/** Constructs empty Category */
		public Category() {}
		
		/** Copy constructor */
		public Category(Category c)
		{
			id   = c.id;
			name = c.name;
		}
		
		/** Checks Category validity */
		public boolean isValid()
		{
			return id > 0;
		}
	}
}
