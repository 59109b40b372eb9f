/*
 * Draws one tracked code as a colored outline with its value on an overlay. The tracker callback
 * stores the latest code in qrCode, and the overlay calls draw, which maps the code's bounding box
 * into overlay coordinates before drawing. Each construction advances a color index shared by all
 * instances, so box and text of one graphic share a color while graphics made one after another
 * differ.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import fr.dralerix.welcomr.utils.camera.GraphicOverlay;

/**
 * Graphic instance for rendering the bounding box and text of a detected code within an associated
 * graphic overlay view.
 */
public final class QrCodeGraphic extends GraphicOverlay.Graphic
{
	private static final int COLOR_CHOICES[] =
	{
		Color.BLUE,
		Color.CYAN,
		Color.GREEN
	};

	/**
	 * Static, so the color cycle runs across all graphics: the index goes 0, 1, 2, 0, and the
	 * first graphic is drawn in cyan.
	 */
	private static int colorIndex = 0;
	int         trackingId;
	private Paint textPaint;
	private Paint boxPaint;
	/**
	 * Written by the tracker callback and read in draw; volatile makes a new value visible to the
	 * drawing thread.
	 */
	volatile QrCode qrCode;

	QrCodeGraphic(GraphicOverlay overlay)
	{
		super(overlay);

		// Cycle through the colors for each new graphic.
		colorIndex = (colorIndex + 1) % COLOR_CHOICES.length;
		// Example with three colors: the first graphic gets index 1 (cyan), the second 2 (green),
		// the third wraps to 0 (blue) and the fourth is cyan again.
		int selectedColor = COLOR_CHOICES[colorIndex];

		boxPaint = new Paint();
		boxPaint.setColor(selectedColor);
		// A stroke-only paint draws just the outline, so the code inside the box stays visible.
		boxPaint.setStyle(Paint.Style.STROKE);
		boxPaint.setStrokeWidth(4.0f);

		textPaint = new Paint();
		textPaint.setColor(selectedColor);
		textPaint.setTextSize(36.0f);
	}

	/**
	 * Draws the bounding box and text of the current code on the supplied canvas.
	 */
	@Override
	public void draw(Canvas canvas)
	{
		// Read once so a concurrent update cannot change the value between the null check and
		// drawing.
		QrCode f = this.qrCode;
		if (f != null)
		{
			/* display the bounding box in overlay coordinates */
			RectF box = new RectF(f.getBoundingBox());
			// Each edge is mapped on its own axis, left and right through translateX and top and
			// bottom through scaleY, and the mapped box is then drawn.
			box.left = translateX(box.left);
			box.top = scaleY(box.top);
			box.right = translateX(box.right);
			box.bottom = scaleY(box.bottom);
			canvas.drawRect(box, boxPaint);
			/* display the text at the bottom left corner of the box */
			canvas.drawText(f.value, box.left, box.bottom, textPaint);
		}
	}
}
