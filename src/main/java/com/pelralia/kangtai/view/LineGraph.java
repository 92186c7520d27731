package com.pelralia.kangtai.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;
import java.util.List;

/**
 * The energy screens' line chart. Points are spread evenly across the width by their index, and
 * the vertical scale runs from the series' lowest value (bottom) to its highest (top), the range
 * of the six scale labels shown beside it. Each point's value is drawn above it and its label
 * under the chart; the unit is drawn at the top left, and a vertical line marks the sub value
 * (the point where the day, month or year rolls over).
 */
public class LineGraph extends View {

	private static final int LINE_COLOR = 0xff00a0e9;
	private static final int FILL_COLOR = 0x4000a0e9;
	private static final int GRID_COLOR = 0xffdddddd;
	private static final int MARK_COLOR = 0xfff39800;
	private static final int TEXT_COLOR = 0xff777777;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private final DecimalFormat valueFormat = new DecimalFormat("0.##");
	private final float density;

	private GraphSeries series;
	private String unit = "";
	private int subValue = -1;
	private int lineToFill = -1;

	public LineGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
	}

	public void setUnit(String unit) {
		this.unit = unit;
		invalidate();
	}

	/**
	 * The index of the point where the period rolls over, or -1 for none.
	 */
	public void setSubValue(int subValue) {
		this.subValue = subValue;
		invalidate();
	}

	/**
	 * Fills the area under the line of this series index (there is one series: 0).
	 */
	public void setLineToFill(int lineToFill) {
		this.lineToFill = lineToFill;
		invalidate();
	}

	public void setSeries(GraphSeries series) {
		this.series = series;
		invalidate();
	}

	/**
	 * The fragments give the graph its width in its layout params; the HorizontalScrollView around
	 * it measures it with an unspecified width, which a plain View takes as 0.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// MATCH_PARENT (-1) and WRAP_CONTENT (-2) become 0. With an unspecified spec resolveSize
		// keeps the given width, with an exact spec the spec's size wins, and at most it takes the
		// smaller.
		setMeasuredDimension(resolveSize(Math.max(getLayoutParams().width, 0), widthMeasureSpec), getMeasuredHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 25 dp on each side and 28 dp above and below leave room for the value text over the
		// points and the labels under the chart.
		float left = 25 * density;
		float right = getWidth() - 25 * density;
		float top = 28 * density;
		float bottom = getHeight() - 28 * density;

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(density);
		paint.setColor(GRID_COLOR);
		// Six lines, i from 0 to 5, cut the chart into five equal bands.
		for (int i = 0; i <= 5; i++) {
			float y = top + (bottom - top) * i / 5;
			canvas.drawLine(0, y, getWidth(), y, paint);
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(TEXT_COLOR);
		paint.setTextSize(12 * density);
		paint.setTextAlign(Paint.Align.LEFT);
		// The grid and unit are drawn before the empty check, so a graph with no points still
		// shows them.
		canvas.drawText(unit, 4 * density, 14 * density, paint);

		if (series == null || series.getPoints().isEmpty()) {
			return;
		}
		List<GraphPoint> points = series.getPoints();
		// The scale runs between the data's own lowest and highest values, not from zero. With
		// values 2, 4 and 6, 2 sits at the bottom and 6 at the top.
		float min = points.get(0).getValue();
		float max = min;
		int lastIndex = 0;
		for (GraphPoint p : points) {
			min = Math.min(min, p.getValue());
			max = Math.max(max, p.getValue());
			lastIndex = Math.max(lastIndex, p.getIndex());
		}
		// When all values are equal, a range of 1 avoids dividing by zero and puts every point on
		// the bottom line.
		float range = max > min ? max - min : 1;
		// The slot width comes from the highest index. With 460 px between the margins and
		// lastIndex 23, the step is 20 px. A lone index 0 gives step 0, at left.
		float step = lastIndex > 0 ? (right - left) / lastIndex : 0;

		if (subValue >= 0) {
			// subValue is placed with the same step as the points, so a value past lastIndex falls
			// right of the last point.
			float x = left + subValue * step;
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(MARK_COLOR);
			canvas.drawLine(x, top, x, bottom, paint);
		}

		path.reset();
		// Points are joined in list order, not sorted by index.
		for (int i = 0; i < points.size(); i++) {
			GraphPoint p = points.get(i);
			float x = left + p.getIndex() * step;
			// With the range 2 to 6, the value 4 sits halfway between bottom and top.
			float y = bottom - (p.getValue() - min) / range * (bottom - top);
			if (i == 0) {
				path.moveTo(x, y);
			} else {
				path.lineTo(x, y);
			}
		}
		// Only series index 0 is filled; the default of -1 draws no fill.
		if (lineToFill == 0) {
			Path fill = new Path(path);
			// Drops from the last point to the bottom and returns along it to below the first
			// point.
			fill.lineTo(left + points.get(points.size() - 1).getIndex() * step, bottom);
			fill.lineTo(left + points.get(0).getIndex() * step, bottom);
			fill.close();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(FILL_COLOR);
			canvas.drawPath(fill, paint);
		}
		paint.setStyle(Paint.Style.STROKE);
		// The fill is drawn before the line, so the line stays on top; the line is twice the
		// grid's width.
		paint.setStrokeWidth(2 * density);
		paint.setColor(LINE_COLOR);
		canvas.drawPath(path, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
		for (GraphPoint p : points) {
			float x = left + p.getIndex() * step;
			float y = bottom - (p.getValue() - min) / range * (bottom - top);
			paint.setColor(LINE_COLOR);
			canvas.drawCircle(x, y, 3 * density, paint);
			// "0.##" prints 3.456 as "3.46" and 2.0 as "2", 6 dp above the point.
			canvas.drawText(valueFormat.format(p.getValue()), x, y - 6 * density, paint);
			// The label at the rollover index is drawn in the mark colour.
			paint.setColor(p.getIndex() == subValue ? MARK_COLOR : TEXT_COLOR);
			// Labels sit 10 dp above the bottom edge, below the lowest grid line at 28 dp.
			canvas.drawText(p.getLabel(), x, getHeight() - 10 * density, paint);
		}
	}
}
