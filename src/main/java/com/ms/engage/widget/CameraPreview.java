/*
 * A ViewGroup that drives an android.hardware.Camera through a SurfaceView's holder and lays out a
 * preview child to match the aspect ratio of the chosen camera size. setCamera stores the camera,
 * reads its supported picture sizes and applies rotation, macro focus and auto flash. onMeasure
 * then picks previewSize from those sizes, and onLayout centres the first child using that size's
 * ratio. The surface callbacks bind the camera to the surface and apply previewSize as the picture
 * size before starting the preview; refreshCamera stops the preview, optionally swaps the camera
 * and restarts it.
 */
package com.ms.engage.widget;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class CameraPreview extends ViewGroup
        implements SurfaceHolder.Callback {
    /**
     * Also selects the measuring mode in onMeasure: true takes the resolved suggested minimum
     * size, while false falls back to 150 pixels for unconstrained dimensions.
     */
    boolean flashEnabled = true;
    Camera camera;
    Camera.Size previewSize;
    List supportedSizes;

    public SurfaceHolder mHolder;

    /**
     * The callbacks are registered on the holder of the given SurfaceView, not on this group;
     * PUSH_BUFFERS is the surface type older platform versions required for camera preview.
     */
    public CameraPreview(Context context, SurfaceView surfaceView) {
        super(context);
        mHolder = surfaceView.getHolder();
        mHolder.addCallback(this);
        mHolder.setType
                (SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

    }

    public void addCallback(){
        mHolder.addCallback(this);
    }

    public SurfaceHolder getHolder(){
        return mHolder;
    }

    /**
     * Reports flash only when a camera is set, a current flash mode exists, and the supported
     * modes are not empty; a list holding only FLASH_MODE_OFF counts as no flash.
     */
    public boolean hasFlash() {
        if (camera == null) {
            return false;
        }

        Camera.Parameters parameters = camera.getParameters();

        if (parameters.getFlashMode() == null) {
            return false;
        }

        List supportedFlashModes = parameters.getSupportedFlashModes();
        if (supportedFlashModes == null || supportedFlashModes.isEmpty() ||
                supportedFlashModes.size() == 1
                        && supportedFlashModes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF)) {
            return false;
        }

        return true
                ;
    }

    /**
     * Returns the largest supported picture size by pixel area, and on a tie keeps the earlier
     * entry; get(0) requires setCamera to have filled a non-empty supportedSizes.
     */
    public Camera.Size maxSize() {
        Camera.Size maxSize = (Camera.Size) supportedSizes.get(0);
        Iterator it = supportedSizes.iterator();
        while (it.hasNext()) {
            Camera.Size size = (Camera.Size) it.next();
            if (size.height * size.width > maxSize.width * maxSize.height) {
                maxSize = size;
            }
        }
        return maxSize;
    }

    /**
     * Fits the first child inside the group at the preview aspect ratio, centring it. Example: a
     * 1080x1920 group with a 1920x1080 preview gives products 1080*1080 and 1920*1920. The second
     * is larger, so the child height is 1166400/1920 = 607, laid out from 656 to 1263.
     */
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed && getChildCount() > 0) {
            View childAt = getChildAt(0);
            int width = right - left;
            int height = bottom - top;
            int previewWidth;
            int previewHeight;
            Camera.Size size = this.previewSize;
            if (size != null) {
                previewWidth = size.width;
                previewHeight = size.height;
            } else {
                // With no preview size the child fills the group, because the two products are
                // then equal; the zero-width guard below covers a zero-sized group.
                previewWidth = width;
                previewHeight = height;
            }
            int scaledWidthProduct = width * previewHeight;
            int scaledHeightProduct = height * previewWidth;
            // center the child, keeping the preview's aspect ratio
            if (scaledWidthProduct > scaledHeightProduct) {
                int scaledChildWidth = scaledHeightProduct / previewHeight;
                childAt.layout((width - scaledChildWidth) / 2, 0, (width + scaledChildWidth) / 2, height);
            } else {
                int scaledChildHeight = previewWidth == 0 ? height : scaledWidthProduct / previewWidth;
                childAt.layout(0, (height - scaledChildHeight) / 2, width, (height + scaledChildHeight) / 2);
            }
        }
    }

    /**
     * Measures the group, then chooses previewSize from supportedSizes. It first takes the size
     * nearest in height among those whose width/height ratio lies within 0.1 of the measured
     * height/width; failing that, it takes the size nearest in height overall. The final
     * setMeasuredDimension repeats the first one, so the super call cannot replace the computed
     * size.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 150;
        int width;
        if (this.flashEnabled) {
            width = ViewGroup.resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
            height = ViewGroup.resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        } else {
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            width = MeasureSpec.getSize(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            // Without an exact width, an at-most bound is capped at 150 and an unspecified one
            // becomes 150; an unspecified height keeps the initial 150.
            if (widthMode != MeasureSpec.EXACTLY) {
                if (widthMode == MeasureSpec.AT_MOST) {
                    width = Math.min(150, width);
                } else {
                    width = 150;
                }
            }
            if (heightMode == MeasureSpec.EXACTLY) {
                height = heightSize;
            } else if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(150, heightSize);
            }
        }
        setMeasuredDimension(width, height);
        if (this.supportedSizes != null) {
            double targetRatio = (double) height / (double) width;
            Camera.Size optimalSize = null;
            if (this.supportedSizes != null) {
                // pick the size closest in height whose ratio is within tolerance
                double minDiff = Double.MAX_VALUE;
                Iterator it = this.supportedSizes.iterator();
                while (it.hasNext()) {
                    Camera.Size size = (Camera.Size) it.next();
                    double ratio = (double) size.width / (double) size.height;
                    // Skips sizes outside the ratio tolerance or no closer in height than the best
                    // so far, so among equal height differences the first one wins.
                    if (Math.abs(ratio - targetRatio) > 0.1 || !(Math.abs(size.height - height) < minDiff)) {
                        continue;
                    }
                    minDiff = Math.abs(size.height - height);
                    optimalSize = size;
                }
                // No size met the ratio tolerance, so only height distance decides.
                if (optimalSize == null) {
                    double minHeightDiff = Double.MAX_VALUE;
                    it = this.supportedSizes.iterator();
                    while (it.hasNext()) {
                        Camera.Size size = (Camera.Size) it.next();
                        if (Math.abs(size.height - height) < minHeightDiff) {
                            minHeightDiff = Math.abs(size.height - height);
                            optimalSize = size;
                        }
                    }
                }
            }
            this.previewSize = optimalSize;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * Does nothing until the surface exists. A failure to stop a missing or inactive preview is
     * swallowed. A null camera argument keeps the current camera and only restarts its preview on
     * this holder.
     */
    public void refreshCamera(Camera camera, Activity activity, int orientation) {
        if (mHolder.getSurface() == null) {
            return;
        }

        try {
            this.camera.stopPreview();
        } catch (Exception e) {
        }
        if (camera != null) {
            setCamera(camera, activity,orientation);
        }

        try {
            if (this.camera != null) {
                this.camera.setPreviewDisplay(mHolder);
                this.camera.startPreview();
            }
        } catch (Exception e) {

            Log.d("View", "Error starting camera preview: " + e.getMessage());
        }
    }

    public void removeCallback(){
        mHolder.removeCallback(this);
    }

    /**
     * Applies the given flash mode only when the camera reports supported flash modes; any
     * exception from the parameter calls is swallowed.
     */
    public void resetCameraParams(String flashOff) {
        if (this.camera != null) {
            try {
                Camera.Parameters parameters = this.camera.getParameters();

                if (parameters.getSupportedFlashModes() != null) {
                    parameters.setFlashMode(flashOff);
                    this.camera.setParameters(parameters);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Defaults flashEnabled to true, which also selects the measuring mode used by onMeasure.
     */
    public void setCamera(Camera camera, Activity activity, int orientaiton) {
        setCamera(camera, activity ,orientaiton, true);
    }

    /**
     * Applies the size chosen in onMeasure as the picture size and requests a layout so onLayout
     * uses it, then starts the preview even when no size has been chosen yet.
     */
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        Log.e("surfacechanged", "surfaceChanged");
        if (this.camera != null) {
            Camera.Parameters parameters = this.camera.getParameters();
            if (parameters != null) {
                Camera.Size size = this.previewSize;
                if (size != null) {
                    parameters.setPictureSize(size.width, size.height);
                    requestLayout();
                    this.camera.setParameters(parameters);
                }
            }
            this.camera.startPreview();
        }
    }

    /**
     * Only binds the camera to the new surface; the preview is started later by surfaceChanged or
     * refreshCamera.
     */
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        try {
            if (this.camera != null) {
                this.camera.setPreviewDisplay(surfaceHolder);
            }
        } catch (IOException e) {
            Log.e("CameraPreview", "IOException caused by setPreviewDisplay()", e);
        }
    }

    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }

    /**
     * Stores the camera and its supported picture sizes, then requests a layout so onMeasure picks
     * previewSize from them. Rotation is always set; macro focus is set only when supported, and
     * auto flash only when supported and flashEnabled is true. A null camera only updates the
     * fields.
     */
    public void setCamera(Camera camera, Activity activity, int orientation, boolean flashEnabled) {
        this.flashEnabled = flashEnabled;
        this.camera = camera;
        if (this.camera != null) {
            this.supportedSizes = this.camera.getParameters().getSupportedPictureSizes();
            requestLayout();
            Camera.Parameters parameters = this.camera.getParameters();

                parameters.setRotation(orientation);

            List supportedFocusModes = parameters.getSupportedFocusModes();
            if (supportedFocusModes != null && supportedFocusModes.contains("macro")) {
                parameters.setFocusMode("macro");
            }
            if (this.flashEnabled) {
                List supportedFlashModes = parameters.getSupportedFlashModes();
                if (supportedFlashModes != null && supportedFlashModes.contains("auto")) {
                    parameters.setFlashMode("auto");
                }
            }
            this.camera.setParameters(parameters);
        }
    }
}
