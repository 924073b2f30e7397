/*
 * A SurfaceView that starts the engine's render thread as soon as it is built, then hands that
 * thread each surface event and each touch as it arrives. Touches are reported per pointer id,
 * with coordinates cut to whole pixels. The nested EglHelper holds the EGL display, context and
 * window surface for that thread. Its calls need an order: createEGLContext comes first,
 * createSurface follows for each new surface, and finish releases everything in reverse.
 */
package com.tencent.gles;

import android.app.Activity;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The engine's view: starts its render thread and hands it the surface and the touches.
 */
public class GLSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Started in the constructor, so it is already running before any surface callback below can
	 * reach it.
	 */
	private final GLThread mGLThread;

	public GLSurfaceView(Activity activity) {
		super(activity);
		// Registered in the constructor, before the view can be attached, so no surfaceCreated
		// call is missed.
		getHolder().addCallback(this);
		mGLThread = new GLThread(this, activity);
		mGLThread.start();
	}

	public GLThread getGLThread() {
		return mGLThread;
	}

	public void surfaceCreated(SurfaceHolder holder) {
		mGLThread.surfaceCreated();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		mGLThread.surfaceChanged(w, h);
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		mGLThread.surfaceDestroyed();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The action index only means something for down and up actions. A move event carries
		// every pointer, so the move case loops over all of them instead. Example: a second finger
		// landing gives ACTION_POINTER_DOWN with index 1, and only that finger's id is reported.
		int index = event.getActionIndex();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			mGLThread.onTouchDown(event.getPointerId(index), (int) event.getX(index), (int) event.getY(index));
			break;
		case MotionEvent.ACTION_MOVE:
			for (int i = 0; i < event.getPointerCount(); i++) {
				mGLThread.onTouchMove(event.getPointerId(i), (int) event.getX(i), (int) event.getY(i));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		// A cancel is handed on as an up of the pointer at the action index.
		case MotionEvent.ACTION_CANCEL:
			mGLThread.onTouchUp(event.getPointerId(index), (int) event.getX(index), (int) event.getY(index));
			break;
		}
		// True for every event, including actions not listed, so the view keeps getting the rest
		// of each gesture.
		return true;
	}

	/**
	 * The render thread's EGL display, context and window surface.
	 */
	public static class EglHelper {
		private final GLSurfaceView mView;
		/**
		 * Each handle starts as its EGL "no" value. destroySurface and finish test for these
		 * values to decide what to release, so a second call finds nothing left to free.
		 */
		private EGLDisplay mDisplay = EGL14.EGL_NO_DISPLAY;
		private EGLConfig mConfig;
		private EGLContext mContext = EGL14.EGL_NO_CONTEXT;
		private EGLSurface mSurface = EGL14.EGL_NO_SURFACE;

		public EglHelper(GLSurfaceView view) {
			mView = view;
		}

		/**
		 * Has to run on the render thread before createSurface, because createSurface uses the
		 * display, config and context set here. configSpec is an EGL attribute list ending in
		 * EGL_NONE.
		 */
		public void createEGLContext(int[] configSpec) {
			mDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
			int[] version = new int[2];
			EGL14.eglInitialize(mDisplay, version, 0, version, 1);
			EGLConfig[] configs = new EGLConfig[1];
			int[] numConfigs = new int[1];
			// Asks for at most one config and keeps the first one returned.
			EGL14.eglChooseConfig(mDisplay, configSpec, 0, configs, 0, 1, numConfigs, 0);
			mConfig = configs[0];
			mContext = EGL14.eglCreateContext(mDisplay, mConfig, EGL14.EGL_NO_CONTEXT,
					new int[] { EGL14.EGL_NONE }, 0);
		}

		/**
		 * The old surface is dropped first, so a new holder never leaves a stale surface bound.
		 * The new surface is then made current with the context, as both the draw and the read
		 * surface, on the calling thread.
		 */
		public void createSurface(SurfaceHolder holder) {
			destroySurface();
			mSurface = EGL14.eglCreateWindowSurface(mDisplay, mConfig, holder,
					new int[] { EGL14.EGL_NONE }, 0);
			EGL14.eglMakeCurrent(mDisplay, mSurface, mSurface, mContext);
		}

		/**
		 * Gives EGL's result as it is; false means the frame was not presented.
		 */
		public boolean swapBuffers() {
			return EGL14.eglSwapBuffers(mDisplay, mSurface);
		}

		/**
		 * Releases in the reverse order of creation: the surface (unbound first), then the
		 * context, then the display. Each field is reset as it goes.
		 */
		public void finish() {
			destroySurface();
			if (mContext != EGL14.EGL_NO_CONTEXT) {
				EGL14.eglDestroyContext(mDisplay, mContext);
				mContext = EGL14.EGL_NO_CONTEXT;
			}
			if (mDisplay != EGL14.EGL_NO_DISPLAY) {
				EGL14.eglTerminate(mDisplay);
				mDisplay = EGL14.EGL_NO_DISPLAY;
			}
		}

		private void destroySurface() {
			if (mSurface != EGL14.EGL_NO_SURFACE) {
				// Unbinds the context before the surface is destroyed, so the surface is not still
				// current when it goes.
				EGL14.eglMakeCurrent(mDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE,
						EGL14.EGL_NO_CONTEXT);
				EGL14.eglDestroySurface(mDisplay, mSurface);
				mSurface = EGL14.EGL_NO_SURFACE;
			}
		}
	}
}
