/*
 * Draws a background image with one of eight direction arrows on top of it. On the first pre-draw
 * pass, once the view size is known, each arrow image is shrunk by the same ratio that fits the
 * background to the view. Each arrow is then placed so its edge or corner touches the view centre
 * on the side it points to. setOritation picks which of the eight prepared arrows and rectangles
 * onDraw paints.
 */
package com.melbelio.jinxingda.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.melbelio.jinxingda.R;

import java.util.ArrayList;

public class OritationView extends View {
	/**
	 * Indices run clockwise from up in 45-degree steps. An arrow's index here is the value
	 * setOritation takes.
	 */
	int[] arr = new int[] { R.drawable.up, R.drawable.right_up,
			R.drawable.right, R.drawable.right_down, R.drawable.down,
			R.drawable.left_down, R.drawable.left, R.drawable.left_up };

	private Bitmap mBg_bitmap, mOritationBitmap;
	private RectF mBg_rectf, mOritation_rectf;
	private BitmapFactory.Options mOptions;
	private Point mCenterPoint;
	private int mWidth, mHeight;
	private float mScaleX;
	private float mScaleY;
	ArrayList<RectF> mRectFs = new ArrayList<RectF>();
	ArrayList<Bitmap> mBitmaps = new ArrayList<Bitmap>();

	public OritationView(Context context) {
		super(context);
		init();
	}

	public OritationView(Context context, AttributeSet attr) {
		super(context, attr);
		init();
	}

	private void init() {
		mOptions = new BitmapFactory.Options();
		// RGB_565 uses two bytes per pixel and keeps no alpha channel.
		mOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		mBg_bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.bg_oritation, mOptions);
		getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						// The listener removes itself, so layout is computed once and later size
						// changes are not recalculated.
						getViewTreeObserver().removeOnPreDrawListener(this);
						mWidth = getWidth();
						mHeight = getHeight();
						// The ratio is background pixels per view pixel. For example, a
						// 400-pixel-wide background in a 200-pixel view gives 2.0, so a 60-pixel
						// arrow is scaled to 30.
						mScaleX = (float) mBg_bitmap.getWidth() / mWidth;
						mScaleY = (float) mBg_bitmap.getHeight() / mHeight;
						mCenterPoint = new Point(mWidth / 2, mHeight / 2);
						mBg_rectf = new RectF(0, 0, mWidth, mHeight);
						for (int i = 0; i < 8; i++) {
							mOritationBitmap = BitmapFactory.decodeResource(
									getResources(), arr[i], mOptions);
							mOritationBitmap = Bitmap
									.createScaledBitmap(
											mOritationBitmap,
											(int) (mOritationBitmap.getWidth() / mScaleX),
											(int) (mOritationBitmap.getHeight() / mScaleY),
											true);
							switch (i) {
							case 0:
								// Up: centred horizontally, with its bottom edge on the centre
								// point.
								mOritation_rectf = new RectF(mCenterPoint.x
										- mOritationBitmap.getWidth() / 2,
										mCenterPoint.y
												- mOritationBitmap.getHeight(),
										mCenterPoint.x
												+ mOritationBitmap.getWidth()
												/ 2, mCenterPoint.y);
								break;
							case 1:
								// Up-right: its bottom-left corner sits on the centre point. Cases
								// 3, 5 and 7 likewise put the matching inner corner on the centre.
								mOritation_rectf = new RectF(mCenterPoint.x,
										mCenterPoint.y
												- mOritationBitmap.getHeight(),
										mCenterPoint.x
												+ mOritationBitmap.getWidth(),
										mCenterPoint.y);
								break;
							case 2:
								// Right: centred vertically, with its left edge on the centre
								// point. Cases 4 and 6 mirror this for down and left.
								mOritation_rectf = new RectF(mCenterPoint.x,
										mCenterPoint.y
												- mOritationBitmap.getHeight()
												/ 2,
										mCenterPoint.x
												+ mOritationBitmap.getWidth(),
										mCenterPoint.y
												+ mOritationBitmap.getHeight()
												/ 2);
								break;
							case 3:
								mOritation_rectf = new RectF(mCenterPoint.x,
										mCenterPoint.y, mCenterPoint.x
												+ mOritationBitmap.getWidth(),
										mCenterPoint.y
												+ mOritationBitmap.getHeight());
								break;
							case 4:
								mOritation_rectf = new RectF(mCenterPoint.x
										- mOritationBitmap.getWidth() / 2,
										mCenterPoint.y, mCenterPoint.x
												+ mOritationBitmap.getWidth()
												/ 2, mCenterPoint.y
												+ mOritationBitmap.getHeight());
								break;
							case 5:
								mOritation_rectf = new RectF(mCenterPoint.x
										- mOritationBitmap.getWidth(),
										mCenterPoint.y, mCenterPoint.x,
										mCenterPoint.y
												+ mOritationBitmap.getHeight());
								break;
							case 6:
								mOritation_rectf = new RectF(mCenterPoint.x
										- mOritationBitmap.getWidth(),
										mCenterPoint.y
												- mOritationBitmap.getHeight()
												/ 2, mCenterPoint.x,
										mCenterPoint.y
												+ mOritationBitmap.getHeight()
												/ 2);
								break;
							case 7:
								mOritation_rectf = new RectF(mCenterPoint.x
										- mOritationBitmap.getWidth(),
										mCenterPoint.y
												- mOritationBitmap.getHeight(),
										mCenterPoint.x, mCenterPoint.y);
								break;
							default:
								break;
							}
							// Entries go in for index 0 to 7 in order, so add(i, …) appends, and
							// both lists share the same indices.
							mBitmaps.add(i, mOritationBitmap);
							mRectFs.add(i, mOritation_rectf);
						}
						// Starts with the up arrow. Returning true lets the pending draw go ahead.
						setOritation(0);
						return true;
					}
				});
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(mBg_bitmap, null, mBg_rectf, null);
		// Null until the pre-draw pass has run, so no arrow is drawn before layout.
		if (mOritationBitmap != null) {
			canvas.drawBitmap(mOritationBitmap, null, mOritation_rectf, null);
		}
	}

	/**
	 * Takes a value from 0 to 7 and works only after the first pre-draw pass fills the lists.
	 * Otherwise ArrayList.get throws IndexOutOfBoundsException.
	 */
	public void setOritation(int oritation) {
		mOritationBitmap = mBitmaps.get(oritation);
		mOritation_rectf = mRectFs.get(oritation);
		invalidate();
	}

}
