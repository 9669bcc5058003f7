/*
 * ImageView whose two bottom corners are cut to quarter-ellipse curves. Each draw renders the view
 * into an offscreen bitmap, erases the corner areas with a DST_OUT paint, then copies the bitmap
 * onto the real canvas. Corner sizes come from the roundWidth and roundHeight attributes when an
 * AttributeSet is given, otherwise from a density-scaled default.
 */
package com.renmelio.gtravel.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renmelio.gtravel.R;

/**
 * 带圆角的ImageView（仅下方两角）
 */
public class RoundAngleDownImageView extends ImageView {

    private Paint paint;
    private Paint clearPaint;
    private int cornerWidth = 5;
    private int cornerHeight = 5;

    public RoundAngleDownImageView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public RoundAngleDownImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public RoundAngleDownImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
            cornerWidth = typedArray.getDimensionPixelSize(
            		R.styleable.RoundAngleImageView_roundWidth, cornerWidth);
            cornerHeight = typedArray.getDimensionPixelSize(
            		R.styleable.RoundAngleImageView_roundHeight, cornerHeight);
            typedArray.recycle();
        } else {
            float density = context.getResources().getDisplayMetrics().density;
            // On a density of 3.0 the default 5 becomes 15 pixels; the cast truncates, so 1.5
            // gives 7. With an AttributeSet but no attribute, 5 stays raw pixels.
            cornerWidth = (int) (cornerWidth * density);
            cornerHeight = (int) (cornerHeight * density);
        }

        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        // DST_OUT keeps the destination only where the source is transparent, so filling a path
        // with this opaque paint erases the pixels under it.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        clearPaint = new Paint();
        clearPaint.setXfermode(null);
    }   

    @Override
	public void draw(Canvas canvas) {
		// Drawing into a separate bitmap limits the erasing to the view's own pixels; a new bitmap
		// is made and recycled on every draw.
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
		Canvas c = new Canvas(bitmap);
		super.draw(c);
		drawLeftCorner(c);
		drawRightCorner(c);
		canvas.drawBitmap(bitmap, 0, 0, clearPaint);
		bitmap.recycle();
	}

    private void drawLeftCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(0, getHeight() - cornerHeight);
        path.lineTo(0, getHeight() );
        path.lineTo(cornerWidth, getHeight());
        // The oval spans 2*cornerWidth by 2*cornerHeight at bottom-left; the arc starts at 90
        // degrees, its bottom point (cornerWidth, height), and sweeps to its left point, enclosing
        // the area outside the curve.
        path.arcTo(new RectF(0, getHeight() - 2*cornerHeight, 0 + 2 * cornerWidth, getHeight()), 90f, 90f);
        path.close();
        canvas.drawPath(path, paint);
    }
    private void drawRightCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(getWidth() - cornerWidth, getHeight());
        path.lineTo(getWidth(), getHeight());
        path.lineTo(getWidth(), getHeight() - cornerHeight);
        // Mirrored: the arc runs from 0 degrees at (width, height-cornerHeight) to 90 degrees at
        // (width-cornerWidth, height).
        path.arcTo(new RectF(
        		getWidth() - 2*cornerWidth, 
        		getHeight() - 2 * cornerHeight, 
        		getWidth(),
        		getHeight()), 
        		0f, 
        		90f);
        path.close();
        canvas.drawPath(path, paint);
    }
}
