// Stand-in for Google Play services vision CameraSource: the camera is the image file named by
// -Dwelcomr.camera.image, read again for each frame and handed to the detector.
package unnamed;

import android.content.Context;
import android.view.SurfaceHolder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public final class CameraSource {

    public static final class Builder {
        public final CameraSource cameraSource = new CameraSource();
        public final FrameDetector detector;

        public Builder(Context context, FrameDetector detector) {
            this.detector = detector;
        }
    }

    public Size previewSize;
    public int facing;
    private int requestedWidth;
    private int requestedHeight;
    private float fps = 30.0f;
    private String focusMode;
    private String flashMode;
    private FrameProcessingRunnable frameProcessor;
    private Thread processingThread;

    public static void applyFacing(CameraSource source) {
        source.facing = 0;
    }

    public static void applyPreviewWidth(CameraSource source) {
        source.requestedWidth = 1600;
    }

    public static void applyPreviewHeight(CameraSource source) {
        source.requestedHeight = 1024;
    }

    public static void applyFps(CameraSource source) {
        source.fps = 15.0f;
    }

    public static void setFocusMode(CameraSource source, String mode) {
        source.focusMode = mode;
    }

    public static void applyFlashMode(CameraSource source) {
        source.flashMode = "off";
    }

    public static void setFrameProcessor(CameraSource source, FrameProcessingRunnable runnable) {
        source.frameProcessor = runnable;
    }

    private static BufferedImage readFrame() throws IOException {
        String path = System.getProperty("welcomr.camera.image");
        BufferedImage image = path == null ? null : ImageIO.read(new File(path));
        if (image == null)
            throw new IOException("No camera image: " + path);
        return image;
    }

    /**
     * Opens the camera and starts delivering frames; does nothing if already started.
     *
     * @throws IOException if the camera image can't be read
     */
    public synchronized void start(SurfaceHolder holder) throws IOException {
        if (this.processingThread != null)
            return;
        BufferedImage image = readFrame();
        this.previewSize = new Size(image.getWidth(), image.getHeight());
        this.processingThread = new Thread(this.frameProcessor, "camera-frames");
        this.processingThread.setDaemon(true);
        this.processingThread.start();
    }

    public synchronized void stop() {
        Thread thread = this.processingThread;
        this.processingThread = null;
        if (thread == null)
            return;
        thread.interrupt();
        if (thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public void release() {
        stop();
        this.frameProcessor.detector.release();
    }

    public final class FrameProcessingRunnable implements Runnable {
        private final FrameDetector detector;

        public FrameProcessingRunnable(FrameDetector detector) {
            this.detector = detector;
        }

        @Override
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    BufferedImage image = readFrame();
                    int width = image.getWidth();
                    int height = image.getHeight();
                    this.detector.receiveFrame(image.getRGB(0, 0, width, height, null, 0, width), width, height);
                } catch (IOException e) {
                    // A frame that can't be read is skipped; the next period tries again.
                }
                try {
                    // The sleep comes after the frame is decoded, e.g. 66 ms at 15 fps, so frames
                    // arrive slower than fps; the real source follows the camera's own rate.
                    Thread.sleep((long) (1000 / fps));
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
