package unnamed;

import fr.dralerix.welcomr.utils.camera.GraphicOverlay;

/**
 * Ties one tracked code to its overlay graphic and removes the graphic when the code goes missing
 * or tracking ends.
 */
final class FaceTrackerCallback extends TrackerCallback
{
	private GraphicOverlay<FaceGraphic> overlay;
	private FaceGraphic                 graphic;
	private FaceTrackerFactory.FaceListener listener;

	FaceTrackerCallback(GraphicOverlay<FaceGraphic> overlay, FaceGraphic graphic, FaceTrackerFactory.FaceListener listener)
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
	public void onNewFace(Object face)
	{
		// The listener is told first, then the graphic takes the code. postInvalidate allows a
		// redraw request from a non-UI thread.
		QrCode qrCode = (QrCode)face;
		listener.onFace(qrCode);
		graphic.face = qrCode;
		overlay.add(graphic);
		graphic.overlay.postInvalidate();
	}

	@Override
	public void onDone()
	{
		overlay.remove(graphic);
	}
}
