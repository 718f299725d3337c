/*
 * Supplies gallery thumbnails for a list of drawable resource ids, padded by three positions on
 * each side that repeat images from the opposite end so the gallery can appear to wrap. Each view
 * gets a 100 by 100 bitmap and a tag holding the real list index as a string, which
 * NewHomeActivity reads back on selection.
 */
package id.dorvidex.carmodification.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import id.dorvidex.carmodification.NewHomeActivity;
import id.dorvidex.carmodification.R;

import java.util.List;

public class GridImageAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	public List<Integer> imageUrls;

	public GridImageAdapter(Context context, List<Integer> imgDetails) {

		mContext = context;
		inflater = LayoutInflater.from(mContext);
		imageUrls = imgDetails;
	}

	/**
	 * Six more than the image count, for example 23 positions for 17 images.
	 */
	public int getCount() {
		return imageUrls.size() + NewHomeActivity.ADDED_EXTRA;
	}

	public Object getItem(int position) {
		return imageUrls.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * With 17 images, position 1 maps to 17 - 2 = 15, position 21 maps to 21 - 20 = 1, and
	 * position 10 maps to 7.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// the first and last three positions wrap around to the other end of the list
		int index = 0;
		if (position < 3) {
			index = (imageUrls.size()) - (3 - position);
		} else if (position >= (imageUrls.size() + 3)) {
			index = position - (imageUrls.size() + 3);
		} else
			index = position - 3;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gridimage, parent, false);
		}

		ImageView imageView = (ImageView) convertView.findViewById(R.id.gridview_image);
		try {
			imageView.setImageBitmap(parseImage(imageUrls.get(index)));
			imageView.setTag("" + index);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Scales to exactly 100 by 100 without keeping the aspect ratio, and recycles the full-size
	 * decode. Returns null if decoding or scaling throws.
	 */
	public Bitmap parseImage(int url) {
		Bitmap im = null;
		try {
			Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), url);
			im = Bitmap.createScaledBitmap(bmp, 100, 100, true);
			bmp.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return im;
	}
}
