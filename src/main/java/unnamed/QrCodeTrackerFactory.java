/*
 * Builds one tracker callback per tracked code, each with a fresh graphic, all sharing the overlay
 * and the listener given to the constructor.
 */
package unnamed;

import fr.dralerix.welcomr.utils.camera.GraphicOverlay;

/**
 * Factory for creating a tracker together with its graphic on the overlay.
 */
public final class QrCodeTrackerFactory implements FrameProcessor.TrackerFactory<QrCode>
{
	private GraphicOverlay<QrCodeGraphic> overlay;
	private QrCodeListener              listener;

	public QrCodeTrackerFactory(GraphicOverlay<QrCodeGraphic> overlay, QrCodeListener listener)
	{
		this.overlay = overlay;
		this.listener = listener;
	}

	@Override
	public TrackerCallback create()
	{
		// Each tracker gets its own graphic, so each new code takes the next color; all trackers
		// share one overlay and listener.
		QrCodeGraphic graphic = new QrCodeGraphic(overlay);
		return new QrCodeTrackerCallback(overlay, graphic, listener);
	}

	/**
	 * Receives every update of every tracker, not only a first detection, so the same value can
	 * arrive many times.
	 */
	public interface QrCodeListener
	{
		/**
		 * Called with each detected code.
		 */
		void onQrCode(QrCode code);
	}
}
