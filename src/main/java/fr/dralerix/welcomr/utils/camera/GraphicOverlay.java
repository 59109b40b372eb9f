/*
 * View that holds a set of Graphic objects and draws each one over the camera preview on every
 * onDraw. setCameraInfo supplies the preview size and camera facing. onDraw turns these into
 * preview-to-canvas scale factors, which each Graphic uses through translateX and scaleY. add,
 * remove, getGraphics, setCameraInfo and onDraw all hold lock, and so does the preview when it
 * clears the set.
 */
package fr.dralerix.welcomr.utils.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class GraphicOverlay<T extends GraphicOverlay.Graphic> extends View
{
    /**
     * Guards graphics, the preview size and facing.
     */
    final Object lock = new Object();
    private int previewWidth;
    /**
     * Recomputed only in onDraw, so the getters return 1.0 until the first draw with a known
     * preview size.
     */
    private float widthScaleFactor = 1.0F;
    private int previewHeight;
    private float heightScaleFactor = 1.0F;
    /**
     * When this equals the front-facing constant, x coordinates are mirrored.
     */
    private int facing = 0;
    /**
     * A HashSet: adding the same graphic twice keeps one entry, and drawing order is unspecified.
     */
    Set<T> graphics = new HashSet<>();

    public GraphicOverlay(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    //==============================================================================================
    // public
    //==============================================================================================
    public abstract static class Graphic
    {
        public GraphicOverlay overlay;

        public Graphic(GraphicOverlay overlay)
        {
            this.overlay = overlay;
        }

        private float scaleX(float horizontal)
        {
            return horizontal * this.overlay.widthScaleFactor;
        }

        /**
         * For the front camera the scaled x is mirrored against the overlay width. For example,
         * width 1080, factor 2.25 and x=100 give 1080-225=855. Otherwise it is just the scaled x.
         */
        public final float translateX(float x)
        {
            return this.overlay.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? (float) this.overlay.getWidth() - this.scaleX(x) : this.scaleX(x);
        }

        public final float scaleY(float vertical)
        {
            return vertical * this.overlay.heightScaleFactor;
        }

        public abstract void draw(Canvas canvas);
    }

    /**
     * Unlike remove, this posts no invalidate; the graphic shows up at the next redraw.
     */
    public final void add(T graphic)
    {
        synchronized (this.lock)
        {
            this.graphics.add(graphic);
        }
    }

    public final void remove(T graphic)
    {
        synchronized (this.lock)
        {
            this.graphics.remove(graphic);
        }

        this.postInvalidate();
    }

    public List<T> getGraphics()
    {
        synchronized (this.lock)
        {
            // Returns a copy taken under the lock, so callers can iterate it without holding the
            // lock.
            return new Vector<>(this.graphics);
        }
    }

    public float getWidthScaleFactor()
    {
        return this.widthScaleFactor;
    }

    public float getHeightScaleFactor()
    {
        return this.heightScaleFactor;
    }

    public final void setCameraInfo(int previewWidth, int previewHeight, int facing)
    {
        synchronized (this.lock)
        {
            this.previewWidth = previewWidth;
            this.previewHeight = previewHeight;
            this.facing = facing;
        }

        // The scale factors are not updated here; the redraw requested here recomputes them in
        // onDraw.
        this.postInvalidate();
    }

    //==============================================================================================
    // Drawing
    //==============================================================================================
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        synchronized (this.lock)
        {
            // A zero size, as before setCameraInfo, keeps the previous factors and avoids a
            // division by zero. For example, a canvas 1080 wide and a preview 480 wide give 2.25.
            if (this.previewWidth != 0 && this.previewHeight != 0)
            {
                this.widthScaleFactor = (float) canvas.getWidth() / (float) this.previewWidth;
                this.heightScaleFactor = (float) canvas.getHeight() / (float) this.previewHeight;
            }

            Iterator iterator = this.graphics.iterator();

            while (iterator.hasNext())
            {
                T graphic = (T) iterator.next();
                graphic.draw(canvas);
            }
        }
    }
}
