/*
 * An ImageView that paints its picture inside a diamond with a 3 px blue outline. The picture
 * reaches onDraw through a BitmapShader on the shared fill paint. initPaint sets that shader from
 * a drawable already present at construction. setImage instead loads a URL with Glide, and when
 * the resource arrives applyDrawable replaces the shader and a redraw is posted. Both paths first
 * crop the bitmap to a centered square, and onDraw never calls the superclass, so only the diamond
 * and its outline are painted.
 */
package com.calrira.android.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class DiamondImageView extends ImageView{
	/**
	 * Fill paint whose shader carries the cropped picture; initPaint, applyDrawable and onDraw all
	 * share it.
	 */
	final Paint paint = new Paint();
	final Paint borderPaint = new Paint();
	final Path path = new Path();

	public DiamondImageView(Context context) {
		super(context);
		initPaint();
	}

	public DiamondImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public DiamondImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	private void initPaint(){
		Drawable drawable = getDrawable();
		if(drawable != null){
			// The drawable here is whatever the superclass constructor set, for example from src,
			// and the cast expects a BitmapDrawable.
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			Bitmap bitmap = bitmapDrawable.getBitmap();
			bitmap = cropToSquare(bitmap);
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			paint.setDither(true);
			paint.setStyle(Paint.Style.FILL);

			// The shader maps the bitmap 1:1 from the view origin with no scaling to the view's
			// size; CLAMP repeats edge pixels beyond the bitmap.
			BitmapShader shader = new BitmapShader(bitmap,Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			paint.setShader(shader);
		}
	}

	private void applyDrawable(Drawable drawable){
		if(drawable != null){
			// The cast expects Glide's current drawable to be a GlideBitmapDrawable.
			GlideBitmapDrawable glideBitmapDrawable = (GlideBitmapDrawable) drawable;
			Bitmap bitmap = glideBitmapDrawable.getBitmap();
			bitmap = cropToSquare(bitmap);
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			paint.setDither(true);
			paint.setStyle(Paint.Style.FILL);

			BitmapShader shader = new BitmapShader(bitmap,Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			paint.setShader(shader);
		}
	}

	public void setImage(String url){
		Glide.with(getContext()).load(url).listener(new RequestListener() {
			@Override
			public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
								// Glide's listener is used with raw types here, so the arguments
								// are cast before going to the typed helpers below.
								return handleException(e, (String) model, target, isFirstResource);
			}

			@Override
			public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
								return handleResourceReady((GlideDrawable) resource, (String) model, (Target<GlideDrawable>) target, isFromMemoryCache, isFirstResource);
			}

			public boolean handleResourceReady(GlideDrawable resourceGlideDrawable, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
				// The shader is replaced with the new bitmap; postInvalidate queues the redraw on
				// the UI thread, so it works from any thread.
				applyDrawable(resourceGlideDrawable.getCurrent());
				postInvalidate();
				return false; //return false so Glide still sets the resource on the target
			}

			public boolean handleException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
				// Returning false lets Glide handle the failure the same way it would with no
				// listener.
				return false;
			}
		}).into(this);
	}


	private Bitmap cropToSquare(Bitmap bitmap){
		int width  = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Takes the centered square whose side is the shorter edge; e.g. 400x300 starts at x 50
		// and yields 300x300, and 300x400 starts at y 50.
		if(width >= height) {
			bitmap = Bitmap.createBitmap(bitmap, width / 2 - height / 2, 0, height, height);
		}else{
			bitmap = Bitmap.createBitmap(bitmap, 0, height / 2 - width / 2, width, width);
		}
		return bitmap;
	}


	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn before the view has a size.
		if(getWidth() == 0 || getHeight() == 0)
			return;
		// The right vertex sits 3 px in from the edge, the same as the border stroke width set
		// below. The path is built anew for the current size on each draw.
		path.reset();
		path.moveTo(canvas.getWidth()/2, 0);
		path.lineTo(canvas.getWidth()-3, (canvas.getHeight()/2));
		path.lineTo(canvas.getWidth()/2, canvas.getHeight());
		path.lineTo(0, (canvas.getHeight()/2));
		path.lineTo(canvas.getWidth()/2, 0);

		canvas.drawPath(path, paint);
		// The fill uses the shader; the border has a plain stroke paint of its own, so the fill
		// paint stays as it is for the next draw.
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(Color.parseColor("#2eb5e7"));
		borderPaint.setStrokeWidth(3);
		canvas.drawPath(path, borderPaint);
	}

	public static Bitmap getCroppedBitmap(Bitmap bitmap, int radius) {
		// Makes a radius-by-radius bitmap and fills a square of that side in blue, after rotating
		// the canvas 45 degrees about its top-left corner, so only the part of the turned square
		// inside the bitmap shows.
		Bitmap output = Bitmap.createBitmap(radius,  radius , Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0,  radius, radius );
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		paint.setColor(Color.parseColor("#2eb5e7"));
		canvas.save();
        canvas.rotate(45);
		canvas.drawRect( rect, paint);
		canvas.restore();
		return output;
	}
}
