/*
 * Hosts a SurfaceView for a camera preview, sizes it to cover this view while keeping the
 * preview's aspect ratio, and starts the camera once a start has been requested and the surface
 * exists. Callers set cameraSource, optionally graphicOverlay, and startRequested. start() is
 * retried from surface creation and from every layout pass, so whichever of those happens last
 * starts the camera. On start, the overlay gets the preview size in display orientation and its
 * graphics are cleared.
 */
package fr.dralerix.welcomr.utils.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

import unnamed.CameraSource;
import unnamed.Size;

public class CameraSourcePreview extends ViewGroup
{
    private Context context;
    private SurfaceView surfaceView;
    /**
     * Must be set true before start() does anything; it is cleared once cameraSource.start has
     * returned.
     */
    public boolean startRequested;
    /**
     * True while the preview surface exists; set and cleared by SurfaceCallback.
     */
    private boolean surfaceReady;

    /**
     * Must be non-null whenever startRequested is true, because start() uses it without checking.
     */
    public CameraSource cameraSource;

    public GraphicOverlay graphicOverlay;

    public CameraSourcePreview(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        this.context = context;
        this.startRequested = false;
        this.surfaceReady = false;

        this.surfaceView = new SurfaceView(context);
        this.surfaceView.getHolder().addCallback(new SurfaceCallback());
        this.addView(this.surfaceView);

    }

    /**
     * True only when the configuration says portrait; every other orientation value is handled as
     * landscape.
     */
    private boolean isPortrait()
    {
        int orientation = this.context.getResources().getConfiguration().orientation;

        return !(orientation == Configuration.ORIENTATION_LANDSCAPE) && orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    //==============================================================================================
    // Public
    //==============================================================================================
    public final void stop()
    {
        if (this.cameraSource != null)
        {
            this.cameraSource.stop();
        }
    }

    public final void start() throws IOException
    {
        // Does nothing until both flags hold; onLayout and surfaceCreated call this again, so the
        // later of the two events triggers the start.
        if (this.startRequested && this.surfaceReady)
        {
            this.cameraSource.start(this.surfaceView.getHolder());
            if (this.graphicOverlay != null)
            {
                Size size = this.cameraSource.previewSize;
                // The overlay gets the short side as width in portrait and as height otherwise.
                // For example, a 640x480 preview is passed as 480x640 in portrait.
                int min = Math.min(size.width, size.height);
                int max = Math.max(size.width, size.height);
                if (this.isPortrait())
                {
                    this.graphicOverlay.setCameraInfo(min, max, this.cameraSource.facing);
                }
                else
                {
                    this.graphicOverlay.setCameraInfo(max, min, this.cameraSource.facing);
                }

                // Clear the overlay's graphics
                GraphicOverlay overlay = this.graphicOverlay;
                // The set is cleared under the overlay's own lock, which its drawing and
                // add/remove also hold, so a draw never sees the set mid-change.
                synchronized (overlay.lock)
                {
                    overlay.graphics.clear();
                }
                overlay.postInvalidate();
            }
            // Reset only after cameraSource.start returned normally; if it throws, the request
            // stays pending and the next layout or surface creation retries.
            this.startRequested = false;
        }
    }

    //==============================================================================================
    // Layout
    //==============================================================================================
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        // Fallback size used until the camera source reports a preview size.
        int previewWidth = 320;
        int previewHeight = 240;
        if (this.cameraSource != null)
        {
            Size size = this.cameraSource.previewSize;
            if (size != null)
            {
                previewWidth = size.width;
                previewHeight = size.height;
            }
        }

        // In portrait the preview is treated as rotated, so width and height are swapped before
        // the aspect ratios are compared.
        if (this.isPortrait())
        {
            int tmp = previewWidth;
            previewWidth = previewHeight;
            previewHeight = tmp;
        }

        int viewWidth = right - left;
        int viewHeight = bottom - top;

        int childWidth;
        int childHeight;
        int childXOffset = 0;
        int childYOffset = 0;
        float widthRatio = (float) viewWidth / (float) previewWidth;
        float heightRatio = (float) viewHeight / (float) previewHeight;

        // The larger ratio wins so the child covers the whole view, and the overflow is centred.
        // For example, a 1080x1920 view and a 480x640 preview give ratios 2.25 and 3.0, so the
        // child is 1440x1920 and shifted 180 to the left.
        if (widthRatio > heightRatio)
        {
            childWidth = viewWidth;
            childHeight = (int) ((float) previewHeight * widthRatio);
            childYOffset = (childHeight - viewHeight) / 2;
        }
        else
        {
            childWidth = (int) ((float) previewWidth * heightRatio);
            childHeight = viewHeight;
            childXOffset = (childWidth - viewWidth) / 2;
        }

        for (int i = 0; i < this.getChildCount(); ++i)
        {
            // Negative offsets push the overflow equally past both edges of this view.
            this.getChildAt(i).layout(-1 * childXOffset, -1 * childYOffset, childWidth - childXOffset, childHeight - childYOffset);
        }

        try
        {
            // Layout is one of the retry points for start. Failures are ignored here and leave the
            // request pending.
            this.start();
        }
        catch (IOException | SecurityException e)
        {

        }
    }

    //==============================================================================================
    // Internal
    //==============================================================================================
    final class SurfaceCallback implements SurfaceHolder.Callback
    {
        private SurfaceCallback()
        {

        }

        @Override
        public final void surfaceCreated(SurfaceHolder surface)
        {
            // The flag is set before calling start, which checks it.
            CameraSourcePreview.this.surfaceReady = true;

            try
            {
                CameraSourcePreview.this.start();
            }
            catch (SecurityException | IOException e)
            {

            }
        }

        @Override
        public final void surfaceDestroyed(SurfaceHolder holder)
        {
            // From now on start() does nothing until a new surface is created; the camera itself
            // is not stopped here.
            CameraSourcePreview.this.surfaceReady = false;
        }

        @Override
        public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
        {

        }
    }
}
