/*
 * Draws a monthly bar chart of signed amounts with a grid, a currency scale, month labels, an
 * average line and a total, and lets a touch select a bar. Entries are added or replaced by
 * timestamp, and the next onDraw sorts them and recomputes the average and total. computeLayout
 * then derives the scale and geometry that both drawing and touch hit-testing read; it runs only
 * while needsLayout is set, which data changes and onMeasure raise. A touch in the plot fills the
 * tooltip panel on the half of the view away from the finger, and the first bar touched feeds the
 * long-press context menu.
 */
package com.pelvelin.cashdroid.controls;

import com.pelvelin.cashdroid.ads.R;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;


import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class ChartBarView extends ChartBaseView {
	/**
	 * True from a press until the finger moves onto a different bar; performLongClick only
	 * proceeds while it holds.
	 */
	private boolean selecting;
	/**
	 * Time of the latest down or move event, stamped on each one.
	 */
	long lastTouchTime;
	/**
	 * Bar under the finger, clamped to a valid index; onDraw highlights this bar and its month.
	 */
	private int selectedIndex;
	/**
	 * Bar touched first in the current gesture, or -1 right after a press; the context menu
	 * reports this one.
	 */
	private int pressedIndex;

	public ChartBarView(Context context) {
		this(context, null);
	}

	public ChartBarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ChartBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// The tooltips must exist before the label setters below, which write into them.
		initAxes();

		// Set axes headers
		final Resources r = getResources();
		final String dateHeader = r.getString(R.string.chartDateHeader);
		final String amountHeader = r.getString(R.string.chartAmountHeader);
		// Row 0 of each tooltip holds the date and amount headers; row 1 is filled with the
		// touched bar's values.
		setLeftLabel(0, 0, dateHeader, Align.LEFT);
		setLeftLabel(0, 1, amountHeader, Align.LEFT);
		setRightLabel(0, 0, dateHeader, Align.LEFT);
		setRightLabel(0, 1, amountHeader, Align.LEFT);

		setClickable(true);
		setLongClickable(true);

		entries = new ArrayList<ChartBarEntry>();
		summary = new ChartBarValues(this);
		monthYearFormat = new SimpleDateFormat("MMM yyyy");
		monthFormat = new SimpleDateFormat("MMM");
		currencyFormat = NumberFormat.getCurrencyInstance();

		needsLayout = true;

		// Sample data so layout previews show a full chart.
		if (isInEditMode()) {
			entries.clear();
			addValue(new Date(2011, 1, 1), 300f);
			addValue(new Date(2011, 2, 1), 100f);
			addValue(new Date(2011, 3, 1), 150f);
			addValue(new Date(2011, 4, 1), 250f);
			addValue(new Date(2011, 5, 1), 110f);
			addValue(new Date(2011, 6, 1), -410f);
			addValue(new Date(2011, 7, 1), 20f);
			addValue(new Date(2011, 8, 1), 400f);
			addValue(new Date(2011, 9, 1), 850f);
			addValue(new Date(2011, 10, 1), 250f);
			addValue(new Date(2011, 11, 1), 310f);
			addValue(new Date(2011, 12, 1), 410f);
		}
	}

	/**
	 * Derives every drawing and hit-test metric from the view size, the text sizes and the
	 * entries; returns at once unless needsLayout is set.
	 */
	private void computeLayout() {
		if (!needsLayout)
			return;

		final Resources r = getResources();
		final DisplayMetrics m = r.getDisplayMetrics();

		density = m.density;
		// 10 dp margin rounded to pixels, e.g. 20 px at density 2.
		final int inset = (int) (10f * density + 0.5f);
		insetBounds = new Rect(inset, inset, getWidth() - inset, getHeight()
				- inset);
		plotArea = new Rect(insetBounds);

		smallTextSize = 9f * m.scaledDensity;
		textSize = 12f * m.scaledDensity;
		setTextSize(textSize);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		paint.setTextSize(smallTextSize);
		Paint.FontMetrics metrics = paint.getFontMetrics();

		// Reserves a small-text row plus 2 dp above the plot, where the average and total are
		// drawn.
		plotArea.top += (int) (metrics.bottom - metrics.top + 2 * density);
		labelOffset = metrics.bottom;

		// Only the largest magnitude is collected: a negative value counts by its absolute value,
		// and minValue stays 0 going into the grid math.
		maxValue = 0;
		minValue = 0;
		for (ChartBarEntry entry : entries) {
			if (maxValue < -entry.targetValue)
				maxValue = -entry.targetValue;
			if (maxValue < entry.targetValue)
				maxValue = entry.targetValue;
		}

		// With no entries, or all of them zero, 10 keeps the span non-empty; that gives gridStep 2
		// and a 0 to 10 scale.
		if (minValue == maxValue)
			maxValue += 10;

		// Five grid steps span the scale, each rounded up to whole units. E.g. largest 850 gives
		// step 170, multiplier 5 and range 0 to 850; largest 12 gives step 3, multiplier 4 and
		// range -3 to 12, so zero sits one step above the bottom.
		gridStep = FloatMath.ceil((maxValue - minValue)
				/ ((minValue == 0 || maxValue == 0) ? 5 : 4));
		if (maxValue + minValue > 0) {
			final int multiplier = (int) FloatMath
					.ceil((maxValue / gridStep));
			minValue = (multiplier - 5) * gridStep;
			maxValue = multiplier * gridStep;
		} else {
			final int multiplier = (int) FloatMath
					.floor((minValue / gridStep));
			minValue = multiplier * gridStep;
			maxValue = (multiplier + 5) * gridStep;
		}

		// Bars start after the wider of the top and bottom scale labels plus 2 dp.
		plotLeft = plotArea.left
				+ Math.max(paint.measureText(currencyFormat.format(minValue)),
						paint.measureText(currencyFormat.format(maxValue)))
				+ 2 * density;

		// Each entry gets an equal horizontal slot, and its bar fills the middle two thirds.
		barSlotWidth = (plotArea.right - plotLeft) / entries.size();

		paint.setTextSize(textSize);
		metrics = paint.getFontMetrics();
		// Date labels sit on a baseline lifted by the descent, inside the reserved text row.
		dateOffset = metrics.bottom;

		// Reserves one normal-size text row below the plot for the month labels.
		plotArea.bottom -= (int) (metrics.bottom - metrics.top);

		pixelsPerUnit = (plotArea.bottom - plotArea.top)
				/ (maxValue - minValue);
		// Pixel row of value zero, maxValue units down from the top; with range -3 to 12 it lies
		// 12/15 of the plot height down.
		zeroY = (float) plotArea.top + maxValue * pixelsPerUnit;
		if (zeroY < plotArea.top)
			zeroY = plotArea.top;
		else if (zeroY > plotArea.bottom)
			zeroY = plotArea.bottom;
		// Index of the grid line at zero, counting steps down from the top; it is 5 when zero is
		// the bottom edge.
		zeroGridIndex = (int) (FloatMath.floor(maxValue / gridStep));

		needsLayout = false;
	}

	/**
	 * The selection of the removed entries is hidden at once; summary and layout are redone on the
	 * next draw.
	 */
	public final void clearEntries() {
		entries.clear();
		hideAxes();
		dataChanged = true;
		needsLayout = true;
	}

	/**
	 * Replaces the value of the entry with the same timestamp, or else appends a new entry. The
	 * target and current values both take v, so the bar shows at full height without animation.
	 * Order and summary are fixed on the next draw.
	 */
	public final void addValue(Date d, float v) {
		final long timestamp = d.getTime();
		ChartBarEntry entry = null;
		for (ChartBarEntry e : entries) {
			if (e.timestamp == timestamp) {
				entry = e;
				break;
			}
		}
		if (entry == null) {
			entry = new ChartBarEntry(this);
			entry.timestamp = timestamp;
			entries.add(entry);
		}

		entry.targetValue = v;
		entry.currentValue = v;

		dataChanged = true;
		needsLayout = true;
	}

	/**
	 * Queues three animations into the base view's set. The entries animation runs 1500 ms from
	 * the start, while the height and fade animations wait 500 ms and then run 1000 ms, so all
	 * three end together.
	 */
	public final void startAnimations() {
		Animation a1 = new BarEntriesAnimation(this);
		a1.setDuration(1500);
		a1.setInterpolator(new OvershootInterpolator(0.8f));
		addAnimation(a1);

		Animation a2 = new BarHeightAnimation(this);
		a2.setStartOffset(500);
		a2.setDuration(1000);
		a2.setInterpolator(new OvershootInterpolator(0.8f));
		addAnimation(a2);

		Animation a3 = new BarFadeAnimation(this);
		a3.setStartOffset(500);
		a3.setDuration(1000);
		addAnimation(a3);
	}

	public final NumberFormat getCurrencyFormat() {
		return currencyFormat;
	}

	// --------------------- Events ---------------------//

	@Override
	protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
		// Opening the menu dismisses both tooltips first.
		hideAxes();

		// No bar was pressed (the touch was outside the plot), so the view's default info is
		// returned.
		if (pressedIndex < 0)
			return super.getContextMenuInfo();

		// The pressed bar's index becomes the position and its timestamp the id.
		final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(
				this, pressedIndex, entries.get(pressedIndex).timestamp);
		return info;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Sorting and the summary are redone only after data changes, so bar slot i, touch index i
		// and entries.get(i) all refer to the sorted entry.
		if (dataChanged) {
			Collections.sort(entries, new BarEntryComparator(this));

			// targetHeight becomes the average and initialHeight the total; e.g. 300, 100 and 150
			// give an average of 183.33 and a total of 550.
			summary.targetHeight = summary.initialHeight = 0;
			for (ChartBarEntry entry : entries) {
				summary.targetHeight += entry.targetValue / entries.size();
				summary.initialHeight += entry.targetValue;
			}
			summary.currentHeight = summary.targetHeight;
			summary.alpha = 1;

			dataChanged = false;
		}

		computeLayout();

		// Grid path: top and bottom borders, plus one line per step index except zeroGridIndex;
		// line i lies (zeroGridIndex - i) steps above zeroY.
		Path path = new Path();
		path.moveTo(plotArea.left, plotArea.top);
		path.lineTo(plotArea.right, plotArea.top);
		for (int i = 0; i < 5; i++) {
			if (i == zeroGridIndex)
				continue;
			final float y = zeroY - (zeroGridIndex - i) * gridStep
					* pixelsPerUnit;
			path.moveTo(plotArea.left, y);
			path.lineTo(plotArea.right, y);
		}
		path.moveTo(plotArea.left, plotArea.bottom);
		path.lineTo(plotArea.right, plotArea.bottom);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0x80000000);
		paint.setStyle(Style.STROKE);
		paint.setStrokeJoin(Join.ROUND);
		paint.setStrokeWidth(1.25f * density);
		canvas.drawPath(path, paint);

		float value;
		final float alpha = getHighlightAlpha();
		// The highlight outline is drawn only while a tooltip is still visible. It traces the
		// selected bar's sides and top one pixel outside the bar and uses the bar's magnitude.
		if (alpha > 0) {
			path.reset();
			float x = plotLeft + selectedIndex * barSlotWidth
					+ barSlotWidth / 6f;
			float x2 = plotLeft + selectedIndex * barSlotWidth
					+ barSlotWidth * 5f / 6f;
			value = entries.get(selectedIndex).currentValue;
			if (value < 0)
				value = -value;
			float y = zeroY - value * pixelsPerUnit;
			path.moveTo(x - 1, zeroY);
			path.lineTo(x - 1, y - 1);
			path.lineTo(x2 + 1, y - 1);
			path.lineTo(x2 + 1, zeroY);

			final int c = 0xc0;
			final int shadow = 0x80;
			// The alpha byte scales with the tooltip fade: alpha 1 gives 0x800000c0, and alpha 0.5
			// gives 0x400000c0.
			paint.setColor((((int) (shadow * alpha)) << 24) | c);
			paint.setStrokeWidth(2.5f * density);
			paint.setStyle(Style.STROKE);
			paint.setShader(null);

			paint.setShadowLayer(3, 0, 0, 0xff000000);
			canvas.drawPath(path, paint);
		}

		// Negative entries form one path of bars, which is filled with a red gradient and then
		// outlined.
		path.reset();
		int c = 0;
		for (int i = 0; i < entries.size(); i++) {
			if (entries.get(i).targetValue < 0) {
				c++;
				// Bar edges sit at 1/6 and 5/6 of the slot; with a 60 px slot, slot 2 spans
				// plotLeft + 130 to plotLeft + 170.
				final float x = plotLeft + i * barSlotWidth + barSlotWidth
						/ 6f;
				final float x2 = plotLeft + i * barSlotWidth + barSlotWidth
						* 5f / 6f;
				final float y = zeroY + entries.get(i).currentValue
						* pixelsPerUnit;
				path.moveTo(x, zeroY);
				path.lineTo(x, y);
				path.lineTo(x2, y);
				path.lineTo(x2, zeroY);
			}
		}
		if (c > 0) {
			paint.setColor(0x80ff0000);
			paint.setStyle(Style.FILL);
			// The gradient repeats every slot width, so each bar gets the same horizontal shading.
			paint.setShader(new LinearGradient(plotLeft, (float) plotArea.top
					+ 10f, plotLeft + barSlotWidth, (float) plotArea.top + 10f,
					new int[] { 0xffff0000, 0xff800000 }, new float[] {
							1f / 6f, 1f }, Shader.TileMode.REPEAT));

			paint.setShadowLayer(0, 0, 0, 0);
			canvas.drawPath(path, paint);

			paint.setColor(0xff0000c0);
			paint.setStrokeWidth(1.5f * density);
			paint.setStyle(Style.STROKE);
			paint.setShader(null);

			paint.setShadowLayer(1, 1, 1, 0x80000000);
			canvas.drawPath(path, paint);

			path.reset();
		}

		// Positive entries follow the same pattern with a green gradient; entries with a value of
		// zero get no bar.
		c = 0;
		for (int i = 0; i < entries.size(); i++) {
			if (entries.get(i).targetValue > 0) {
				c++;
				final float x = plotLeft + i * barSlotWidth + barSlotWidth
						/ 6f;
				final float x2 = plotLeft + i * barSlotWidth + barSlotWidth
						* 5f / 6f;
				final float y = zeroY - entries.get(i).currentValue
						* pixelsPerUnit;
				path.moveTo(x, zeroY);
				path.lineTo(x, y);
				path.lineTo(x2, y);
				path.lineTo(x2, zeroY);
			}
		}
		if (c > 0) {
			paint.setColor(0x6020a020);
			paint.setStyle(Style.FILL);
			paint.setShader(new LinearGradient(plotLeft, (float) plotArea.top
					+ 10, plotLeft + barSlotWidth, (float) plotArea.top + 10,
					new int[] { 0xff20a020, 0xff000000 }, new float[] {
							1f / 6f, 1f }, Shader.TileMode.REPEAT));

			paint.setShadowLayer(0, 0, 0, 0);
			canvas.drawPath(path, paint);

			paint.setColor(0xff0000c0);
			paint.setStrokeWidth(1.5f * density);
			paint.setStyle(Style.STROKE);
			paint.setShader(null);

			paint.setShadowLayer(1, 1, 1, 0x80000000);
			canvas.drawPath(path, paint);
		}

		final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(0xff000000);
		p.setTextSize(smallTextSize);
		p.setShadowLayer(2, 1, 1, 0xc0000000);

		// Six scale labels, one per grid line from the top down, each drawn just above its line.
		for (int i = 0; i < 6; i++) {
			value = (zeroGridIndex - i) * gridStep;
			canvas.drawText(currencyFormat.format(value),
					plotArea.left + 2 * density, zeroY
							- value * pixelsPerUnit - labelOffset, p);
		}

		final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		labelPaint.setColor(0xff000000);
		labelPaint.setTextAlign(Align.CENTER);
		labelPaint.setTextSize(textSize);

		// The selected month is redrawn with a glow whose alpha follows the tooltip fade.
		if (alpha > 0) {
			labelPaint.setStrokeWidth(3f * density);

			final int t = 0xc0;
			final int tShadow = 0x80;
			labelPaint.setShadowLayer(2f, 0f, 0f,
					(((int) (tShadow * alpha)) << 24) | t);

			canvas.drawText(monthFormat
					.format(entries.get(selectedIndex).timestamp), plotLeft
					+ barSlotWidth * (.5f + selectedIndex), insetBounds.bottom
					- dateOffset, labelPaint);
			canvas.drawText(monthFormat
					.format(entries.get(selectedIndex).timestamp), plotLeft
					+ barSlotWidth * (.5f + selectedIndex), insetBounds.bottom
					- dateOffset, labelPaint);

			labelPaint.setStrokeWidth(0);
		}

		// Every month label is drawn centered in its slot.
		labelPaint.setShadowLayer(3, 2, 2, 0xc0000000);

		for (int i = 0; i < entries.size(); i++) {
			canvas.drawText(monthFormat.format(entries.get(i).timestamp),
					plotLeft + barSlotWidth * (.5f + i), insetBounds.bottom
							- dateOffset, labelPaint);
		}

		// Average line and labels: a dashed line at the average's height, then the average
		// centered and the total right-aligned in the row reserved above the plot, all faded by
		// summary.alpha.
		if (summary.alpha > 0) {
			float y;

			// Both branches put the line at the average's magnitude above zeroY, matching the
			// magnitude scale.
			if (summary.currentHeight < 0)
				y = zeroY + summary.currentHeight * pixelsPerUnit;
			else
				y = zeroY - summary.currentHeight * pixelsPerUnit;

			path.reset();
			path.moveTo(plotArea.left, y);
			path.lineTo(plotArea.right, y);
			paint.setPathEffect(new DashPathEffect(new float[] { 5 * density,
					5 * density }, 0));
			paint.setStyle(Style.STROKE);
			paint.setStrokeWidth(1.25f * density);
			canvas.drawPath(path, paint);

			p.setColor((((int) (255f * summary.alpha)) << 24) | 0xc0);
			p.setShadowLayer(2, 1, 1,
					((int) (192f * summary.alpha)) << 24);
			p.setTextAlign(Align.CENTER);
			canvas.drawText(getContext().getText(R.string.chartAverageLabel) + " "
					+ currencyFormat.format(summary.targetHeight),
					plotArea.right - plotArea.width() / 2, plotArea.top
							- labelOffset, p);

			p.setColor(((int) (255f * summary.alpha)) << 24);
			p.setTextAlign(Align.RIGHT);
			canvas.drawText(getContext().getText(R.string.chartTotalLabel) + " "
					+ currencyFormat.format(summary.initialHeight),
					plotArea.right, plotArea.top - labelOffset, p);
		}

		// Tooltips are drawn last, over the chart, inside the plot shrunk by 6 dp on each side.
		final Rect rect = new Rect(plotArea);
		rect.inset((int) (6 * density), (int) (6 * density));
		drawLeftAxis(canvas, rect, density);
		drawRightAxis(canvas, rect, density);
	}

	@Override
	protected void onMeasure(int wm, int hm) {
		// A new measurement may change the size, so layout is recomputed on the next draw or
		// touch.
		super.onMeasure(wm, hm);

		needsLayout = true;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// ACTION_DOWN has no break: after it resets the gesture, it falls through to the move
		// handling.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			selecting = true;
			pressedIndex = -1;
		case MotionEvent.ACTION_MOVE:
			lastTouchTime = System.currentTimeMillis();

			// Hit-testing reads the same layout as drawing.
			computeLayout();

			final int x = (int) ev.getX();
			final int y = (int) ev.getY();

			// With no entries there is no slot to select.
			if (plotArea.contains(x, y) && !entries.isEmpty()) {
				// Slot from x; e.g. plotLeft 60, slot width 40 and x 145 give (145 - 60) / 40 =
				// 2.125, which is slot 2. Results outside the entries are clamped.
				selectedIndex = (int) ((x - plotLeft) / barSlotWidth);
				if (selectedIndex < 0)
					selectedIndex = 0;
				else if (selectedIndex >= entries.size())
					selectedIndex = entries.size() - 1;

				if (pressedIndex < 0)
					pressedIndex = selectedIndex;
				// Moving onto another bar cancels the long-press.
				if (pressedIndex != selectedIndex)
					selecting = false;

				// The tooltip goes on the side away from the finger: a touch in the left half
				// fills and shows the right tooltip, and a touch in the right half the left one.
				if (x < getWidth() / 2) {
					setRightLabel(
							1,
							0,
							monthYearFormat.format(entries.get(selectedIndex).timestamp),
							Align.CENTER);
					setRightLabel(
							1,
							1,
							currencyFormat
									.format(entries.get(selectedIndex).targetValue),
							Align.RIGHT);
					showRightSelection();
				} else {
					setLeftLabel(
							1,
							0,
							monthYearFormat.format(entries.get(selectedIndex).timestamp),
							Align.CENTER);
					setLeftLabel(
							1,
							1,
							currencyFormat
									.format(entries.get(selectedIndex).targetValue),
							Align.RIGHT);
					showLeftSelection();
				}
			}

			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			// Posts a ChartBarHideTask for this view to run 3 seconds after release.
			new Handler().postDelayed(new ChartBarHideTask(this), 3000);
			break;
		}

		// Base View handling still runs, so click and long-click detection keep working.
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean performLongClick() {
		// A long-press only proceeds while the finger has stayed on one bar.
		return selecting ? super.performLongClick() : false;
	}

	/**
	 * Month-year text for the tooltips, month text for the axis labels, and currency text for all
	 * amounts.
	 */
	private SimpleDateFormat monthYearFormat;
	private SimpleDateFormat monthFormat;
	private NumberFormat currencyFormat;

	/**
	 * Package-private, like summary; the list is sorted only in onDraw, so between addValue and
	 * the next draw it can be out of order.
	 */
	ArrayList<ChartBarEntry> entries;
	ChartBarValues summary;

	/**
	 * Every geometry field below is written by computeLayout.
	 */
	private Rect insetBounds;
	private Rect plotArea;
	private float density;
	private float textSize;
	private float smallTextSize;
	/**
	 * labelOffset and dateOffset are font descents used to lift text baselines.
	 */
	private float labelOffset;
	private float dateOffset;
	private float plotLeft;
	private float barSlotWidth;
	private float pixelsPerUnit;
	private float minValue, maxValue;
	private float gridStep;
	private float zeroY;
	private int zeroGridIndex;

	/**
	 * Raised by data changes: dataChanged triggers the sort and summary in onDraw, and needsLayout
	 * the metrics in computeLayout.
	 */
	private boolean dataChanged;
	private boolean needsLayout;
}
