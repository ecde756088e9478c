package com.ms.engage.ui;

import android.hardware.Camera;
import android.util.Log;

class CameraErrorCallback implements Camera.ErrorCallback {
		
		final int cameraId;
		final CameraActivity activity;
		
		CameraErrorCallback(CameraActivity activity, int cameraId){
			this.activity=activity;
			this.cameraId=cameraId;
		}

		@Override
		public void onError(int error, Camera camera) {
			// Releases the failed camera, then reopens the same cameraId. If the reopen fails,
			// the camera reference is cleared and the error is logged.
			activity.camera.release();
		    try{
		    activity.camera = Camera.open(cameraId);		    	
		    }catch(Exception e){			    	
		    	activity.camera = null;
		    	Log.e("CameraActivity", "failed to reopen camera", e);
		    }
			Log.d("CameraActivity", "error camera");
		}
	}
