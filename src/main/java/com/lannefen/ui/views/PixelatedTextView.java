/*
 * A TextView that can hide spoilers by drawing a blocky, pixelated copy of its own rendered text.
 * This happens for an unwatched episode with a summary, or for a spoiler comment, when the
 * matching preference is on. Changing the text, episode or comment clears the cached text bitmap
 * and marks a first draw. The first onDraw only captures the plain text and redraws; later draws
 * decide whether to pixelate, install the touch listeners and fire the callback. A long press
 * reveals the text, either whole or inside a magnifier circle that follows the stored touch
 * position. While the text is revealed, the enclosing ScrollView or ListView is told not to
 * intercept touches.
 */
package com.lannefen.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lannefen.App;
import com.lannefen.Pref;
import com.lannefen.R;
import com.lannefen.objects.Comment;
import com.lannefen.objects.Episode;

public class PixelatedTextView extends TextView implements View.OnTouchListener, View.OnLongClickListener {
	/**
	 * Called on every draw that pixelates, so it can fire many times per view.
	 */
	public interface OnPixelatedTextView {
		public void onPixelated();
	}
	
	private OnPixelatedTextView onPixelated;
	private Episode mEpisode;
	private boolean mUseGlass = false;
	private Comment mComment;
	
	/**
	 * An independent copy of the plain rendering, needed because the view's own drawing cache is
	 * rebuilt after later draws.
	 */
	private Bitmap mTextCache;
	/**
	 * A color resource id, not a color; 0 falls back to R.color.light_bg.
	 */
	private int bgColor = 0;
	/**
	 * True from a long press until the next touch event that is not a down, move or scroll.
	 */
	private boolean mUnpixelize = false;
	private boolean mFirstDraw = true;
	
	public PixelatedTextView(Context context) {
		super(context);
		init(context);
	}

	public PixelatedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PixelatedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public void setOnPixelated(OnPixelatedTextView pixelated) {
		onPixelated = pixelated;
	}
	
	public void setPixelBG(int color) {
		bgColor = color;
	}
	
	private void init(Context context) {
		if (!isInEditMode()) {
			// Without the drawing cache, getDrawingCache would have nothing for getTextCache to
			// copy; it is skipped in the layout editor.
			this.setDrawingCacheEnabled(true);
		}
	}
	
	/**
	 * The first non-null drawing cache is copied and kept until the text, episode or comment
	 * changes, when it is captured again.
	 */
	private Bitmap getTextCache() {
		if (mTextCache == null) {
			Bitmap text = getDrawingCache();
			if (null != text) {
				mTextCache = text.copy(text.getConfig(), true);
			}
		}
		
		return mTextCache;
	}
	
	private void resetTextCache() {
		mTextCache = null;
		// Makes the next onDraw a capture pass again, so the new content is copied before any
		// pixelation.
		mFirstDraw = true;
		invalidate();
	}
	
	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		resetTextCache();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!isInEditMode()) {
			boolean pixelate = false;
			if (mFirstDraw) {
				// Capture pass: the plain text is on screen, its cache is copied, and invalidate
				// schedules the second draw, which may pixelate.
				getTextCache();
				mFirstDraw = false;
				this.invalidate();
			} else {
				if (null != mEpisode) {
					// An episode takes priority; the comment is checked only when no episode is
					// set.
					if (!mEpisode.isWatched() && !App.isEmpty(mEpisode.getSummary()) 
							&& Pref.getPrefBoolean("hide_unwatched_summaries")) {
						pixelate = true;
					}
				} else if (null != mComment) {
					if (Pref.getPrefBoolean("hide_comment_spoilers") && mComment.spoiler) {
						pixelate = true;
					}
				}
				
				if (pixelate) {
					pixelateTextView(canvas);
					// The reveal is painted over the pixelated image, which has already covered
					// the plain text drawn by super.onDraw.
					if (mUnpixelize) {
						if (mUseGlass) {
							drawGlass(canvas);
						} else {
							drawRegularText(canvas);
						}
						
					}
					// Touch handling is installed only once pixelation occurs, so unhidden views
					// keep ordinary touch behaviour.
					initTouchListeners();
					if (null != onPixelated) {
						onPixelated.onPixelated();
					}
				}
			}
		}
	}
	
	private void drawRegularText(Canvas canvas) {
		// Clears to the background, then draws the cached plain text, revealing all of it.
		canvas.drawColor(getResources().getColor(bgColor != 0 ? bgColor : R.color.light_bg));
		canvas.drawBitmap(getTextCache(), 0, 0, null);
	}
	
	private void initTouchListeners() {
		this.setOnTouchListener(this);
		this.setLongClickable(true);
		this.setOnLongClickListener(this);
	}
	
	private void drawGlass(Canvas canvas) {
		float radius = App.dpiToPixels(getContext(), 48);
		BitmapShader shader = new BitmapShader(getTextCache(), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setShader(shader);
		
		Resources res = getResources();

		//Draw magnifying text
		Paint magnifyingPaint = new Paint();
		magnifyingPaint.setColor(res.getColor(bgColor != 0 ? bgColor : R.color.light_bg));

		//Draw magnifying glass circle
		Paint shadeFromLeftBottomPaint = new Paint();
		// A vertical white-to-background gradient over one radius; drawn under a 45 degree
		// rotation, it shades the ring diagonally.
		Shader shadeFromLeftBottomShader = new LinearGradient(
		    0, 0, //Point A
		    0, radius, //Point B
		    res.getColor(R.color.white), res.getColor(R.color.light_bg),
		    Shader.TileMode.MIRROR
		);
		shadeFromLeftBottomPaint.setShader(shadeFromLeftBottomShader);

		// Translucent grey boundary
		Paint boundaryPaint = new Paint();
		boundaryPaint.setColor(Color.parseColor("#595959"));
		boundaryPaint.setStyle(Paint.Style.FILL);
		boundaryPaint.setAlpha(50);
		boundaryPaint.setAntiAlias(true);
		
		// Places the circle up and to the left of the finger so the finger does not cover it. With
		// a 96px radius, half is 64, so a touch at (200,300) centres the circle at (136,236).
		float half = (radius/(1.5f));
		float circleX = currentX - half;
		float circleY = currentY - half;
		int border = App.dpiToPixels(getContext(), 1);

		// Prevent from going off edge.
		if (circleX <= (border+radius)) {
			circleX = (radius+border);
		} else if (circleX >= getMeasuredWidth()-(border+radius)) {
			circleX = (getMeasuredWidth()-(border+radius));
		}

		if (circleY <= (border+radius)) {
			circleY = (radius+border);
		} else if (circleY >= getMeasuredHeight()-(border+radius)) {
			circleY = (getMeasuredHeight()-(border+radius));
		}
		Log.i("lannefen", "circleX: "+circleX);
		// Outer translucent ring, 4dp beyond the radius.
		canvas.drawCircle(circleX, circleY, radius+App.dpiToPixels(getContext(), 4), boundaryPaint);

		//Shading edges
		canvas.rotate(45, circleX, circleY);
		// Drawn between a rotation and its reverse, so later draws use the unrotated canvas.
		canvas.drawCircle(circleX, circleY, radius+App.dpiToPixels(getContext(), 3), shadeFromLeftBottomPaint);
		canvas.rotate(-45, circleX, circleY);
		//End of shading

		canvas.drawCircle(circleX, circleY, radius, magnifyingPaint);
		canvas.drawCircle(circleX, circleY, radius, paint);
		canvas.drawCircle(circleX, circleY, radius, boundaryPaint);
		canvas.drawCircle(circleX, circleY, radius-App.dpiToPixels(getContext(), 1), magnifyingPaint);
		canvas.drawCircle(circleX, circleY, radius-App.dpiToPixels(getContext(), 1), paint);
	}
	
	private void pixelateTextView(Canvas canvas) {
		// Pixelate the view
		Bitmap bmOriginal = getTextCache();
		Bitmap bmOut = Bitmap.createBitmap(bmOriginal);
		
		// Get source and destination dimensions.
		int originalWidth = bmOut.getWidth();
		int originalHeight = bmOut.getHeight();
		
		canvas.drawColor(getResources().getColor(R.color.light_bg));
		
		// Reduce to mini bitmap
		int minimumSize = 6;
		// Shrinking by 6 and scaling back without filtering turns each 6x6 area into one block,
		// e.g. 600x120 goes to 100x20 and back to 600x120.
		Bitmap bmMinimum = Bitmap.createScaledBitmap(bmOut, originalWidth/minimumSize, originalHeight/minimumSize, false);
		// Scale back to original size
		bmOut = Bitmap.createScaledBitmap(bmMinimum, originalWidth, originalHeight, false);
		canvas.drawBitmap(bmOut, 0, 0, null);
	}
	
	public void setEpisode(Episode ep) {
		mEpisode = ep;
		resetTextCache();
	}
	
	public void setComment(Comment comment) {
		mComment = comment;
		resetTextCache();
	}
	
	
	private float currentX;
	private float currentY;
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Forwarding to onTouchEvent first keeps long-press detection running; its result is then
		// replaced per action.
		boolean res = v.onTouchEvent(event);
		currentX = event.getX();
		currentY = event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN: {
    			res = false;
    			invalidate();
			}	break;
			case MotionEvent.ACTION_SCROLL:
			case MotionEvent.ACTION_MOVE: {
    			// Consuming moves keeps the gesture here so the magnifier can follow the finger.
    			res = true;
    			invalidate();
			}	break;
			default: {
				// Up, cancel and any other action end the reveal and release the parent.
				setUnpixelize(false);
				invalidate();
				break;
			}
		}
		return res;
	}
	
	@Override
	public boolean onLongClick(View v) {
		setUnpixelize(true);
		invalidate();
		return true;
	}
	
	private void setUnpixelize(boolean unPixelize) {
		mUnpixelize = unPixelize;
		attemptClaimDrag(mUnpixelize);
	}
	
	public void setUseGlass(boolean use) {
		mUseGlass = use;
		invalidate();
	}

	private void attemptClaimDrag(boolean claim) {
		ViewParent parent = this.getParent();
		if (null != parent) {
			// Climbs to the nearest ScrollView or ListView; if there is none, nothing is claimed.
			while (null != parent && !(parent instanceof ScrollView || parent instanceof ListView)) {
				parent = parent.getParent();
			}
			
			if (parent instanceof ScrollView || parent instanceof ListView) {
				parent.requestDisallowInterceptTouchEvent(claim);
			}
		}
	}
}
