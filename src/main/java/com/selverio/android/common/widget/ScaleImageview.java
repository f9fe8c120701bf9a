/*
 * An image view that the user drags, pinches and taps, and that moves and resizes by setting its
 * own layout bounds in the parent instead of transforming the drawable. onTouchEvent keeps a mode
 * field: a down on an image larger than the screen enables dragging, and a second finger more than
 * 10 px away enables zooming through scaleView. Release snaps the image back onto the screen with
 * a slide and grows it to nearly the screen width. Short taps go to the registered listener, and
 * every position is computed against the screen size read in the constructor.
 */
package com.selverio.android.common.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;

@SuppressLint("ClickableViewAccessibility")
public class ScaleImageview extends AppCompatImageView {

	// 时间变量
	private long downTime; // 按下时的时间

	/**
	 * SWIPERIGHT, SWIPELEFT and NONE are values for swipeDirection; DRAG, ZOOM and 0 are values
	 * for touchMode.
	 */
	private static final int SWIPERIGHT = 20;
	private static final int SWIPELEFT = 30;
	private static final int NONE = 40;
	private static final int ZOOM = 2;
	private static final int DRAG = 1; // 拖拽
	/**
	 * 0 means neither dragging nor zooming; it is set back to 0 when a finger lifts.
	 */
	private int touchMode = 0;
	private boolean scaled = false; // 标记该图片是否已经缩放过

	private float lastDistance; // 两指上一次的间距
	private float currentDistance; // 两指当前的间距
	/**
	 * Fraction of the current size added to or removed from each side per scaleView step, so one
	 * step changes width and height by 8%.
	 */
	private float scaleStep = 0.04f; // 图像放大的尺度

	int swipeDirection = NONE;
	/**
	 * 图像放大时的最大值
	 */
	private float maxWidth = 1800;
	/**
	 * Both limits are replaced by twice the screen size in every constructor.
	 */
	private float maxHeight = 2600;

	private int screenHeight;
	private int screenWidth;

	/**
	 * Cleared when a second finger lands so a pinch's release is not taken as a swipe, and set
	 * again on every release.
	 */
	private boolean canSwipe = true;

	// 变量
	private float downX; // 按下时触点在控件内的坐标x
	private float downY;
	private float upX;
	private float upY; // 抬起时触点在控件内的坐标y
	private int rawX; // 用户手指的位于屏幕的坐标x
	private int rawY; // 用户手指位于屏幕的坐标y
	private int touchOffsetX; // 用户触摸点距离图片左边距和上边距的距离
	private int touchOffsetY; // 用户触摸点距离图片左边距和上边距的距离

	// 动画摘要
	private TranslateAnimation slideAnimation;

	// 监听
	private OnImageClickListener clickListener; // 鼠标点击监听

	/* 接口 */
	// 点击事件监听，但该事件没有位置
	public interface OnImageClickListener {
		/**
		 * 点击事件
		 *
		 * @param view
		 *            当前图片
		 */
		void onImageClick(View view);
	}

	public ScaleImageview(Context context, int width, int height) {
		super(context);
		setPadding(0, 0, 0, 0);
		// The context must be an Activity; the screen-size helpers cast it and would throw
		// otherwise.
		screenWidth = getScreenWidth(context);
		screenHeight = getScreenHeight(context);
		maxWidth = screenWidth * 2;
		maxHeight = screenHeight * 2;
		setLongClickable(true);
	}

	public ScaleImageview(Context context) {
		super(context);
		setPadding(0, 0, 0, 0);
		screenWidth = getScreenWidth(context);
		screenHeight = getScreenHeight(context);
		maxWidth = screenWidth * 2;
		maxHeight = screenHeight * 2;
		setLongClickable(true);
	}

	public ScaleImageview(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPadding(0, 0, 0, 0);
		screenWidth = getScreenWidth(context);
		screenHeight = getScreenHeight(context);
		maxWidth = screenWidth * 2;
		maxHeight = screenHeight * 2;
		setLongClickable(true);
	}

	/**
	 * 获取两指间的距离
	 *
	 * @param event
	 */
	private float getFingerSpacing(android.view.MotionEvent event) {
		// Straight-line distance between pointers 0 and 1, so fingers at (0,0) and (30,40) give
		// 50; with fewer than two pointers the index lookup throws and 0 is returned.
		try {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return (float) Math.sqrt(x * x + y * y);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 根据两指的移动变化放大或缩小照片
	 *
	 * @param scale
	 */
	private void scaleView(float scale, int drection, int scalecase) {
		// Direction 3 grows and 4 shrinks; growing is refused once either side exceeds its
		// maximum, while shrinking has no lower bound here, so the caller enforces the minimum.
		if (drection == 3) {
			System.out.println("图片宽度=" + this.getWidth());
			System.out.println("图片高度=" + this.getHeight());
			// 当前图片超过最大值时不再放大
			if (!(this.getWidth() > maxWidth) && !(this.getHeight() > maxHeight)) {
				// Each edge moves outward by scale times the size, so width 1000 at 0.04 becomes
				// 1080; the image is then recentred on the screen.
				this.setFrame(getLeft() - (int) ((scale * this.getWidth())),
						getTop() - (int) ((scale * this.getHeight())),
						getRight() + (int) ((scale * this.getWidth())),
						getBottom() + (int) ((scale * this.getHeight())));
				layoutImage(
						(screenWidth - this.getWidth()) / 2,
						(screenHeight - this.getHeight()) / 2,
						(screenWidth - this.getWidth()) / 2 + this.getWidth(),
						(screenHeight - this.getHeight()) / 2
								+ this.getHeight());
			}
		} else if (drection == 4) {
			// Edges move inward by the same amounts, and the position is not recentred.
			this.setFrame(getLeft() + (int) (scale * this.getWidth()),
					getTop() + (int) (scale * this.getHeight()),
					getRight() - (int) ((scale * this.getWidth())),
					getBottom() - (int) ((scale * this.getHeight())));
		}
		// 手势缩放后，图片宽于屏幕时标记为已缩放
		if (scalecase == 1) {
			// Only gesture scaling (scalecase 1) updates the flag; the automatic growth on release
			// passes 0 and leaves it unchanged.
			scaled = this.getWidth() > screenWidth ? true : false;
		}
	}

	/**
	 * 移动本控件的显示位置
	 *
	 * @param left
	 *            距父控件的左边距x
	 * @param top
	 *            距父控件的上边距y
	 * @param right
	 *            距父控件的右边距x
	 * @param bottom
	 *            距父控件的下边距y
	 */
	private void layoutImage(int left, int top, int right, int bottom) {
		this.layout(left, top, right, bottom);
	}

	/**
	 * 获取当前手机屏幕的宽度,获取像素
	 */

	public int getScreenWidth(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * 获取当前手机屏幕的高度,获取像素
	 */

	public int getScreenHeight(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		return dm.heightPixels;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 拖动图片处理
		// 触摸时跟随手指移动的处理
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// 当按下的时候，记录当前时间
			downTime = System.currentTimeMillis();

			// 当前图片宽度超过屏幕或高度超过屏幕
			if (this.getWidth() > screenWidth || this.getHeight() > screenHeight) {
				// 设置模式为拖动图片模式
				touchMode = DRAG;
			}
			// 获取用户触摸点位于屏幕的坐标
			rawX = (int) event.getRawX();
			rawY = (int) event.getRawY();
			// 触摸时，相对于图片左上角的x坐标
			touchOffsetX = rawX - this.getLeft();
			// Both offsets mix screen coordinates with parent-relative edges; ACTION_MOVE
			// subtracts the same offsets from later raw coordinates, so the image moves exactly by
			// the finger's screen displacement.
			touchOffsetY = rawY - this.getTop();
			if (event.getPointerCount() == 2) {
				lastDistance = getFingerSpacing(event);
			}
			downX = event.getX();
			downY = event.getY();
			break;
		// The 10 px threshold keeps two nearly coincident pointers from starting a zoom, and the
		// baseline distance taken here is what the first move compares against.
		case MotionEvent.ACTION_POINTER_DOWN:
			// 两指操作
			if (getFingerSpacing(event) > 10f) {
				// 设置模式为放大缩小
				touchMode = ZOOM;
				lastDistance = getFingerSpacing(event);
			}
			canSwipe = false;
			break;
		// A release within 150 ms of the down counts as a tap; unless the image was in drag mode,
		// the tap ends handling here without snapping or resizing.
		case MotionEvent.ACTION_UP:
			// 处理点击事件
			if (System.currentTimeMillis() - downTime <= 150) {

				if (clickListener != null) {
					clickListener.onImageClick(this);
				}
				if (touchMode != DRAG) {
					return true;
				}
			}
			// An image narrower than the screen is centred on both axes before the edge clamping
			// below.
			if (this.getWidth() < screenWidth) {
				this.layoutImage((screenWidth - this.getWidth()) / 2,
						(screenHeight - this.getHeight()) / 2,
						(screenWidth - this.getWidth()) / 2 + this.getWidth(),
						(screenHeight - this.getHeight()) / 2
								+ this.getHeight());
			}
			upX = event.getX();
			upY = event.getY();

			if (event.getPointerCount() == 1 && canSwipe && !scaled
					&& Math.abs(downX - upX) > 60) {
				swipeDirection = ((downX - upX > 0) ? SWIPERIGHT : SWIPELEFT);
			}
			canSwipe = true;
			swipeDirection = NONE;

			// Each offset is the distance from the clamped position back to where the image was,
			// and it becomes the start of the slide animation so the jump is shown as a slide.
			int offsetY; // 回弹动画的竖直偏移量
			// 判断高度是否小于屏幕
			if (this.getHeight() <= screenHeight) {
				// 判断图片上边缘是否小于0，如果小于0则置顶，大于0部分进行置底
				if (this.getTop() < 0) {
					// Example: height 800 on a 1920 px screen with top -100 is laid out at top 0
					// with offsetY -100, so it slides down 100 px.
					offsetY = this.getTop();
					this.layout(this.getLeft(), 0, this.getRight(),
							0 + this.getHeight());
				} else {
					// 判断图片的底部是否大于屏幕的高度，小于屏幕高度不处理，大于最下面的部分上移屏幕，置底
					if (this.getBottom() >= screenHeight) { // 图片下边缘
						// 判断图片的下边缘在屏幕的位置
						offsetY = this.getHeight() - screenHeight
								+ this.getTop();
						// Example: height 800 with top 1200 has bottom 2000; offsetY is 800 - 1920
						// + 1200 = 80 and the top becomes 1120.
						this.layout(this.getLeft(),
								screenHeight - this.getHeight(),
								this.getRight(), screenHeight);
					} else {
						offsetY = 0;
					}
				}
			} else {
				// For an image taller than the screen, a gap at the top pins it to the top, a gap
				// at the bottom pins it to the bottom, and otherwise it stays where it is.
				offsetY = this.getTop();
				int bottomOffsetY = this.getHeight() - screenHeight + this.getTop();
				// 图片高度大于屏幕：上边缘在屏幕内时置顶，下边缘在屏幕内时置底
				if (offsetY <= 0) {
					if (bottomOffsetY < 0) {
						// 将图片下边缘移动至屏幕的下边缘
						this.layout(this.getLeft(),
								screenHeight - this.getHeight(),
								this.getRight(), screenHeight);
						// Example: height 3000 with top -1500 gives bottomOffsetY -420, so the top
						// moves to -1080 and the slide starts at the old top of -1500.
						offsetY = bottomOffsetY;
					} else {
						offsetY = 0;
					}
				} else {// 图片上边缘大于0
					this.layout(this.getLeft(), 0, this.getRight(),
							0 + this.getHeight());
				}
			}

			// The horizontal clamp mirrors the vertical one, with left and right edges in place of
			// top and bottom.
			int offsetX; // 回弹动画的水平偏移量
			// 图片的宽度小于屏幕时
			if (this.getWidth() <= screenWidth) {
				// 判断图片左边缘是否小于0，如果小于0则左侧靠近，大于0部分进行左侧靠右侧靠近
				if (this.getLeft() < 0) { // 图片左边缘小于0,左侧靠近
					offsetX = this.getLeft();
					this.layout(0, this.getTop(), 0 + this.getWidth(),
							this.getBottom());
				} else { // 图片左边缘大于0
					if (this.getRight() > screenWidth) {
						// 图片右边缘大于屏幕,图片向右滑动至右侧靠近
						offsetX = this.getWidth() - screenWidth
								+ this.getLeft();
						this.layout(screenWidth - this.getWidth(),
								this.getTop(), screenWidth, this.getBottom());
					} else {
						offsetX = 0;
					}
				}
			} else { // 图片超过屏幕
				offsetX = this.getLeft();
				int rightOffsetX = this.getWidth() - screenWidth + this.getLeft();
				// 图片宽度大于屏幕：左边缘在屏幕内时靠左，右边缘在屏幕内时靠右
				if (offsetX <= 0) {
					if (rightOffsetX < 0) {
						// 将图片右边缘移动至屏幕的右边缘
						this.layout(screenWidth - this.getWidth(),
								this.getTop(), screenWidth, this.getBottom());
						offsetX = rightOffsetX;
					} else {
						offsetX = 0;
					}
				} else {// 图片左边缘大于0
					this.layout(0, this.getTop(), 0 + this.getWidth(),
							this.getBottom());
				}
			}

			// 控制图片大小
			while (true) {
				// 判断当前图片的宽度是否小于屏幕宽度
				if (this.getWidth() < screenWidth - screenWidth * 0.02 * 2) {
					// 放大图片至左右边距为屏幕宽度2%的位置
					int widthBefore = this.getWidth();
					// Grows by 8% per step until the width reaches the screen width less a 2%
					// margin on each side, e.g. 900 to 972 to 1048 on a 1080 px screen, whose
					// threshold is 1036.8.
					this.scaleView(scaleStep, 3, 0);
					// Stops when a step adds nothing, which happens once a maximum is exceeded or
					// when the width is at most 24 px and the per-side growth truncates to 0;
					// without this check the loop would never end.
					if (this.getWidth() <= widthBefore) {
						break;
					}
				} else {
					break;
				}
			}

			// 如果图片偏移，则移动至正常位置
			if (offsetX != 0 || offsetY != 0) {
				// Starts at the old offset and slides to the new layout over 700 ms.
				slideAnimation = new TranslateAnimation(offsetX, 0,
						offsetY, 0);
				slideAnimation.setDuration(700);
				this.startAnimation(slideAnimation);
			}
			// 重置触摸模式
			touchMode = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// Dragging needs ACTION_DOWN to have found the image larger than the screen; a fitted
			// image does not follow the finger.
			if (touchMode == DRAG) {
				int imgLeft = 0;
				int imgTop = 0;
				int imgRight = 0;
				int imgBottom = 0;
				rawX = (int) event.getRawX();
				rawY = (int) event.getRawY();
				// 当图片不超过屏幕上下边缘时，不移动y坐标
				if (this.getTop() >= 0 && this.getBottom() <= screenHeight) {
					// rawX/rawY hold this event's position; they were refreshed before the layout
					// below.
					imgLeft = rawX - touchOffsetX;
					// Top and bottom are kept, so an image lying fully within the screen height
					// moves only sideways.
					imgTop = this.getTop();
					imgRight = rawX + this.getWidth() - touchOffsetX;
					imgBottom = this.getBottom();
				} else {
					imgLeft = rawX - touchOffsetX;
					imgTop = rawY - touchOffsetY;
					imgRight = rawX + this.getWidth() - touchOffsetX;
					imgBottom = rawY - touchOffsetY + this.getHeight();
				}
				layoutImage(imgLeft, imgTop, imgRight, imgBottom);

				// 重置用户触摸点的位置到图片左边距和上边的距离
				rawX = (int) event.getRawX();// 用户手指的位于屏幕的坐标x
				rawY = (int) event.getRawY(); // 用户手指位于屏幕的坐标y
			} else if (touchMode == ZOOM
					&& getFingerSpacing(event) > 10f) { // 放大模式
				currentDistance = getFingerSpacing(event);
				// Changes of 5 px or less are ignored without updating lastDistance, so slow
				// movement builds up until it passes the threshold; each accepted change does one
				// fixed 8% step, whatever its size.
				float tempScale = currentDistance - lastDistance;
				if (tempScale == 0 || Math.abs(tempScale) <= 5) {
					break;
				}
				// At a width of 70 px or less no step is taken, in either direction.
				if (this.getWidth() <= 70) { // 大小改变的最小值
					break;
				}
				if (tempScale > 0) {
					// 放大
					scaleView(scaleStep, 3, 1);
				} else {
					// 缩小
					scaleView(scaleStep, 4, 1);
				}
				lastDistance = currentDistance;
			}
			break;
		// Lifting one of two fingers leaves neither mode active, so the remaining finger does
		// nothing until a new gesture starts.
		case MotionEvent.ACTION_POINTER_UP:
			// 重置触摸模式
			touchMode = 0;
			break;
		}
		// Every event is consumed, so this view receives the rest of each gesture.
		return true;
	}

	/**
	 * 设置点击图片的监听时间
	 */
	public void setOnClickLister(OnImageClickListener listener) {
		// Only one listener is kept; a new one replaces the old, and null stops tap reports.
		this.clickListener = listener;
	}

}
