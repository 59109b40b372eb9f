package unnamed;

import fr.dralerix.welcomr.utils.camera.GraphicOverlay;

/**
 * Factory for creating a tracker together with its graphic on the overlay.
 */
public final class FaceTrackerFactory implements FrameProcessor.TrackerFactory<QrCode>
{
	private GraphicOverlay<FaceGraphic> overlay;
	private FaceListener              listener;

	public FaceTrackerFactory(GraphicOverlay<FaceGraphic> overlay, FaceListener listener)
	{
		this.overlay = overlay;
		this.listener = listener;
	}

	@Override
	public TrackerCallback create()
	{
		// Each tracker gets its own graphic, so each new code takes the next color; all trackers
		// share one overlay and listener.
		FaceGraphic graphic = new FaceGraphic(overlay);
		return new FaceTrackerCallback(overlay, graphic, listener);
	}

	public interface FaceListener
	{
		/**
		 * Called with each detected code.
		 */
		void onFace(QrCode face);
	}
}
