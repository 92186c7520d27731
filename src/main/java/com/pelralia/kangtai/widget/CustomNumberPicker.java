/*
 * Draws a vertical wheel of three rows, with the chosen value centred between two dividers, and
 * lets the user drag, fling or tap it to step through an integer range, shown either through
 * displayedValues or a formatter. Touches go to onTouchEvent, which turns drags into scrollBy
 * calls and hands flings and taps to two Scrollers; computeScroll feeds their per-frame deltas
 * into the same scrollBy. scrollBy moves scrollOffset, and each time the offset passes extraSpace
 * from centerScrollY it rotates selectorIndices and changes the value, which rebuilds the three
 * slots and their cached text. Item sizes are computed in onLayout from the laid-out height.
 */
package com.pelralia.kangtai.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.pelralia.kangtai.Styleables;

import java.util.Locale;

@SuppressLint("NewApi")
public class CustomNumberPicker extends LinearLayout {

	/**
	 * One formatter instance, shared by every picker and handed out by getTwoDigitFormatter.
	 */
	private static final TwoDigitFormatter twoDigitFormatter = new TwoDigitFormatter();

	/**
	 * Fallback text colours for when the attributes are absent; the unselected one has a lower
	 * alpha byte, so rows away from the centre are drawn more transparent.
	 */
	private static final int defaultSelectedColor = 0xffaeaeae;
	private static final int defaultUnselectedColor = 0xaeaeaeae;

	/**
	 * 元素背景 solid
	 */
	private final int solidColor;

	/**
	 * 分隔线 solid
	 */
	private final Drawable dividerDrawable;

	/**
	 * 分隔线 高度
	 */
	private final int dividerHeight;

	/**
	 * 选中区域（两条分隔线之间）的高度
	 */
	private final int rowHeight;

	/**
	 * 控件 最小高度
	 */
	private final int minHeight;

	/**
	 * 控件 最大高度
	 */
	private final int maxHeight;

	/**
	 * 控件 最小宽度
	 */
	private final int minWidth;

	/**
	 * 控件 最大宽度
	 */
	private int maxWidth;

	/**
	 * True when no maximum width attribute was given; in that case updateMaxTextWidth sets
	 * maxWidth from the widest text.
	 */
	private final boolean autoWidth;

	private final Drawable highlightDrawable;

	/**
	 * Text size and colour at the centre row and one row away; updateScrollPaint blends between
	 * them while the wheel moves.
	 */
	private final int selectedTextSize;

	private final int unselectedTextSize;

	private final int selectedTextColor;

	private final int unselectedTextColor;

	/**
	 * touch slop 屏幕认为 手指点击移动了 多少 识别为 滚动事件
	 */
	private int touchSlop;

	/**
	 * On release, flings at or below this speed in pixels per second are handled as taps or drags.
	 */
	private int minFlingVelocity;

	/**
	 * One eighth of the platform maximum (set in the constructor); it caps the velocity passed to
	 * flingScroll.
	 */
	private int maxFlingVelocity;

	/**
	 * Set on ACTION_DOWN. downY and downTime decide on release whether the gesture was a tap, and
	 * lastTouchY is the base for each drag step.
	 */
	private float downY;
	private float lastTouchY;
	private long downTime;

	private boolean ignoreMove;
	private VelocityTracker velocityTracker;
	private boolean wrapSelectorWheel;
	/**
	 * Pixel bounds of the selection band, both dividers included, set in onLayout; touches outside
	 * the band start a press highlight, and onDraw fills the area above or below it.
	 */
	int selectionTop;
	int selectionBottom;
	boolean bottomHighlighted;
	boolean topHighlighted;
	/**
	 * Last Scroller y read by computeScroll, so that only the change since the previous frame is
	 * scrolled; 0 means use the scroller's start y on the next frame.
	 */
	private int lastScrollY;
	private final PressStateUpdater pressStateUpdater;
	private String[] displayedValues;
	private int minValue;
	private int maxValue;
	private int value;
	private OnNumberChangedListener valueChangedListener;
	private NumberPickerScrollListener scrollListener;
	private ValueFormatter formatter;

	public CustomNumberPicker(Context context) {
		this(context, null);
	}

	public CustomNumberPicker(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// Attributes are read by position in the Styleables.CustomNumberPicker array, so these
		// indices must follow its order.
		TypedArray attr = context.obtainStyledAttributes(attrs, Styleables.CustomNumberPicker, defStyleAttr, 0);
		solidColor = attr.getColor(0, 0);
		dividerDrawable = attr.getDrawable(1);
		dividerHeight = attr.getDimensionPixelSize(2, (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
		rowHeight = attr.getDimensionPixelSize(3, (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics()));
		minHeight = attr.getDimensionPixelSize(4, -1);
		maxHeight = attr.getDimensionPixelSize(5, -1);
		// -1 marks an unset bound; the two limits are only checked against each other when both
		// are present.
		if (minHeight != -1 && maxHeight != -1 && minHeight > maxHeight) {
			throw new IllegalArgumentException("minHeight > maxHeight");
		}
		minWidth = attr.getDimensionPixelSize(6, -1);
		maxWidth = attr.getDimensionPixelSize(7, -1);
		if (minWidth != -1 && maxWidth != -1 && minWidth > maxWidth) {
			throw new IllegalArgumentException("minWidth > maxWidth");
		}
		autoWidth = maxWidth == -1;
		highlightDrawable = attr.getDrawable(8);
		selectedTextSize = attr.getDimensionPixelSize(12, (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics()));
		unselectedTextSize = attr.getDimensionPixelSize(11, (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics()));
		selectedTextColor = attr.getColor(10, defaultSelectedColor);
		unselectedTextColor = attr.getColor(9, defaultUnselectedColor);

		attr.recycle();

		pressStateUpdater = new PressStateUpdater(this);

		setWillNotDraw(false);
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		// Capping the velocity at an eighth of the platform maximum shortens the longest possible
		// fling.
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity() / 8;

		// basePaint keeps the selected size and is used for font metrics and width measurement;
		// textPaint is a copy whose size and colour onDraw changes for each row.
		final Paint basePaint = new Paint();
		basePaint.setAntiAlias(true);
		basePaint.setTextAlign(Paint.Align.CENTER);
		basePaint.setTextSize(selectedTextSize);
		basePaint.setColor(selectedTextColor);
		this.basePaint = basePaint;
		textPaint = new Paint(basePaint);
		textPaint.setTextSize(unselectedTextSize);
		textPaint.setColor(unselectedTextColor);

		// flingScroller carries flings and one-row steps; adjustScroller only recentres, with a
		// decelerating interpolator.
		flingScroller = new Scroller(getContext(), null, true);
		adjustScroller = new Scroller(getContext(), new DecelerateInterpolator(2.5f));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isEnabled())
			return false;
		switch (ev.getActionMasked()) {
		// Returning true for the down event routes the rest of the gesture to this view's
		// onTouchEvent instead of to its children.
		case MotionEvent.ACTION_DOWN:
			downY = lastTouchY = ev.getY();
			downTime = ev.getEventTime();
			ignoreMove = false;
			// 滚动状态 0 = 静止
			if (downY < selectionTop) {
				if (scrollState == 0) {
					pressStateUpdater.startDelayed(2);
				}
			} else if (downY > selectionBottom) {
				if (scrollState == 0) {
					pressStateUpdater.startDelayed(1);
				}
			}
			// onTouchEvent <-- onInterceptTouchEvent 所以这里禁ViewTree的父亲拦截该 ms 事件
			getParent().requestDisallowInterceptTouchEvent(true);
			// A touch stops any running animation. Only stopping a fling resets the state to idle,
			// because recentring runs while the state is already 0.
			if (!flingScroller.isFinished()) {
				flingScroller.forceFinished(true);
				adjustScroller.forceFinished(true);
				setScrollState(0);
			} else if (!adjustScroller.isFinished()) {
				flingScroller.forceFinished(true);
				adjustScroller.forceFinished(true);
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		// The tracker lives from the first event to ACTION_UP, where it is recycled and cleared.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_UP:
			pressStateUpdater.cancel();
			VelocityTracker velocityTracker = this.velocityTracker;
			// Velocity is computed in pixels per second and limited to maxFlingVelocity.
			velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
			int initialVelocity = (int) velocityTracker.getYVelocity();
			if (Math.abs(initialVelocity) > minFlingVelocity) {
				flingScroll(initialVelocity);
				// 滚动状态 2 = 惯性滑动
				setScrollState(2);
			} else {
				int y = (int) event.getY();
				int distanceY = (int) Math.abs(y - downY);
				long deltaTime = event.getEventTime() - downTime;
				// A short, nearly still touch counts as a tap on a row.
				if (distanceY <= touchSlop && deltaTime < ViewConfiguration.getTapTimeout()) {
					// Splits the height into item-sized bands. With itemHeight 100, y = 250 gives
					// 1 (below the centre row, value up) and y = 50 gives -1 (above, value down).
					// The centre band gives 0 and recentres a wheel that a touch stopped mid-row.
					int indexY = (y / itemHeight) - 1;
					if (indexY > 0) {
						smoothScrollByOne(true);
						pressStateUpdater.startImmediate(1);
					} else if (indexY < 0) {
						smoothScrollByOne(false);
						pressStateUpdater.startImmediate(2);
					} else {
						adjustToCenter();
					}
				} else {
					// A slow drag ends here, and the wheel snaps to the nearest row.
					adjustToCenter();
				}
				setScrollState(0);
			}
			velocityTracker.recycle();
			this.velocityTracker = null;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!ignoreMove) {
				final float y = event.getY();
				// 滚动状态 1 = 手指拖动
				if (scrollState != 1) {
					if ((int) Math.abs(y - downY) > touchSlop) {
						setScrollState(1);
					}
				} else {
					final int deltaMoveY = (int) (y - lastTouchY);
					// Dragging down gives a positive delta, which scrollBy turns into lower
					// values.
					scrollBy(0, deltaMoveY);
					invalidate();
				}
				lastTouchY = y;
			}
			break;
		}
		return true;

	}

	/**
	 * Flings run between 0 and Integer.MAX_VALUE, and an upward (negative) fling starts at the top
	 * of that range so it has room to fall. computeScroll uses only the change in y, so the start
	 * value never reaches scrollOffset.
	 */
	private void flingScroll(int velocityY) {
		lastScrollY = 0;
		if (velocityY > 0) {
			flingScroller.fling(0, 0, 0, velocityY, 0, 0, 0, Integer.MAX_VALUE);
		} else {
			flingScroller.fling(0, Integer.MAX_VALUE, 0, velocityY, 0, 0, 0, Integer.MAX_VALUE);
		}
		invalidate();
	}

	/**
	 * Animates over 800 ms to the nearest row and reports whether anything had to move. When the
	 * wheel is more than half a row off, it heads for the neighbouring row instead: with
	 * itemHeight 100 and delta 70, the distance becomes -30.
	 */
	private boolean adjustToCenter() {
		boolean adjusted = false;
		final int delta = centerScrollY - scrollOffset;
		if (delta != 0) {
			lastScrollY = 0;
			int adjustDistance = delta;
			if (Math.abs(delta) > itemHeight / 2) {
				adjustDistance += delta > 0 ? -itemHeight : itemHeight;
			}
			adjustScroller.startScroll(0, 0, 0, adjustDistance, 800);
			invalidate();
			adjusted = true;
		}
		return adjusted;
	}

	/**
	 * Overrides View.scrollBy to move only the text wheel, not the view's own scroll position;
	 * deltaX is ignored. Without wrapping, movement past the first or last value is refused and
	 * the wheel is held centred.
	 */
	@Override
	public void scrollBy(int deltaX, int deltaY) {

		int[] selectorIndices = this.selectorIndices;
		if (!wrapSelectorWheel && deltaY > 0 && selectorIndices[1] <= minValue) {
			scrollOffset = centerScrollY;
			return;
		} else if (!wrapSelectorWheel && deltaY < 0 && selectorIndices[1] >= maxValue) {
			scrollOffset = centerScrollY;
			return;
		}
		scrollOffset += deltaY;
		// Each pass moves one row. Once the offset is more than extraSpace below the centre, the
		// rows shift down by itemHeight and the value drops by one, so a large delta can step
		// several values in a single call.
		while (scrollOffset - centerScrollY > extraSpace) {
			scrollOffset -= itemHeight;
			rotateDown(selectorIndices);
			changeValue(selectorIndices[1], true);
			// Reaching the lower end mid-move pins the offset to the centre, which ends the loop.
			if (!wrapSelectorWheel && selectorIndices[1] <= minValue) {
				scrollOffset = centerScrollY;
			}
		}
		// Upward movement works the same way: values rise, and the upper end pins the wheel.
		while (scrollOffset - centerScrollY < -extraSpace) {
			scrollOffset += itemHeight;
			rotateUp(selectorIndices);
			changeValue(selectorIndices[1], true);
			if (!wrapSelectorWheel && selectorIndices[1] >= maxValue) {
				scrollOffset = centerScrollY;
			}
		}
	}

	/**
	 * 向下轮转
	 * 
	 * @param selectorIndices
	 */
	private void rotateDown(int[] selectorIndices) {
		for (int i = selectorIndices.length - 1; i > 0; i--) {
			selectorIndices[i] = selectorIndices[i - 1];
		}
		// After the shift, slot 1 holds the old slot 0, so the new top slot is one below it.
		int nextIndex = selectorIndices[1] - 1;
		// 循环模式下低于最小值时绕回最大值
		if (wrapSelectorWheel && nextIndex < minValue) {
			nextIndex = maxValue;
		}
		selectorIndices[0] = nextIndex;
		ensureTextCached(nextIndex);
	}

	/**
	 * Fills textCache for a value once. Values outside minValue..maxValue get a blank entry, which
	 * is how the ends of a non-wrapping wheel show empty neighbours. With displayedValues set,
	 * entry value - minValue is used, so the array must cover the whole range.
	 */
	private void ensureTextCached(int stringIndex) {
		final SparseArray<String> textCache = this.textCache;
		String text = textCache.get(stringIndex);
		if (text == null) {
			if (stringIndex < minValue || stringIndex > maxValue) {
				text = "";
			} else {
				if (displayedValues != null) {
					int shiftedValue = stringIndex - minValue;
					text = displayedValues[shiftedValue];
				} else {
					text = formatValue(stringIndex);
				}
			}
			textCache.put(stringIndex, text);
		}
	}

	/**
	 * 向上轮转
	 * 
	 * @param selectorIndices
	 */
	private void rotateUp(int[] selectorIndices) {
		for (int i = 0; i < selectorIndices.length - 1; i++) {
			selectorIndices[i] = selectorIndices[i + 1];
		}
		// Slot length-2 now holds the old last value, so the new bottom slot is one above it.
		int nextIndex = selectorIndices[selectorIndices.length - 2] + 1;
		if (wrapSelectorWheel && nextIndex > maxValue) {
			nextIndex = minValue;
		}
		selectorIndices[selectorIndices.length - 1] = nextIndex;
		ensureTextCached(nextIndex);
	}

	/**
	 * 每个元素占据的高度
	 */
	private int itemHeight;

	/**
	 * 每个元素文字之外平均分到的空白高度
	 */
	private int extraSpace;

	/**
	 * 最中间的值相对视图的y轴
	 */
	private int centerY;

	/**
	 * Starts at Integer.MIN_VALUE and is set in initItemDimensions: the baseline y of slot 0 when
	 * the chosen value sits exactly in the centre.
	 */
	private int centerScrollY = Integer.MIN_VALUE;

	/**
	 * Text per value, cleared and refilled by refreshSelectorValues; onDraw reads it for each
	 * slot.
	 */
	private final SparseArray<String> textCache = new SparseArray<String>();

	/**
	 * 用来存储当前 页面上显示的元素
	 */
	private final int[] selectorIndices = new int[3];

	/**
	 * Baseline y of slot 0; the other slots are drawn itemHeight apart below it.
	 */
	private int scrollOffset;

	private final Paint basePaint;

	private final Paint textPaint;

	private final Scroller flingScroller;
	private final Scroller adjustScroller;
	/**
	 * 0 idle, 1 dragging, 2 flinging, changed only through setScrollState.
	 */
	private int scrollState = 0;

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The dimensions depend on the laid-out height, so they are recomputed only when the
		// bounds change.
		if (changed) {
			initItemDimensions();
			updateFadingEdge();
			// The band is rowHeight tall and centred, with a divider above and below: height 300,
			// rowHeight 96 and dividerHeight 2 give selectionTop 100 and selectionBottom 200.
			selectionTop = (getHeight() - rowHeight) / 2 - dividerHeight;
			selectionBottom = selectionTop + 2 * dividerHeight + rowHeight;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The spec is first narrowed to the maximum, and the result is then raised to the minimum.
		super.onMeasure(adjustMeasureSpec(widthMeasureSpec, maxWidth), adjustMeasureSpec(heightMeasureSpec,
				maxHeight));
		setMeasuredDimension(resolveSize(minWidth, getMeasuredWidth(), widthMeasureSpec),
				resolveSize(minHeight, getMeasuredHeight(), heightMeasureSpec));

	}

	/**
	 * Used for both width and height. With a maximum set, AT_MOST becomes EXACTLY at the smaller
	 * of the two sizes and UNSPECIFIED becomes EXACTLY at the maximum, while EXACTLY is left
	 * alone.
	 */
	private int adjustMeasureSpec(int measureSpec, int initHeight) {
		if (initHeight != -1) {
			int mode;
			int size;
			switch (mode = View.MeasureSpec.getMode(measureSpec)) {
			case View.MeasureSpec.AT_MOST:
				size = View.MeasureSpec.getSize(measureSpec);
				measureSpec = View.MeasureSpec.makeMeasureSpec(Math.min(size, initHeight), View.MeasureSpec.EXACTLY);
				break;
			case View.MeasureSpec.UNSPECIFIED:
				measureSpec = View.MeasureSpec.makeMeasureSpec(initHeight, View.MeasureSpec.EXACTLY);
				break;
			case View.MeasureSpec.EXACTLY:
				break;
			default:
				throw new IllegalArgumentException("Unknown measure mode: " + mode);
			}
		}
		return measureSpec;
	}

	/**
	 * Without a minimum, the measured size is kept; otherwise resolveSizeAndState reconciles the
	 * larger of the two with the parent's spec.
	 */
	private int resolveSize(int minSize, int measureSize, int measureSpec) {
		if (minSize != -1) {
			return resolveSizeAndState(Math.max(minSize, measureSize), measureSpec, 0);
		}
		return measureSize;
	}

	/**
	 * Runs only for auto width. Plain numbers are sized as the digit count of maxValue times the
	 * widest digit glyph, so maxValue 59 gives two widest digits and maxValue 0 counts no digits.
	 * Displayed values use the widest string. A changed result never goes below minWidth.
	 */
	private void updateMaxTextWidth() {
		int maxWidth = 0;
		if (autoWidth) {
			if (displayedValues == null) {
				float maxDigitWidth = 0;
				for (int i = 0; i <= 9; i++) {
					final float digitWidth = basePaint.measureText(formatInteger(i));
					if (digitWidth > maxDigitWidth) {
						maxDigitWidth = digitWidth;
					}
				}
				int numberOfDigits = 0;
				int current = maxValue;
				while (current > 0) {
					numberOfDigits++;
					current = current / 10;
				}
				maxWidth = (int) (numberOfDigits * maxDigitWidth);
			} else {
				final int valueCount = displayedValues.length;
				for (int i = 0; i < valueCount; i++) {
					final float textWidth = basePaint.measureText(displayedValues[i]);
					if (textWidth > maxWidth) {
						maxWidth = (int) textWidth;
					}
				}
			}
			if (this.maxWidth != maxWidth) {
				if (maxWidth > minWidth) {
					this.maxWidth = maxWidth;
				} else {
					this.maxWidth = minWidth;
				}
				invalidate();
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Rows are centred horizontally on the view's width.
		final float x = (getRight() - getLeft()) / 2;
		float y = scrollOffset;
		// Highlights are drawn only while idle, and each covers the whole area above or below the
		// selection band.
		if (highlightDrawable != null && scrollState == 0) {
			if (topHighlighted) {
				highlightDrawable.setState(View.PRESSED_STATE_SET);
				highlightDrawable.setBounds(0, 0, getRight(), selectionTop);
				highlightDrawable.draw(canvas);
			}
			if (bottomHighlighted) {
				highlightDrawable.setState(View.PRESSED_STATE_SET);
				highlightDrawable.setBounds(0, selectionBottom, getRight(), getBottom());
				highlightDrawable.draw(canvas);
			}
		}
		int[] selectorIndices = this.selectorIndices;
		for (int i = 0; i < selectorIndices.length; i++) {
			final int selectorIndex = selectorIndices[i];
			final String text = textCache.get(selectorIndex);
			// Size and colour depend on each row's distance from the centre baseline, so the paint
			// is updated before every row.
			updateScrollPaint(y);
			canvas.drawText(text, x, y, textPaint);
			y += itemHeight;
		}
		// The dividers sit on the inside edges of the selection band computed in onLayout.
		if (dividerDrawable != null) {
			int topOfFirstDivider = selectionTop;
			int bottomOfFirstDivider = topOfFirstDivider + dividerHeight;
			dividerDrawable.setBounds(0, topOfFirstDivider, getRight(), bottomOfFirstDivider);
			dividerDrawable.draw(canvas);
			int bottomOfSecondDivider = selectionBottom;
			int topOfSecondDivider = bottomOfSecondDivider - dividerHeight;
			dividerDrawable.setBounds(0, topOfSecondDivider, getRight(), bottomOfSecondDivider);
			dividerDrawable.draw(canvas);
		}
	}

	/**
	 * 更新 画 中间和上下元素的 Paint
	 */
	private void updateScrollPaint(float scrollOffset) {
		// Distance from the centre, in rows. With selected size 48, unselected size 32 and yValue
		// 0.25, the size is 44; colours blend the same way, so alphas of 255 and 174 give 235.
		final float yValue = Math.abs((centerY - scrollOffset) / itemHeight);
		if (yValue == 0) {
			textPaint.setColor(selectedTextColor);
			textPaint.setTextSize(selectedTextSize);
		} else if (yValue < 1) {
			float size = selectedTextSize - (selectedTextSize - unselectedTextSize) * yValue;
			textPaint.setTextSize(size);
			int alpha = lerp(Color.alpha(unselectedTextColor), Color.alpha(selectedTextColor), yValue);
			int red = lerp(Color.red(unselectedTextColor), Color.red(selectedTextColor), yValue);
			int green = lerp(Color.green(unselectedTextColor), Color.green(selectedTextColor), yValue);
			int blue = lerp(Color.blue(unselectedTextColor), Color.blue(selectedTextColor), yValue);
			int color = Color.argb(alpha, red, green, blue);
			textPaint.setColor(color);
		} else {
			textPaint.setTextSize(unselectedTextSize);
			textPaint.setColor(unselectedTextColor);
		}
	}

	/**
	 * Returns endInt at f = 0 and startInt at f = 1, so callers pass the far-row colour first.
	 */
	private int lerp(int startInt, int endInt, float f) {
		return Math.round((1.0f - f) * (endInt - startInt)) + startInt;
	}

	/**
	 * Divides the height into three equal item slots: height 300 with selected text 48 gives
	 * extraSpace 52 and itemHeight 100. The centre baseline is the middle slot's top plus the
	 * font's top offset, and slot 0 starts one item above it.
	 */
	private void initItemDimensions() {
		refreshSelectorValues();
		int[] selectorIndices = this.selectorIndices;
		int totalTextHeight = selectorIndices.length * selectedTextSize;
		float totalTextGapHeight = (float) (getBottom() - getTop() - totalTextHeight) / (selectorIndices.length);
		extraSpace = (int) (totalTextGapHeight + 0.5f);
		itemHeight = selectedTextSize + extraSpace;
		int baseLine = (getBottom() - getTop() - itemHeight) / 2 - basePaint.getFontMetricsInt().top;
		centerY = baseLine;
		centerScrollY = baseLine - itemHeight;
		scrollOffset = centerScrollY;
	}

	/**
	 * 开启上下边缘渐隐
	 */
	private void updateFadingEdge() {
		setVerticalFadingEdgeEnabled(true);
		// The fade covers the space above and below one line of selected text.
		setFadingEdgeLength((getBottom() - getTop() - selectedTextSize) / 2);
	}

	@Override
	protected float getTopFadingEdgeStrength() {
		return 0.9f;
	}

	@Override
	protected float getBottomFadingEdgeStrength() {
		return 0.9f;
	}

	/**
	 * Rebuilds all three slots from the current value and refills the text cache. Without
	 * wrapping, neighbours beyond the range stay out of range and are cached as blank.
	 */
	private void refreshSelectorValues() {
		textCache.clear();
		int[] selectorIndices = this.selectorIndices;
		int current = getValue();
		for (int i = 0; i < this.selectorIndices.length; i++) {
			int selectorIndex = current + (i - 1);
			if (wrapSelectorWheel) {
				selectorIndex = wrapValue(selectorIndex);
			}
			selectorIndices[i] = selectorIndex;
			ensureTextCached(selectorIndices[i]);
		}
	}

	/**
	 * Brings a value just outside the range back to the other end: with 0..59, 60 becomes 0 and -1
	 * becomes 59. Wrapping can only be switched on for a range of at least 3, so the modulus is
	 * not zero.
	 */
	private int wrapValue(int current) {
		if (current > maxValue) {
			current = minValue + (current - maxValue) % (maxValue - minValue) - 1;
		} else if (current < minValue) {
			current = maxValue - (minValue - current) % (maxValue - minValue) + 1;
		}
		return current;
	}

	@Override
	public void computeScroll() {
		// The fling scroller takes priority; recentring runs only after it has finished.
		Scroller scroller = flingScroller;
		if (scroller.isFinished()) {
			scroller = adjustScroller;
			if (scroller.isFinished()) {
				return;
			}
		}
		scroller.computeScrollOffset();
		int currentScrollerY = scroller.getCurrY();
		// On the first frame after a start, the scroller's start y becomes the base.
		if (lastScrollY == 0) {
			lastScrollY = scroller.getStartY();
		}
		// Only the change since the last frame is scrolled, which keeps scrollBy's row rotation in
		// step with the animation.
		scrollBy(0, currentScrollerY - lastScrollY);
		lastScrollY = currentScrollerY;
		if (scroller.isFinished()) {
			onScrollerFinished(scroller);
		} else {
			invalidate();
		}
	}

	/**
	 * Flings and one-row steps end with a recentre and the idle state; the end of a recentre needs
	 * nothing more.
	 */
	private void onScrollerFinished(Scroller scroller) {
		if (scroller == flingScroller) {
			adjustToCenter();
			setScrollState(0);
		}
	}

	/**
	 * The listener fires only on a real change.
	 */
	private void setScrollState(int scrollState) {
		if (this.scrollState == scrollState) {
			return;
		}
		this.scrollState = scrollState;
		if (scrollListener != null) {
			scrollListener.onScroll(this, scrollState);
		}
	}

	/**
	 * A custom formatter takes precedence over the default locale integer formatting.
	 */
	private String formatValue(int value) {
		if (formatter != null) {
			return formatter.format(value);
		}
		return formatInteger(value);
	}

	private static String formatInteger(int value) {
		return String.format(Locale.getDefault(), "%d", value);
	}

	public static final ValueFormatter getTwoDigitFormatter() {
		return twoDigitFormatter;
	}

	public String[] getDisplayedValues() {
		return displayedValues;
	}

	public int getMaxValue() {
		return maxValue;
	}

	public int getMinValue() {
		return minValue;
	}

	/**
	 * Returns the background colour attribute; the framework can use it when drawing the fading
	 * edges.
	 */
	@Override
	public int getSolidColor() {
		return solidColor;
	}

	public int getValue() {
		return value;
	}

	public boolean getWrapSelectorWheel() {
		return wrapSelectorWheel;
	}

	/**
	 * The check is by identity, so passing the same array again does not refresh, even if its
	 * contents have changed.
	 */
	public void setDisplayedValues(String[] displayedValues) {
		if (this.displayedValues == displayedValues) {
			return;
		}
		this.displayedValues = displayedValues;
		refreshSelectorValues();
		updateMaxTextWidth();
	}

	public void setFormatter(ValueFormatter formatter) {
		if (formatter == this.formatter) {
			return;
		}
		this.formatter = formatter;
		refreshSelectorValues();
	}

	/**
	 * Rejects negatives, pulls value into range, and turns wrapping on only when the range is
	 * wider than the three slots.
	 */
	public void setMaxValue(int maxValue) {
		if (this.maxValue == maxValue) {
			return;
		}
		if (maxValue < 0) {
			throw new IllegalArgumentException("maxValue must be >= 0");
		}
		this.maxValue = maxValue;
		if (this.maxValue < value) {
			value = this.maxValue;
		}
		boolean wrapSelectorWheel = this.maxValue - minValue > selectorIndices.length;
		setWrapSelectorWheel(wrapSelectorWheel);
		refreshSelectorValues();
		updateMaxTextWidth();
		invalidate();
	}

	public void setMinValue(int minValue) {
		if (this.minValue == minValue) {
			return;
		}
		if (minValue < 0) {
			throw new IllegalArgumentException("minValue must be >= 0");
		}
		this.minValue = minValue;
		if (this.minValue > value) {
			value = this.minValue;
		}
		boolean wrapSelectorWheel = maxValue - this.minValue > selectorIndices.length;
		setWrapSelectorWheel(wrapSelectorWheel);
		refreshSelectorValues();
		updateMaxTextWidth();
		invalidate();
	}

	public void setOnScrollListener(NumberPickerScrollListener listener) {
		this.scrollListener = listener;
	}

	public void setOnValueChangedListener(OnNumberChangedListener listener) {
		this.valueChangedListener = listener;
	}

	/**
	 * Programmatic changes do not notify the value listener; only scrolling does.
	 */
	public void setValue(int value) {
		changeValue(value, false);
	}

	/**
	 * Turning wrapping on is ignored unless the range spans at least three; turning it off always
	 * takes effect.
	 */
	public void setWrapSelectorWheel(boolean wrapSelectorWheel) {
		boolean wrappingAllowed = (maxValue - minValue) >= selectorIndices.length;
		if ((!wrapSelectorWheel || wrappingAllowed) && wrapSelectorWheel != this.wrapSelectorWheel) {
			this.wrapSelectorWheel = wrapSelectorWheel;
		}
	}

	/**
	 * An equal value returns at once. Otherwise the value is wrapped or clamped, the listener is
	 * told when requested, and the slots are rebuilt from the new value.
	 */
	private void changeValue(int value, boolean notifyChange) {
		if (this.value == value) {
			return;
		}
		if (wrapSelectorWheel) {
			value = wrapValue(value);
		} else {
			value = Math.min(Math.max(value, minValue), maxValue);
		}
		int previous = this.value;
		this.value = value;
		if (notifyChange) {
			notifyValueChanged(previous, value);
		}
		refreshSelectorValues();
		invalidate();
	}

	private void notifyValueChanged(int previous, int value) {
		if (valueChangedListener != null) {
			// The listener receives this.value, which already equals value here.
			valueChangedListener.onNumberChanged(this, previous, this.value);
		}
	}

	/**
	 * Any running animation is first jumped to its end and aligned on a row. flingScroller then
	 * animates one full row over 300 ms; scrollUp moves the content up, to the next higher value.
	 */
	private void smoothScrollByOne(boolean scrollUp) {
		if (!snapToNearestItem(flingScroller)) {
			snapToNearestItem(adjustScroller);
		}
		lastScrollY = 0;
		if (scrollUp) {
			flingScroller.startScroll(0, 0, 0, -itemHeight, 300);
		} else {
			flingScroller.startScroll(0, 0, 0, itemHeight, 300);
		}
		invalidate();
	}

	/**
	 * Stops the scroller and applies its remaining distance at once, corrected the shorter way so
	 * the offset lines up with a row. When the offset modulo itemHeight already equals
	 * centerScrollY after the remaining travel, nothing is scrolled and false is returned.
	 */
	private boolean snapToNearestItem(Scroller scroller) {
		scroller.forceFinished(true);
		final int finalY = scroller.getFinalY();
		final int currentY = scroller.getCurrY();
		final int totalDeltaY = finalY - currentY;
		final int accumulatedDelta = scrollOffset + totalDeltaY;
		final int expectedOffset = accumulatedDelta % itemHeight;
		int offsetDelta = centerScrollY - expectedOffset;
		if (offsetDelta != 0) {
			if (Math.abs(offsetDelta) > itemHeight / 2) {
				if (offsetDelta > 0) {
					offsetDelta -= itemHeight;
				} else {
					offsetDelta += itemHeight;
				}
			}
			final int deltaY = offsetDelta + totalDeltaY;
			scrollBy(0, deltaY);
			return true;
		}
		return false;
	}

}
