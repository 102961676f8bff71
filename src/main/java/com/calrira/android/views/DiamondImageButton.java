/*
 * A button clipped to a diamond that spans the measured width and is filled with one color, taken
 * from the diamondColor attribute or from the setters. Each click plays the shake_error animation
 * and adds one crack bitmap, drawn at a random rotation, up to 20. Each click also posts one
 * crack's removal 1.5 s later, so the cracks clear again once clicks stop. onMeasure rebuilds the
 * path that onDraw clips to and fills, and then onDraw hands on to the superclass onDraw.
 */
package com.calrira.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.calrira.android.R;

import java.util.Random;

public class DiamondImageButton extends Button implements View.OnClickListener{
	final Paint paint = new Paint();
	private int size = 0;
	private int color;
	private Path diamondPath = new Path();
	private Rect bounds;
	/**
	 * Number of crack bitmaps drawn; onClick and its delayed decrement keep it between 0 and 20.
	 */
	private int crackCount = 0;
	private Random random;
	Bitmap crackBitmap;

	public DiamondImageButton(Context context) {
		this(context, null);
	}

	public DiamondImageButton(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public DiamondImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		if (attrs != null){
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.diamonbutton);
			// This fallback applies only when attributes were supplied but lack diamondColor.
			color = typedArray.getColor(R.styleable.diamonbutton_diamondColor, Color.parseColor("#ff4900"));
			typedArray.recycle();
		}

		random = new Random();
		paint.setStyle(Paint.Style.FILL_AND_STROKE );
		paint.setAlpha(255);
		paint.setColor(color);
		crackBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.crack);
		// Drawing goes through a software layer on API levels 11 to 17 only; other levels keep the
		// default layer type.
		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		}
		setOnClickListener(this);
	}

	public void setDiamondColorFromRes(int colorRes) {
		color = ContextCompat.getColor(getContext(), colorRes);
		paint.setColor(color);
		invalidate();
	}


	public void setDiamondColor(int color) {
		this.color = color;
		paint.setColor(this.color);
		invalidate();
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// The measured width, which is less than the offered size under wrap_content
		size = getMeasuredWidth();

		// Vertices sit at the midpoints of a square's sides, and the width is used for both axes;
		// e.g. size 100 gives (50,0), (100,50), (50,100) and (0,50).
		diamondPath.reset();
		diamondPath.moveTo(size / 2, 0);
		diamondPath.lineTo(size, size / 2);
		diamondPath.lineTo(size / 2, size);
		diamondPath.lineTo(0, size / 2);
		diamondPath.lineTo(size / 2, 0);
		diamondPath.close();

		bounds = new Rect(0, 0, getWidth(), getHeight());

	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();

		// The clip stays in force until the outer restore, so the crack bitmaps drawn inside it
		// cannot show outside the diamond.
		canvas.clipPath(diamondPath, Region.Op.INTERSECT);
		canvas.drawPath(diamondPath, paint);
		for(int i = 0; i < crackCount; i++){
			canvas.save();
			// nextInt() % 360 lies in -359..359, so each crack turns either way about the canvas
			// origin, and the angle changes on every redraw.
			canvas.rotate(random.nextInt() % 360);
			// Cracks step along the diagonal: width 200 with 4 cracks gives x offsets 0, 50, 100
			// and 150. crackCount is at least 1 inside the loop, so the division never meets zero.
			canvas.drawBitmap(crackBitmap, (getWidth() / crackCount) * i, (getHeight() / crackCount) * i, null);
			canvas.restore();
		}

		canvas.restore();


		super.onDraw(canvas); // Let the button draw the text

	}

	public void shake(){
		Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.shake_error);
		startAnimation(shake);
	}

	@Override
	public void onClick(View v) {
		shake();
		// The cap of 20 keeps rapid clicking from growing the count, and so the draw loop, without
		// bound.
		crackCount++;
		if(crackCount > 20){
			crackCount = 20;
		}
		invalidate();
		// Every click posts its own decrement, so n clicks remove n cracks over time; the guard
		// stops the count at 0 when the cap had already absorbed some clicks.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				if (crackCount > 0) {
					crackCount--;
				}
				invalidate();
			}
		}, 1500);
	}
}
