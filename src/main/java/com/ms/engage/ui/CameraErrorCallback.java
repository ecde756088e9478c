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
			// Releases the failed camera, then reopens the same cameraId. Errors from the reopen
			// are dropped, and the log line is written either way.
			activity.camera.release();
		    try{
		    activity.camera = Camera.open(cameraId);		    	
		    }catch(Exception e){			    	
		    }
			Log.d("CameraActivity", "error camera");
		}
	}
