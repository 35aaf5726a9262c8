/*
 * Lets the user choose a crop region of an image described by an ImageRequest, then returns that
 * request with a PictureFrameRequest in pixels of the original bitmap. Picasso loads the image
 * into an ImageTarget, which records the original size, scales the bitmap to the screen width and
 * sets zoom limits on a CropViewAttacher with a 1.56 crop ratio. Pressing OK maps the overlay's
 * crop rectangle back through the inverted display matrix and scales it to original pixels before
 * finishing with RESULT_OK.
 */
package me.evdezo.android.ui.common;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import me.evdezo.android.R;
import me.evdezo.android.data.model.json.ImageRequest;
import me.evdezo.android.data.model.json.PictureFrameRequest;
import me.evdezo.android.utils.AnalyticsTracker;

/**
 * 이미지 라우징 할때 사용되는 클랜핑 액티비티
 */
public class CropImageActivity extends android.support.v7.app.AppCompatActivity
{
	/**
	 * Created in onCreate after binding and before the bitmap can arrive, because ImageTarget sets
	 * its scales and calls update on it.
	 */
	private CropViewAttacher cropOverlay;

	@Bind(R.id.image) OverlayImageView imageView;
	@Bind(R.id.image_source_title) TextView imageSourceTitleView;
	@Bind(R.id.image_source_url) TextView imageSourceUrlView;
	@Bind(R.id.copyright_text) TextView copyRightTextView;
	@Bind(R.id.progress_bar) ProgressBar progressBar;

	private ImageRequest imageRequest;
	/**
	 * Null until the menu is created; onBitmapLoaded only enables it when it already exists.
	 */
	MenuItem okMenuItem;

	/**
	 * Size of the bitmap as loaded, before it is resized to the screen width; used to scale the
	 * crop back in the OK handler.
	 */
	private int originalWidth;
	private int originalHeight;

	public static Intent createIntent(Context context, ImageRequest imageRequest)
	{
		Intent i = new Intent(context, CropImageActivity.class);
		i.putExtra("image_request", imageRequest);
		return i;
	}

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_image);
		ButterKnife.bind(this);

		if(getSupportActionBar() != null)
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// The image_request extra is required, since its URI is read without a null check.
		imageRequest = (ImageRequest)getIntent().getSerializableExtra("image_request");
		final Uri uri = imageRequest.getUri();

		Picasso picasso = Picasso.with(this);
		// Evicting the cached copy makes Picasso load the URI again instead of showing an old
		// image.
		picasso.invalidate(uri);
		ImageTarget imageTarget = new ImageTarget()
		{
			@Override public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
			{
				progressBar.setVisibility(View.GONE);
				super.onBitmapLoaded(bitmap, from);
				if(okMenuItem != null)
					okMenuItem.setEnabled(true);
			}

			@Override public void onPrepareLoad(Drawable drawable)
			{
				progressBar.setVisibility(View.VISIBLE);
			}
		};

		// Picasso holds targets weakly, so keeping the target as the view's tag keeps it alive
		// until the load completes.
		imageView.setTag(imageTarget);
		picasso.load(uri).into((Target)imageView.getTag());

		cropOverlay = new CropViewAttacher(imageView, true, 1.56f);

		// 출처 정보가 없으면 Copyright 관련 숨김
		if(TextUtils.isEmpty(imageRequest.getSourceTitle()) && TextUtils.isEmpty(imageRequest.getSourceHost()))
		{
			imageSourceUrlView.setVisibility(View.GONE);
			imageSourceTitleView.setVisibility(View.GONE);
			copyRightTextView.setVisibility(View.GONE);
		}
		else
		{
			imageSourceTitleView.setText(imageRequest.getSourceTitle());
			imageSourceUrlView.setText(getString(R.string.copyright_host_text, imageRequest.getSourceHost()));
		}
	}

	/**
	 * Example at screen width 1080: a 2000x1000 bitmap gives wh 2.0 and height 540, so scale is
	 * (1080 / 1.56) / 540, about 1.28. A 600x1200 bitmap in a 1500-pixel-high view gives wh 0.5,
	 * which is below 1080 / 1500 = 0.72, so scale is 1080 / 750 = 1.44. Otherwise scale stays 1,
	 * and the maximum and medium zooms are 3 and 2 times the minimum.
	 */
	class ImageTarget implements Target
	{
		@Override public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
		{
			final int parentHeight = imageView.getHeight();

			originalWidth = bitmap.getWidth();
			originalHeight = bitmap.getHeight();

			final double wh = (double)bitmap.getWidth() / bitmap.getHeight();

			final int windowWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
			final int windowHeight = (int)((double)windowWidth / wh);

			float scale = 1;
			if(wh >= 1.56f)
			{
				scale = (windowWidth / 1.56f) / windowHeight;
			}
			// 화면 비율보다 wh가 작은 경우
			else if(wh < (float)windowWidth / parentHeight)
			{
				scale = windowWidth / (parentHeight / (float)originalHeight * originalWidth);
			}
			cropOverlay.setMaximumScale(3 * scale);
			cropOverlay.setMediumScale(2 * scale);
			cropOverlay.setMinimumScale(scale);

			// The resized bitmap becomes the view's drawable, and the OK handler divides by its
			// width to get back to original pixels.
			final Bitmap resized = Bitmap.createScaledBitmap(bitmap, windowWidth, windowHeight, false);

			imageView.setImageBitmap(resized);
			cropOverlay.update();
		}

		@Override public void onBitmapFailed(Drawable drawable)
		{

		}

		@Override public void onPrepareLoad(Drawable drawable)
		{
		}
	}

	@Override public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_crop_image, menu);
		// Kept so the image load can enable OK once a bitmap is shown.
		okMenuItem = menu.findItem(R.id.ok);
		return true;
	}

	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean consumed;
		int i = item.getItemId();

		if(i == android.R.id.home)
		{
			AnalyticsTracker.getInstance().trackBack();
			finish();
			consumed = true;
		}
		else if(i == R.id.ok)
		{
			Matrix inverted = new Matrix();
			// Inverting the display matrix maps the on-screen crop rectangle back into the resized
			// bitmap's coordinates.
			cropOverlay.getDisplayMatrix().invert(inverted);

			final Bitmap bitmap = ((BitmapDrawable)imageView.getDrawable()).getBitmap();
			final RectF cropRect = new RectF(cropOverlay.getCropRect());
			inverted.mapRect(cropRect);

			// Example: original width 2000 and displayed width 1080 give a ratio of about 1.85, so
			// a crop left of 100 becomes 185 in the original.
			final double ratio = (double)originalWidth / bitmap.getWidth();
			int width = (int)(cropRect.width() * ratio);
			int top = (int)(cropRect.top * ratio);
			int left = (int)(cropRect.left * ratio);
			int height = (int)(cropRect.height() * ratio);

			if(imageRequest != null)
			{
				PictureFrameRequest frameRequest = new PictureFrameRequest(left, top, width, height,
						new PictureFrameRequest.ImageSize(originalWidth, originalHeight));
				imageRequest.setPictureFrameRequest(frameRequest);
			}

			Intent intent = new Intent();
			intent.putExtra("image_request", imageRequest);
			// The caller receives the same request key with the crop frame attached.
			setResult(RESULT_OK, intent);

			finish();
			consumed = true;
		}
		else
		{
			consumed = super.onOptionsItemSelected(item);
		}
		return consumed;
	}
}
