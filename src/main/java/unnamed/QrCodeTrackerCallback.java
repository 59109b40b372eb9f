/*
 * Links one tracker's lifecycle to one QrCodeGraphic. Each update passes the code to the shared
 * listener, stores it in the graphic, puts the graphic on the overlay and asks for a redraw, while
 * missing or done take the graphic off again.
 */
package unnamed;

import fr.dralerix.welcomr.utils.camera.GraphicOverlay;

/**
 * Ties one tracked code to its overlay graphic and removes the graphic when the code goes missing
 * or tracking ends.
 */
final class QrCodeTrackerCallback extends TrackerCallback
{
	private GraphicOverlay<QrCodeGraphic> overlay;
	private QrCodeGraphic                 graphic;
	private QrCodeTrackerFactory.QrCodeListener listener;

	QrCodeTrackerCallback(GraphicOverlay<QrCodeGraphic> overlay, QrCodeGraphic graphic, QrCodeTrackerFactory.QrCodeListener listener)
	{
		this.overlay = overlay;
		this.graphic = graphic;
		this.listener = listener;
	}

	@Override
	public void onMissing()
	{
		overlay.remove(graphic);
	}

	@Override
	public void onTrackingId(int id)
	{
		graphic.trackingId = id;
	}

	@Override
	public void onUpdate(Object item)
	{
		// The listener is told first, then the graphic takes the code. postInvalidate allows a
		// redraw request from a non-UI thread.
		QrCode qrCode = (QrCode)item;
		listener.onQrCode(qrCode);
		graphic.qrCode = qrCode;
		// Adding on every update, not once, is what puts the graphic back after onMissing removed
		// it.
		overlay.add(graphic);
		graphic.overlay.postInvalidate();
	}

	@Override
	public void onDone()
	{
		overlay.remove(graphic);
	}
}
