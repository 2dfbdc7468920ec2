package com.velrivel.army.photosuit.montage;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;

/**
 * Portrait preview surface for a Camera passed in by the caller. It does not open or release the
 * camera itself.
 */
@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	private SurfaceHolder surfaceHolder;
	private Camera camera;
	private Context context;

	private List<Camera.Size> supportedPreviewSizes;
	private Camera.Size previewSize;

	// constructor initialize everything
	@SuppressWarnings("deprecation")
	public CameraPreview(Context context, Camera camera) {
		super(context);
		this.context = context;
		this.camera = camera;

		supportedPreviewSizes = this.camera.getParameters()
				.getSupportedPreviewSizes();

		for (Camera.Size size : supportedPreviewSizes) {
			surfaceHolder = getHolder();
		}

		surfaceHolder.addCallback(this);
		// Push buffers were required for camera preview on old platform versions. Newer versions
		// ignore this call.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * Picks the size whose width/height is within 0.1 of h/w and whose height is nearest h. The
	 * preview is turned 90 degrees, so a camera's landscape size fills the portrait view. For
	 * example, a 480x640 view gives a target of 640/480 ≈ 1.33, so a size with ratio 1.25 passes
	 * and one with 1.78 does not. Returns null for a null or empty list.
	 */
	private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w,
			int h) {
		final double ASPECT_TOLERANCE = 0.1;
		double targetRatio = (double) h / w;
		if (sizes == null)
			return null;

		Camera.Size optimalSize = null;

		double minDiff = Double.MAX_VALUE;

		int targetHeight = h;

		for (Camera.Size size : sizes) {
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
				continue;

			if (Math.abs(size.height - targetHeight) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height - targetHeight);
			}
		}

		// no size matches the aspect ratio: take the closest height
		if (optimalSize == null) {
			minDiff = Double.MAX_VALUE;
			for (Camera.Size size : sizes) {
				if (Math.abs(size.height - targetHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}
		return optimalSize;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int width = resolveSize(getSuggestedMinimumWidth(),
				widthMeasureSpec);
		final int height = resolveSize(getSuggestedMinimumHeight(),
				heightMeasureSpec);
		if (supportedPreviewSizes != null) {
			previewSize = getOptimalPreviewSize(supportedPreviewSizes, width,
					height);
		}

		float ratio;
		// The ratio is always long side over short side, so it is at least 1 whatever the size's
		// orientation. For example, 1280x720 gives 1.78, and a 1080 px wide view is measured 1920
		// px tall.
		if (previewSize.height >= previewSize.width)
			ratio = (float) previewSize.height / previewSize.width;
		else
			ratio = (float) previewSize.width / previewSize.height;

		setMeasuredDimension(width, (int) (ratio * width));
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format,
			int width, int height) {

		// There is nothing to attach the preview to until the surface exists.
		if (surfaceHolder.getSurface() == null) {
			return;
		}

		try {
			// The preview must stop before its parameters change. The call may fail when no
			// preview is running, so errors are ignored.
			camera.stopPreview();
		} catch (Exception e) {
		}

		// Any failure here leaves the preview stopped; the error is printed.
		try {
			Camera.Parameters parameters = camera.getParameters();
			// previewSize is set in onMeasure, so measuring must happen before the surface
			// changes.
			parameters.setPreviewSize(previewSize.width, previewSize.height);
			camera.setParameters(parameters);
			// Rotates the preview by 90 degrees to fit a portrait layout.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
