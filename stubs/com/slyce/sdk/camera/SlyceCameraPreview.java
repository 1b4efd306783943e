// Stand-in for the Slyce SDK's SlyceCameraPreview: a plain surface in the camera screen; it draws no preview.
package com.slyce.sdk.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceView;

@SuppressWarnings("deprecation")
public class SlyceCameraPreview extends SurfaceView {

	public SlyceCameraPreview(Context context, Camera camera) {
		super(context);
	}
}
