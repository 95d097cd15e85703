/*
 * Draws a round time picker with an outer ring for minutes and an inner ring for hours, each
 * marked by a dot at its angle, under an inflated CustomClockView that shows the chosen time.
 * Dragging on a ring snaps its dot to 6-degree minute steps or 15-degree hour steps, and dragging
 * the minute dot past the top moves the hour by one. The constructor, setTime and onTouchEvent
 * keep the hour and minute fields in step with the angle fields, and onDraw pushes the time into
 * the clock. onSizeChanged must run before drawing or touch handling, since it builds the ring
 * boxes, radii and center.
 */
package com.welredex.islamalarm.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.welredex.customclockview.CustomClockView;
import com.welredex.islamalarm.R;
import com.welredex.islamalarm.utilities.Utilities;

import org.joda.time.DateTime;

public class CustomTimePicker extends FrameLayout {

	// constants
	private static final int HOURS_PER_DAY = 24;
	private static final int MINUTES_PER_HOUR = 60;
	/**
	 * 24 hours fill the whole inner ring, so one hour is 360 / 24 = 15 degrees; one minute on the
	 * outer ring is 360 / 60 = 6 degrees.
	 */
	private static final int DEGREES_PER_HOUR = 15;
	private static final int DEGREES_PER_MINUTE = 6;

	private static final int MAX_CLICK_DISTANCE = 15;
	private static final long MAX_CLICK_DURATION = 200; // in ms

	private static final float PI = 3.1415925F;

	/**
	 * Read from a dimension resource in the main constructor; every ring inset, dot size and touch
	 * radius is a multiple of it.
	 */
	private float STROKE_WIDTH;

	// variables for controlling the rendering
	private Context context;
	private CustomTimePickerInterface listener;
	private RectF boxMinutes;
	private RectF boxHours;

	private int adjHoursDegrees; // hours circle, floor to DEGREES_PER_HOUR
	private int adjMinutesDegrees;// minutes circle, floor to DEGREES_PER_MINUTE
	int primaryColor;

	// variables for controlling and tracking user's interaction
	private boolean trackingMinutesMovement;
	private boolean trackingHoursMovement;
	private boolean trackingCenterMovement = false;
	private float pressedX; // for movement less than MAX_CLICK_DISTANCE
	private float pressedY;
	private long pressedD; // for duration less than MAX_CLICK_DURATION

	private int displayHours; // 0-23
	private int displayMinutes; // 0-59

	/**
	 * Angle of the hour dot, 0 at the top and growing clockwise; for hours 0-23 it is a multiple
	 * of 15 in 0-345.
	 */
	private int degreesHourCircle;
	private int degreesMinuteCircle;

	float centerX;
	float centerY;

	// Paints
	private Paint outerCirclePaint;
	private Paint innerCirclePaint;
	private Paint dotPaint;

	/**
	 * Touch bands set in onSizeChanged: within radiusCenter is the center, up to radiusMiddle the
	 * hour ring, up to radiusOuter the minute ring.
	 */
	private float radiusCenter;
	private float radiusMiddle;
	private float radiusOuter;

	public interface CustomTimePickerInterface {
		public void onTimePickerSelected(int hour, int minute);
	}

	private CustomClockView tv;

	/**
	 * hours is expected in 0-23 and minutes in 0-59. Tapping the clock text hands the current
	 * values to listener.
	 */
	public CustomTimePicker(Activity context, int primaryColor, int hours,
			int minutes, final CustomTimePickerInterface listener) {
		super(context);

		this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		this.context = context;

		this.primaryColor = primaryColor;
		this.listener = listener;

		// FrameLayout, as a ViewGroup, skips onDraw by default, so without this the rings would
		// not be painted.
		setWillNotDraw(false);

		STROKE_WIDTH = getResources().getDimension(
				R.dimen.time_picker_stroke_size);

		displayHours = hours;
		displayMinutes = minutes;

		// Angles follow the starting time so the first minute drag measures its delta from the
		// right place; 7:30 gives 105 degrees for hours and 180 for minutes.
		degreesHourCircle = displayHours * DEGREES_PER_HOUR;
		adjMinutesDegrees = displayMinutes * DEGREES_PER_MINUTE;
		degreesMinuteCircle = displayMinutes * DEGREES_PER_MINUTE;

		outerCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
		outerCirclePaint.setStyle(Paint.Style.FILL);
		outerCirclePaint.setStrokeJoin(Paint.Join.ROUND);
		outerCirclePaint.setStrokeCap(Paint.Cap.ROUND);
		outerCirclePaint.setColor(Color.BLACK);
		outerCirclePaint.setAlpha(45);

		innerCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
		innerCirclePaint.setStyle(Paint.Style.FILL);
		innerCirclePaint.setColor(Color.WHITE);

		dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
		dotPaint.setColor(primaryColor);

		View view = inflate(getContext(),
				R.layout.time_picker_controls, null);
		addView(view);

		tv = (CustomClockView) view
				.findViewById(R.id.time_picker_controls_clock);
		tv.setTextColorInt(primaryColor);

		tv.setAmPmColorInt(primaryColor);
		// Tapping the clock is the only place the listener is called.
		tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onTimePickerSelected(displayHours,
						displayMinutes);
			}
		});
		
	}

	/**
	 * Only the other constructor creates the paints and the clock child that onDraw and
	 * onSizeChanged use.
	 */
	public CustomTimePicker(Context context) {
		super(context);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// The white inner oval covers the middle of the outer one, so only a band of the minute
		// ring stays visible.
		canvas.drawOval(boxMinutes, outerCirclePaint);
		canvas.drawOval(boxHours, innerCirclePaint);

		// Subtracting 90 turns the 0-at-top angle into the canvas's 0-at-right angle, and with y
		// growing downward the dot moves clockwise; at 90 degrees the dot sits at the right edge
		// of the box.
		float pX = (float) (centerX + (boxMinutes.width() / 2)
				* Math.cos(Math
						.toRadians(degreesMinuteCircle - 90)));
		float pY = (float) (centerY + (boxMinutes.height() / 2)
				* Math.sin(Math
						.toRadians(degreesMinuteCircle - 90)));

		// A translucent halo goes down first, larger while this dot is being dragged, then the
		// solid dot on top.
		dotPaint.setAlpha(80);
		canvas.drawCircle(pX, pY, (trackingMinutesMovement ? 2.0f
				: 1.6f) * STROKE_WIDTH, dotPaint);
		dotPaint.setAlpha(255);
		canvas.drawCircle(pX, pY, STROKE_WIDTH, dotPaint);

		pX = (float) (centerX + (boxHours.width() / 2)
				* Math.cos(Math
						.toRadians(degreesHourCircle - 90)));
		pY = (float) (centerY + (boxHours.height() / 2)
				* Math.sin(Math
						.toRadians(degreesHourCircle - 90)));

		dotPaint.setAlpha(100);
		canvas.drawCircle(pX, pY, (trackingHoursMovement ? 2.6f
				: 2.2f) * STROKE_WIDTH, dotPaint);
		dotPaint.setAlpha(255);
		canvas.drawCircle(pX, pY, 1.5f * STROKE_WIDTH, dotPaint);

		// The clock text is refreshed on every redraw, so invalidate alone keeps it in sync after
		// a drag or setTime.
		tv.setTime(displayHours, displayMinutes);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The view is made square with the smaller offered size: offered 1080 by 1500, it measures
		// 1080 by 1080.
		int w = View.MeasureSpec.getSize(widthMeasureSpec);
		int h = View.MeasureSpec.getSize(heightMeasureSpec);
		int size = (w < h ? w : h);

		super.onMeasure(View.MeasureSpec.makeMeasureSpec(size,
				View.MeasureSpec.EXACTLY), View.MeasureSpec
				.makeMeasureSpec(size, View.MeasureSpec.EXACTLY));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// With w = h = 400, no padding and STROKE_WIDTH 10, the minute box is 360 wide at 20..380
		// and the hour box 280 wide at 60..340, both centered at 200.
		float xPad = (getPaddingLeft() + getPaddingRight())
				+ (STROKE_WIDTH * 4);
		float yPad = (getPaddingTop() + getPaddingBottom())
				+ (STROKE_WIDTH * 4);
		float width = w - xPad;
		float height = h - yPad;
		float diameter = Math.min(width, height);
		float outerDiameter = diameter;

		boxMinutes = new RectF(0, 0, diameter, diameter);
		boxMinutes.offsetTo(getPaddingLeft() + (2 * STROKE_WIDTH),
				getPaddingTop() + (2 * STROKE_WIDTH));

		// The hour box is 8 strokes smaller and sits 4 strokes further in, which keeps the two
		// boxes concentric.
		width = width - (8 * STROKE_WIDTH);
		height = height - (8 * STROKE_WIDTH);
		diameter = Math.min(width, height);

		boxHours = new RectF(0, 0, diameter, diameter);
		boxHours.offsetTo(getPaddingLeft() + (6 * STROKE_WIDTH),
				getPaddingTop() + (6 * STROKE_WIDTH));

		// With those numbers radiusCenter is 120, radiusMiddle 160 and radiusOuter 200, so the
		// hour dot at radius 140 and the minute dot at 180 each sit mid-band.
		radiusCenter = ((diameter - (STROKE_WIDTH * 4)) / 2);
		radiusMiddle = ((diameter + (STROKE_WIDTH * 4)) / 2);
		radiusOuter = ((outerDiameter + (STROKE_WIDTH * 4)) / 2);

		centerX = boxMinutes.centerX();
		centerY = boxMinutes.centerY();

		outerCirclePaint.setShader(new RadialGradient(getWidth() / 2,
				getHeight() / 2, getHeight() / 3, Color.WHITE, Color.BLACK,
				Shader.TileMode.MIRROR));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float eX = event.getX();
		float eY = event.getY();

		boolean isTouchEventCenter = (Math.sqrt((eX - centerX)
				* (eX - centerX) + (eY - centerY) * (eY - centerY)) <= radiusCenter);
		boolean isTouchEventMiddle = (Math.sqrt((eX - centerX)
				* (eX - centerX) + (eY - centerY) * (eY - centerY)) <= radiusMiddle);
		boolean isTouchEventOuter = (Math.sqrt((eX - centerX)
				* (eX - centerX) + (eY - centerY) * (eY - centerY)) <= radiusOuter);

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			// The bands are nested, so each test excludes the inner ones.
			trackingCenterMovement = isTouchEventCenter;
			trackingHoursMovement = isTouchEventMiddle
					&& !isTouchEventCenter;
			trackingMinutesMovement = isTouchEventOuter
					&& !isTouchEventCenter && !isTouchEventMiddle;

			if (trackingCenterMovement) {
				pressedD = System.currentTimeMillis();
				pressedX = eX;
				pressedY = eY;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (trackingCenterMovement) {
			}

			// With every flag cleared, MOVE events are ignored until the next press lands on a
			// ring.
			trackingMinutesMovement = false;
			trackingHoursMovement = false;
			trackingCenterMovement = false;
			pressedD = 0;

			break;
		case MotionEvent.ACTION_MOVE:
			if (trackingMinutesMovement || trackingHoursMovement) {
				// get displacement from center
				eX = eX
						- (boxMinutes.left + boxMinutes.right) / 2;
				eY = eY
						- (boxMinutes.top + boxMinutes.bottom) / 2;
				// calculate the degrees, 0 at the top
				float degrees = (180 * (float) Math.atan2(eY, eX) / PI) + 90;

				// atan2 gives -180..180 with 0 to the right, and adding 90 puts 0 at the top:
				// straight up gives 0, right 90, left 270, and up-left gives -45, which becomes
				// 315 here.
				if (degrees < 0) {
					degrees += 360;
				}
				if (trackingHoursMovement) {
					// Floors to the hour step: 100 degrees leaves 10, giving 90 and hour 6.
					float rem = degrees % DEGREES_PER_HOUR;
					degrees -= rem;

					adjHoursDegrees = (int) degrees;
					degreesHourCircle = adjHoursDegrees;
					displayHours = (degreesHourCircle / DEGREES_PER_HOUR);
				}
				if (trackingMinutesMovement) {
					// Floors to a whole minute: 100 degrees leaves 4, giving 96 and minute 16.
					float rem = degrees % DEGREES_PER_MINUTE;
					degrees -= rem;

					int delta = (int) degrees;
					// delta is the change since the last move; after the next line adjMinutesDegrees
					// holds the new snapped angle.
					delta -= adjMinutesDegrees;

					adjMinutesDegrees += delta;

					// a jump of half a circle or more means the minutes wrapped past 0
					if (Math.abs(delta) >= 180) {
						// Going from 354 to 0 gives delta = -354, so the hour goes forward. Going
						// from 0 back to 354 gives +354, so the hour goes back.
						if (delta < 0) {
							degreesHourCircle += DEGREES_PER_HOUR;
						} else {
							degreesHourCircle -= DEGREES_PER_HOUR;
						}

						// Keeps the hour angle in 0-345: going back from 0 gives -15, which
						// becomes 345 (hour 23), and going forward from 345 gives 360, which
						// becomes 0.
						if (degreesHourCircle < 0) {
							degreesHourCircle += 360;
						} else if (degreesHourCircle == 360) {
							degreesHourCircle -= 360;
						}

						displayHours = (degreesHourCircle / DEGREES_PER_HOUR);
					}

					degreesMinuteCircle = adjMinutesDegrees;
					displayMinutes = (adjMinutesDegrees / DEGREES_PER_MINUTE);

				}

				invalidate();
			}
			break;
		default:
			break;
		}
		// Returning true for every action, ACTION_DOWN included, keeps the following MOVE and UP
		// events coming to this view.
		return true;
	}

	private float distance(float x, float y, float sx, float sy) {
		float dx = x - sx;
		float dy = y - sy;

		float distanceInPx = (float) Math.sqrt(dx * dx + dy * dy);

		return Utilities.convertPixelsToDp(distanceInPx, context);
	}

	/**
	 * Takes the current date-time with hour and minute replaced and seconds set to 0, then reads
	 * it back as milliseconds into the day.
	 */
	public long getTime() {
		DateTime dt = new DateTime().withHourOfDay(displayHours)
				.withMinuteOfHour(displayMinutes).withSecondOfMinute(0);
		return dt.getMillisOfDay();
	}

	public int getHour() {
		return displayHours;
	}

	public int getMinute() {
		return displayMinutes;
	}

	/**
	 * The angles are recomputed so later drags start from the new time.
	 */
	public void setTime(int h, int m) {
		displayHours = h;
		displayMinutes = m;

		degreesHourCircle = displayHours * DEGREES_PER_HOUR;
		adjMinutesDegrees = displayMinutes * DEGREES_PER_MINUTE;
		degreesMinuteCircle = displayMinutes * DEGREES_PER_MINUTE;

		invalidate();
	}

}
