/*
 * A Glide bitmap transformation that redraws the source into a bitmap of the same size. It shows
 * the source only inside a diamond whose corners are the midpoints of the edges, with a 3 px blue
 * outline. The output bitmap comes from the pool when one of that size and ARGB_8888 config is
 * free, and is otherwise created. It is returned wrapped in a BitmapResource tied to the pool, and
 * its size follows the source rather than outWidth and outHeight.
 */
package com.calrira.android.views;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

public class DiamondTransformation implements Transformation<Bitmap> {
    private final BitmapPool bitmapPool;


    public DiamondTransformation(BitmapPool pool) {
        this.bitmapPool = pool;
    }

    @Override public Resource<Bitmap> transform(Resource<Bitmap> resource,
                                                int outWidth, int outHeight) {
        Bitmap source = resource.get();

        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        // A pooled bitmap of exactly this size and config is reused when one is available, which
        // avoids an allocation on repeated loads.
        Bitmap result = bitmapPool.get(width, height, config);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, config);
        }

        // The paints and path are built on each transform, from that source's pixels and size.
        Paint fillPaint = new Paint();
        Path diamondPath = new Path();
        fillPaint.setAntiAlias(true);
        fillPaint.setFilterBitmap(true);
        fillPaint.setDither(true);
        fillPaint.setStyle(Paint.Style.FILL);
        BitmapShader shader = new BitmapShader(source, BitmapShader.TileMode.CLAMP,
                BitmapShader.TileMode.CLAMP);
        fillPaint.setShader(shader);
        // Corners at the edge midpoints; e.g. 200x100 gives (100,0), (200,50), (100,100) and
        // (0,50).
        diamondPath.moveTo(width / 2, 0);
        diamondPath.lineTo(width, height / 2);
        diamondPath.lineTo(width / 2, height);
        diamondPath.lineTo(0, height / 2);
        diamondPath.lineTo(width / 2, 0);
        Paint strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setFilterBitmap(true);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.parseColor("#2eb5e7"));
        strokePaint.setStrokeWidth(3);
        Canvas canvas = new Canvas(result);
        // The fill is drawn first and the stroke second, so the outline lies over the diamond's
        // edge.
        canvas.drawPath(diamondPath, fillPaint);
        canvas.drawPath(diamondPath, strokePaint);
        return BitmapResource.obtain(result, bitmapPool);
    }

    @Override public String getId() {
        // Glide uses this id in cache keys; it is the same for every instance because the
        // transformation takes no parameters.
        return "DiamondTransformation()";
    }
}
