/*
 * Shows a stream of JPEG-encoded frames on a SurfaceView by passing each byte array to a
 * background thread that decodes it and paints it over the whole surface. surfaceCreated sets
 * surfaceDone and starts that thread, and drawBitmap queues frames only after that. surfaceChanged
 * records the surface size that the thread draws into. surfaceDestroyed stops the thread and
 * releases the surface. Size and flip settings are static, so every instance shares them.
 */
package com.melbelio.jinxingda.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.lang.ref.WeakReference;
import java.util.concurrent.LinkedBlockingQueue;

public class MjpegView extends SurfaceView implements SurfaceHolder.Callback {
	
	public boolean surfaceDone = false;
	public boolean m_bRecording = false;
	
	private int mJpegWidth = 640;
	private int mJpegHeight = 480;
	/**
	 * Written by surfaceChanged and read by the decode thread to build the destination rectangle.
	 */
	private static int mWidth;
	private static int mHeight;
	/**
	 * When true, the decode thread draws each frame rotated 180 degrees.
	 */
	private static boolean mIsReverse;
	int[] m_handleAVRecord = new int[1];
	private VideoThread mVideoThread;
	/**
	 * Rebuilt by every init call and used only for frames queued with isOptimize set.
	 */
	private static BitmapFactory.Options bitmapOptions;

	public MjpegView(Context context) {
		super(context);
		init();
	}

	public MjpegView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		getHolder().addCallback(this);
		setFocusable(true);
		bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		bitmapOptions.inPurgeable = true;
	}

	public void clearCanvas() {
		synchronized (getHolder()) {
			Canvas canvas = getHolder().lockCanvas();
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			getHolder().unlockCanvasAndPost(canvas);
		}
	}

	/**
	 * Frames are dropped silently before surfaceCreated or after surfaceDestroyed, and when bufs
	 * is null.
	 */
	public void drawBitmap(byte[] bufs, boolean isOptimize) {
		if (surfaceDone == false) {
			return;
		}

		if (mVideoThread != null && bufs != null) {
			mVideoThread.addData(bufs, isOptimize);
		}
	}

	private static class VideoThread extends Thread {
		private WeakReference<SurfaceHolder> mWeakRefSurfaceHolder;
		private boolean isVideoThreadRunning = false;
		private final LinkedBlockingQueue<byte[]> mBufList = new LinkedBlockingQueue<byte[]>(
				5);
		private volatile boolean isWaiting = false;
		/**
		 * Holds the flag from the most recent addData, so a queued frame is decoded with whatever
		 * flag was set last, not the one it arrived with.
		 */
		private boolean isOptimize = false;

		public VideoThread(SurfaceHolder surfaceHolder) {
			mWeakRefSurfaceHolder = new WeakReference<SurfaceHolder>(
					surfaceHolder);
		}

		public void addData(byte[] bufs, boolean isOptimize) {
			this.isOptimize = isOptimize;
			// With capacity 5, four queued frames leave a remaining capacity of 1, so the oldest
			// is dropped: 4 becomes 3, then put makes 4. The queue never goes past four frames, so
			// put does not block on a full queue.
			if (mBufList.remainingCapacity() <= 1) {
				mBufList.poll();
			}

			try {
				mBufList.put(bufs);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// The decode thread holds the mBufList monitor except while waiting, so notify is only
			// attempted when it is parked in wait or about to be.
			if (isWaiting) {
				synchronized (mBufList) {
					mBufList.notify();
				}
			}
		}

		/**
		 * Clearing the flag before notifying makes the woken thread leave its loop instead of
		 * waiting again, and any pending frames are discarded.
		 */
		public void stopRunning() {
			isVideoThreadRunning = false;
			synchronized (mBufList) {
				mBufList.notify();
				mBufList.clear();
			}
		}

		public void run() {
			super.run();
			isVideoThreadRunning = true;
			// The monitor is held for the whole loop, and wait releases it only while the thread
			// is parked.
			synchronized (mBufList) {
				while (isVideoThreadRunning) {
					// Set before the queue is checked, so a frame queued in between finds the flag
					// and notifies.
					isWaiting = true;
					if (mBufList.isEmpty()) {
						try {
							mBufList.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						isWaiting = false;
						byte[] bufs = mBufList.remove();
						Bitmap bmp = null;
						if (isOptimize) {
							bmp = BitmapFactory.decodeByteArray(bufs, 0,
									bufs.length, bitmapOptions);
						} else {
							bmp = BitmapFactory.decodeByteArray(bufs, 0,
									bufs.length);
						}

						if (bmp != null) {
							SurfaceHolder mSurfaceHolder = mWeakRefSurfaceHolder
									.get();
							Canvas canvas = null;
							try {
								if (mSurfaceHolder != null) {
									canvas = mSurfaceHolder.lockCanvas(null);
									// The frame is stretched to the full surface, whatever its
									// aspect ratio.
									Rect rect = new Rect(0, 0, mWidth, mHeight);
									if (canvas != null) {
										if (mIsReverse) {
											// Scaling by -1 on both axes about the centre turns
											// the frame 180 degrees. On a 640x480 surface the
											// pivot is (320, 240).
											canvas.scale(-1, -1, rect.width() / 2, rect.height() / 2);
										}
										canvas.drawBitmap(bmp, null, rect, null);
									}
								}
							} finally {
								if (canvas != null && mSurfaceHolder != null) {
									mSurfaceHolder.unlockCanvasAndPost(canvas);
									// The bitmap is recycled only after its canvas is posted.
									if (bmp.isRecycled() == false)
										bmp.recycle();
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Setting mVideoThread to null makes the next surfaceCreated build a fresh thread.
	 */
	public void release() {
		mJpegWidth = 640;
		mJpegHeight = 480;
		if (mVideoThread != null) {
			mVideoThread.stopRunning();
			mVideoThread = null;
		}
		getHolder().getSurface().release();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceDone = true;
		if (mVideoThread == null) {
			mVideoThread = new VideoThread(holder);
		}
		// A Thread can be started only once, so start is called only while it is still NEW.
		if (mVideoThread.getState() == Thread.State.NEW) {
			mVideoThread.start();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		mWidth = width;
		mHeight = height;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceDone = false;
		release();
	}
	/**
	 * Static, so the setting affects every MjpegView, including frames already queued.
	 */
	public static void setReverse(boolean isReverse) {
		mIsReverse = isReverse;
	}
	public static boolean getReverse() {
		return mIsReverse;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
}
