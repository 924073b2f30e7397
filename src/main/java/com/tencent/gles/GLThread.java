/*
 * Runs a render thread that owns an EGL context through GLSurfaceView.EglHelper and drives a
 * native engine through static native calls. UI-side callbacks (onPause, onResume, the surface and
 * focus callbacks, queueEvent, setUserMessage) set volatile flags, fill a slot or enqueue
 * runnables, and some notify the thread's monitor; guardedRun polls these on each loop pass. A
 * static one-permit semaphore keeps more than one instance from running the loop at once. When the
 * loop ends or is interrupted, run finishes the activity and kills the process.
 */
package com.tencent.gles;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.opengl.EGL14;
import android.os.Build;
import android.os.Process;

import com.tencent.jni.JNIInterface;
import com.tencent.jni.UserMessage;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Semaphore;

public class GLThread extends Thread {
	/**
	 * Set by requestExitAndWait or setDone; checked at the top of each loop pass and right after
	 * any wait, and it ends the loop.
	 */
	private volatile boolean mDone;
	private boolean mHasEngineInited;
	/**
	 * When true, a paused loop keeps calling ufoRender instead of blocking in wait.
	 */
	private volatile boolean mKeepHandleOnPause;
	/**
	 * Changed only by setLoading and read only by isLoading; the loop ignores it.
	 */
	private boolean mLoading;
	private volatile boolean mLostFocus;
	private volatile boolean mGetFocus;
	private volatile boolean mPaused;
	private volatile boolean mResumed;
	private volatile boolean mOnSizeChanged;
	/**
	 * Set only below API level 8; when set, the context is destroyed before waiting and created
	 * again afterwards.
	 */
	private boolean mContextNeedCreated;
	private volatile boolean mHasSurface;
	private volatile int mWidth;
	private volatile int mHeight;
	private Activity mActivity;
	private GLSurfaceView mView;
	/**
	 * FIFO of Runnables, guarded by this thread's monitor.
	 */
	private ArrayList mEventQueue;
	private JNIInterface mJNIInterface;
	private KeyguardManager mKeyguardManager;
	private GLSurfaceView.EglHelper mEglHelper;

	/**
	 * One permit shared by all instances, so only one thread runs guardedRun at a time.
	 */
	private static final Semaphore sEglSemaphore = new Semaphore(1);

	/**
	 * A single slot: a message set before the loop takes the previous one replaces it.
	 */
	public static volatile UserMessage userMsg = null;

	public static synchronized void setUserMessage(UserMessage msg) {
		userMsg = msg;
	}

	public GLThread(GLSurfaceView view, Activity activity) {
		mDone = false;
		mHasEngineInited = false;
		mKeepHandleOnPause = false;
		mLoading = true;
		mLostFocus = false;
		mGetFocus = false;
		mPaused = false;
		mResumed = false;
		// Starts true, so the first loop pass creates the surface again and reports the size,
		// which stays 0x0 until surfaceChanged runs.
		mOnSizeChanged = true;
		mHasSurface = false;
		mWidth = 0;
		mHeight = 0;
		mEventQueue = new ArrayList();

		mView = view;
		mActivity = activity;
		mJNIInterface = new JNIInterface(mActivity, this, mView);
		mKeyguardManager = (KeyguardManager) mActivity
				.getSystemService(Context.KEYGUARD_SERVICE);
	}

	/**
	 * Removes the oldest event under the lock but lets the caller run it outside the lock, so an
	 * event may queue more events, and those run in the same frame.
	 */
	private Runnable getEvent() {
		synchronized (this) {
			if (mEventQueue.size() > 0) {
				return ((Runnable) mEventQueue.remove(0));
			}
		}
		return null;
	}

	public static native int[] getGlPixels();

	public static native String getHouseSid();

	private void guardedRun() throws InterruptedException {
		// Order matters: context first, then wait for a surface, then the window surface, then
		// engine init; a null view throws here, and run's finally still ends the process.
		mEglHelper = new GLSurfaceView.EglHelper(Objects.requireNonNull(mView));
		// EGL attribute list asking for a 16-bit depth buffer, ended by EGL_NONE.
		int[] configSpec = { EGL14.EGL_DEPTH_SIZE, 16, EGL14.EGL_NONE };
		mEglHelper.createEGLContext(configSpec);
		synchronized (this) {
			// Loops around wait so a spurious wakeup cannot get past; surfaceCreated sets the flag
			// and notifies.
			while (!mHasSurface) {
				wait();
			}
		}

		mEglHelper.createSurface(mView.getHolder());

		ufoInit(mJNIInterface);
		mHasEngineInited = true;
		while (!(mDone)) {

			if (userMsg != null) {
				UserMessage msg;
				// taken and cleared at once, so a message set while this one is handled waits
				synchronized (GLThread.class) {
					msg = userMsg;
					userMsg = null;
				}
				dealWithUserMsg(msg);
				// continue skips rendering for this pass and starts again from the top.
				continue;
			}

			if (mLostFocus) {
				ufoLostFocus();
				mLostFocus = false;
			}

			// Entered when paused or without a surface; after the wait the engine gets its resume,
			// a new surface and its size before rendering again.
			if (needToWait()) {

				if (mPaused) {
					ufoPause();
				}
				if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO){
					// API levels below 8 always recreate the GL context after waiting
					mContextNeedCreated = true; 
				}
				if (mContextNeedCreated) {
					ufoContextDestroy();
					mEglHelper.finish();
				}
				if (mKeepHandleOnPause) {
					// Renders without swapping buffers until the thread is resumed with a surface
					// and an unlocked screen, or until the flag is cleared, which falls through to
					// the blocking wait below.
					while (((needToWait()) || (isScreenLocked()))
							&& (mKeepHandleOnPause)) {

						if (mLostFocus) {
							ufoLostFocus();
							mLostFocus = false;
						}

						ufoRender();

					}

					if (!(mKeepHandleOnPause))
						synchronized (this) {
							// Woken only by notify from onResume, surfaceCreated,
							// surfaceDestroyed, onWindowFocusChanged(true) or requestExitAndWait;
							// the keyguard state is checked again only then.
							while ((needToWait()) || (isScreenLocked())) {

								if (mLostFocus) {
									ufoLostFocus();
									mLostFocus = false;
								}

								wait();
								if (mLostFocus) {
									ufoLostFocus();
									mLostFocus = false;
								}

							}

						}
				} else {

					synchronized (this) {
						while ((needToWait()) || (isScreenLocked())) {

							if (mLostFocus) {
								ufoLostFocus();
								mLostFocus = false;
							}

							wait();
							if (mLostFocus) {
								ufoLostFocus();
								mLostFocus = false;
							}

						}
					}

				}

				// Exiting goes straight to ufoFinish without creating the surface again.
				if (mDone) {
					break;
				}

				if (mContextNeedCreated) {
					mEglHelper.createEGLContext(configSpec);
					ufoContextCreated();
					mContextNeedCreated = false;
				}

				if (mResumed) {
					ufoResume();
					mResumed = false;
				}

				// The surface is created again after every wait and the size is reported; clearing
				// mOnSizeChanged keeps the check below from doing it twice.
				mEglHelper.createSurface(mView.getHolder());
				mOnSizeChanged = false;
				ufoOnSizeChanged(mWidth, mHeight);
			}

			// If a loss is still pending, the gain waits; the next pass reports the loss first,
			// then the gain.
			if ((mGetFocus) && (!mLostFocus)) {
				ufoGetFocus();
				mGetFocus = false;
			}

			if (mOnSizeChanged) {
				mEglHelper.createSurface(mView.getHolder());
				mOnSizeChanged = false;
				ufoOnSizeChanged(mWidth, mHeight);
			}

			// events handed to queueEvent run here, on this thread, before the frame
			Runnable event;
			while ((event = getEvent()) != null) {
				event.run();
			}

			// Buffers are swapped only when ufoRender returns nonzero.
			int status = ufoRender();

			if (status != 0) {
				mEglHelper.swapBuffers();
			}

		}

		// Engine shutdown runs while the EGL context still exists.
		ufoFinish();

		mEglHelper.finish();
	}

	private boolean needToWait() {
		// Example: paused with a surface waits, not paused with a surface does not, and once mDone
		// is set it never waits.
		return (((mPaused) || (!(mHasSurface))) && (!(mDone)));
	}

	public static native void notifyReloadProfile();

	public static native void notifySyncServerTime();

	public static native void onLoginResult(String data, int ec, byte[] result);

	public static native void setWebviewTitle(String url, String title);

	public static native void showScene(String url);

	public static native void showSceneWithParam(String url, Map paramMap);

	public static native void ufoContextCreated();

	public static native void ufoContextDestroy();

	public static native String ufoFileRootExt();

	public static native void ufoFinish();

	public static native int ufoGameVersion();

	public static native void ufoGetFocus();

	public static native void ufoHandleLaunchOptions();

	public static native void ufoInit(JNIInterface jniInterface);

	public static native void ufoLostFocus();

	public static native void ufoOnKeysDown(int keyCode);

	public static native void ufoOnKeysUp(int keyCode);

	public static native void ufoOnSizeChanged(int width, int height);

	public static native void ufoOnTouchDown(int touchID, int x, int y);

	public static native void ufoOnTouchMove(int touchID, int x, int y);

	public static native void ufoOnTouchUp(int touchID, int x, int y);

	public static native void ufoPause();

	public static native int ufoRender();

	public static native void ufoResume();

	void dealWithUserMsg(UserMessage msg) {

		// Null messages and other types are ignored; both handled types read the "sceneId" key,
		// and the title message passes it as the url argument.
		if (msg != null) {
			if (msg.msgType == UserMessage.MSG_TYPE_SHOWSCENE) {
				showSceneWithParam((String) msg.mgsData.get("sceneId"),
						msg.mgsData);
			}
			if (msg.msgType == UserMessage.MSG_TYPE_SET_WEBVIEW_TITLE) {
				setWebviewTitle((String) msg.mgsData.get("sceneId"),
						(String) msg.mgsData.get("title"));
			}
		}

	}

	public JNIInterface getJNIInterface() {
		return mJNIInterface;
	}

	public boolean hasEngineInited() {
		return mHasEngineInited;
	}

	public boolean isDone() {
		return mDone;
	}

	public boolean isLoading() {
		return mLoading;
	}

	public boolean isScreenLocked() {
		return mKeyguardManager.inKeyguardRestrictedInputMode();
	}

	public void onKeysDown(int keyCode) {
		ufoOnKeysDown(keyCode);
	}

	public void onKeysUp(int keyCode) {
		ufoOnKeysUp(keyCode);
	}

	/**
	 * No notify: the loop is running, not waiting, and sees the flag at its next needToWait check.
	 */
	public void onPause() {
		synchronized (this) {
			mPaused = true;
		}
	}

	public void onResume() {
		synchronized (this) {
			// mResumed makes the loop call ufoResume once after its wait.
			mResumed = true;
			mPaused = false;

			notify();
		}
	}

	public void onTouchDown(int touchID, int x, int y) {
		ufoOnTouchDown(touchID, x, y);
	}

	public void onTouchMove(int touchID, int x, int y) {
		ufoOnTouchMove(touchID, x, y);
	}

	public void onTouchUp(int touchID, int x, int y) {
		ufoOnTouchUp(touchID, x, y);
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		synchronized (this) {

			if (hasFocus) {
				mGetFocus = true;
				notify();
			} else {
				// A loss sends no notify, so a waiting loop reports it on its next wakeup.
				mLostFocus = true;
			}
		}
	}

	public void queueEvent(Runnable r) {
		synchronized (this) {
			mEventQueue.add(r);
		}
	}

	/**
	 * Must not run on this thread, since join would wait on itself forever; run's finally kills
	 * the process once the loop ends.
	 */
	public void requestExitAndWait() {
		synchronized (this) {
			mDone = true;
			notify();
		}
		try {
			join();
		} catch (InterruptedException e) {
			
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public void run() {
		try {
			// The finally block runs on every exit, including the early return: it releases the
			// permit, finishes the activity and kills the process.
			sEglSemaphore.acquire();
			guardedRun();
		} catch (InterruptedException e) {
			
			return;
		} finally {
			sEglSemaphore.release();

			mActivity.finish();
			Process.killProcess(Process.myPid());
		}
	}

	public void setDone(boolean flag) {
		// Unlike requestExitAndWait, this does not notify, so a waiting loop stays blocked until
		// another wakeup.
		mDone = flag;
	}

	public void setKeepHandleOnPause(boolean flag) {
		mKeepHandleOnPause = flag;
	}

	public void setLoading(boolean flag) {
		mLoading = flag;
	}

	/**
	 * Width and height are stored as the longer and shorter sides to match the requested
	 * orientation; a requested landscape orientation keeps width as the longer side. Example:
	 * 480x800 in landscape stores 800x480.
	 */
	public void surfaceChanged(int w, int h) {
		synchronized (this) {

			if (mActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				if (w > h) {
					mWidth = w;
					mHeight = h;
				} else {
					mWidth = h;
					mHeight = w;
				}
			} else {

				// Portrait keeps the shorter side as width: 800x480 stores 480x800.
				if (w < h) {
					mWidth = w;
					mHeight = h;
				} else {
					mWidth = h;
					mHeight = w;
				}

			}
			// No notify; a running loop picks up the new size on its next pass.
			mOnSizeChanged = true;
		}
	}

	public void surfaceCreated() {
		synchronized (this) {
			mHasSurface = true;
			// Wakes the first-surface wait in guardedRun and any pause wait.
			notify();
		}
	}

	public void surfaceDestroyed() {
		synchronized (this) {
			// The loop sees this at its next needToWait check and blocks until a new surface
			// arrives.
			mHasSurface = false;
			notify();
		}
	}
}
