/*
 * Shows the local camera preview on a given SurfaceView and, while the preview runs, passes each
 * NV21 frame to native compression. createCv must run first so the surface holder exists;
 * startOrStopCamera, changeCamera and setVideoParams then open or reopen the camera through
 * StartPreview and StopPreview. The camera, the single preview buffer mBuffer, the size fields and
 * mConfig are shared by the preview callbacks and the inner VideoEncoder, which gives that same
 * buffer to the native side when compression begins. StopPreview ends compression before releasing
 * the camera, and StartPreview builds a new encoder only after the new buffer has been allocated.
 */
package com.evrino.android.ActiveMeeting7;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evrino.android.domain.ConfigEntity;
import com.evrino.android.domain.ConfigService;

/**
 * 本地摄像头窗口：预览、切换摄像头，服务器要求广播视频时把预览帧交给本地压缩并发送。
 */
@SuppressWarnings("deprecation")
public class VidEncWindow implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private ActiveMeeting7Activity mContext = null;

	private SurfaceView		svc;
	private SurfaceHolder	mSurfaceHolderCv = null;
	/**
	 * Hidden until made visible elsewhere; a click moves to the next camera.
	 */
	public ImageView		btnChangeCamara = null;
	// 设置界面由 SettingActivity 显示，这里一直为 null
	public View			laySetting = null;
	public boolean			mPreviewRunning = false;
	public VideoEncoder		mEncoder = null;

	Camera					mCamera = null;
	/**
	 * Index passed to Camera.open; changeCamera advances it and it is kept across restarts.
	 */
	private int			mCameraId = 0;
	private ConfigEntity	mConfig;
	private int			mWidth = 0;
	private int			mHeight = 0;
	/**
	 * The one callback buffer queued to the camera; its size follows the preview size, so every
	 * StartPreview allocates it again.
	 */
	private byte[]			mBuffer = null;

	public VidEncWindow(ActiveMeeting7Activity context) {
		mContext = context;

		btnChangeCamara = new ImageView(mContext);
		btnChangeCamara.setImageResource(R.drawable.camara_change);
		btnChangeCamara.setVisibility(View.GONE);
		btnChangeCamara.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeCamera();
			}
		});
	}

	public void createCv(SurfaceView view, int width, int height, int topMagin) {
		svc				= view;
		mSurfaceHolderCv= svc.getHolder();
		mSurfaceHolderCv.addCallback(this);
		mSurfaceHolderCv.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		int lHeight = height;
		// A height of 0 keeps the height already in the view's layout params, while the width
		// always comes from the argument.
		if (height == 0) {
			ViewGroup.LayoutParams lp = svc.getLayoutParams();
			lHeight = lp.height;
		}
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, lHeight);
		param.setMargins(0, topMagin, 0, 0) ;
		svc.setLayoutParams(param);
		svc.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * 打开或关闭摄像头预览，并把结果告诉界面。
	 */
	public void startOrStopCamera() {
		if (mPreviewRunning) {
			StopPreview();
		} else {
			StartPreview();
		}
		mContext.OnCheckCameraStatus(mPreviewRunning);
	}

	private void StartPreview() {
		mConfig = ConfigService.LoadConfig(mContext);
		// The size is split at "x", so "320x240" gives mWidth 320 and mHeight 240.
		String[] size = mConfig.previewSize.split("x");
		mWidth = Integer.parseInt(size[0].trim());
		mHeight = Integer.parseInt(size[1].trim());
		try {
			mCamera = Camera.open(mCameraId);
			Camera.Parameters params = mCamera.getParameters();
			params.setPreviewSize(mWidth, mHeight);
			params.setPreviewFrameRate(mConfig.frameRate);
			params.setPreviewFormat(ImageFormat.NV21);
			mCamera.setParameters(params);
			// NV21 takes 12 bits per pixel, so 320x240 needs 320*240*12/8 = 115200 bytes.
			mBuffer = new byte[mWidth * mHeight * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8];
			mCamera.setPreviewCallbackWithBuffer(this);
			// With buffer callbacks the camera only writes into queued buffers, so this buffer
			// must be queued before startPreview or no frames arrive.
			mCamera.addCallbackBuffer(mBuffer);
			mCamera.setPreviewDisplay(mSurfaceHolderCv);
			mCamera.startPreview();
			mPreviewRunning = true;
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the camera is released so the id can be opened again, and
			// mPreviewRunning stays false so callers see the failure.
			if (mCamera != null) {
				mCamera.release();
				mCamera = null;
			}
			return;
		}
		// The encoder exists whenever the preview runs, but it compresses only after
		// StartVideoCompress is called, here or later.
		mEncoder = new VideoEncoder();
		// 服务器已要求广播视频
		if (UserStatus.bStartVideo) {
			mEncoder.StartVideoCompress();
		}
	}

	public void StopPreview() {
		if (mEncoder != null) {
			mEncoder.StopVideoCompress();
			mEncoder = null;
		}
		if (mCamera != null) {
			// Clearing the callback first stops frames from arriving once the camera is released.
			mCamera.setPreviewCallbackWithBuffer(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		mPreviewRunning = false;
	}

	/**
	 * 设置改变后重新读取配置，正在预览时按新配置重新打开。
	 */
	public void setVideoParams() {
		mConfig = ConfigService.LoadConfig(mContext);
		if (mPreviewRunning) {
			restartPreview();
		}
	}

	public void showCamaraSetting() {
		mContext.goSettingActivity();
	}

	private void changeCamera() {
		int count = Camera.getNumberOfCameras();
		if (count > 1) {
			// Cycles through camera ids; with 2 cameras, id 1 becomes 0; with one camera nothing
			// changes.
			mCameraId = (mCameraId + 1) % count;
			if (mPreviewRunning) {
				restartPreview();
			}
		}
	}

	private void restartPreview() {
		StopPreview();
		StartPreview();
		// A failed reopen leaves the preview off, so the UI is told; a successful one keeps the
		// state the UI already shows.
		if (!mPreviewRunning) {
			mContext.OnCheckCameraStatus(false);
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// If the camera delivers a different array, its bytes are copied into mBuffer, up to the
		// shorter length, because the encoder reads only mBuffer.
		if (data != mBuffer && data != null) {
			System.arraycopy(data, 0, mBuffer, 0, Math.min(data.length, mBuffer.length));
		}
		if (mEncoder != null) {
			mEncoder.compressFrame();
		}
		if (mCamera != null) {
			// The buffer is queued again only after compressFrame returns, so the camera does not
			// write the next frame into it while it is being read; without this, later frames
			// would be dropped.
			mCamera.addCallbackBuffer(mBuffer);
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		if (mCamera != null) {
			try {
				// When the camera was opened before the surface existed, the display is attached
				// here; failures are only logged.
				mCamera.setPreviewDisplay(holder);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/**
	 * 视频压缩：压缩器读取预览缓冲区 mBuffer，每来一帧压缩一次。
	 */
	public class VideoEncoder {
		private long mHandle = 0;
		private boolean mCompressing = false;

		public void StartVideoCompress() {
			// Repeated starts or stops are ignored, so mHandle belongs to at most one native
			// session; the bandwidth passed is flow times 1000, so 512 becomes 512000 and 0 stays
			// 0.
			if (mCompressing) {
				return;
			}
			// 码率：设置的带宽 (kbps) 换成 bps，0 为不限
			mHandle = mContext.nativeCompressBegin(mWidth, mHeight, mWidth, mHeight,
					mConfig.frameRate, mConfig.flow * 1000, mBuffer);
			mCompressing = true;
		}

		public void StopVideoCompress() {
			if (!mCompressing) {
				return;
			}
			// The flag is cleared before the native end call so compressFrame stops using mHandle.
			mCompressing = false;
			mContext.nativeCompressEnd(mHandle);
			mHandle = 0;
		}

		void compressFrame() {
			if (mCompressing) {
				// Only the length is passed, because the native session was given mBuffer itself
				// in nativeCompressBegin.
				mContext.nativeCompressBuffer(mHandle, mBuffer.length, 0);
			}
		}
	}
}
