/*
 * Lays out a month as six week rows of seven DayView cells and fills them for a given year and
 * month. The constructor builds the rows once and then calls onInit. setMonth decides whether to
 * redraw, fades out and back in around setDays when given a Handler, and then sends that Handler
 * message 0. setDays rebuilds every cell's number, color, today flag and click listener, and
 * refills three SparseArrays that map shown day numbers to cells for the previous, current and
 * next month. Each DayView stores its own flags but takes its background resource ids from the
 * owning calendar view.
 */
package jp.co.seltarel.petaco.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aviary.android.feather.headless.moa.a_2;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.animation.AnimationAdapter;
import jp.co.seltarel.petaco.constants.PostStatus;
import jp.co.seltarel.petaco.manager.HolidayManager;
import jp.co.seltarel.petaco.ui.activity.BaseFragmentActivity;
import jp.co.seltarel.petaco.ui.activity.board.OnDateSelectedListener;

public abstract class BaseCalendarView extends LinearLayout {

	protected Context context;

	public BaseCalendarView(Context context) {
		this(context, null);
	}

	public BaseCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Field initializers such as weekRows have already run at this point, because Java runs
		// them right after super(). textSize is still 0 here, so cells start with zero-size text
		// until setTextSize is called.
		buildRows(context);
		onInit();
	}

	protected float textSize;

	/**
	 * Month uses Calendar's zero-based numbering, since setDays compares it with Calendar.MONTH.
	 * Both fields start at 0, so a first unforced setMonth(0, 0) is treated as already shown and
	 * draws nothing.
	 */
	protected int displayedYear;
	protected int displayedMonth;

	protected int weekdayTextColor;
	protected int todayTextColor;
	protected int sundayTextColor;
	protected int otherMonthTextColor;
	protected int otherMonthSundayTextColor;
	protected int otherMonthSaturdayTextColor;

	/**
	 * DayView.refresh picks one of these ids. When none applies it passes 0, which
	 * setBackgroundResource treats as no background.
	 */
	protected int todayBackgroundRes;
	protected int scheduledBackgroundRes;
	protected int todayScheduledBackgroundRes;
	protected int selectedBackgroundRes;
	protected int selectedScheduledBackgroundRes;

	protected OnDateSelectedListener onSelectCallback = null;
	protected DayView selectedDay = null;

	private boolean showPreviousMonthDays = true;
	private boolean showNextMonthDays = true;

	private int firstDayOfWeek = Calendar.SUNDAY;

	protected ArrayList<LinearLayout> weekRows = new ArrayList<LinearLayout>();
	protected SparseArray<DayView> currentMonthDays = new SparseArray<DayView>();
	protected SparseArray<DayView> previousMonthDays = new SparseArray<DayView>();
	protected SparseArray<DayView> nextMonthDays = new SparseArray<DayView>();

	protected void buildRows(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		// Six rows always suffice: at most 6 leading days plus 31 days is 37 cells, which fits in
		// 42.
		for (int r = 0; r < 6; r++) {
			LinearLayout row = new LinearLayout(context);
			for (int c = 0; c < 7; c++) {
				DayView child = new DayView(this, context);
				row.addView(child);
			}
			weekRows.add(row);

			LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, 0);
			// A height of 0 with weight 1 splits the height evenly among visible rows. Rows that
			// setDays hides with GONE drop out of the split, so a five-row month gets taller rows.
			rowParams.weight = 1;
			row.setGravity(Gravity.CENTER);
			addView(row, rowParams);
		}
	}

	public void setOnSelectCallback(OnDateSelectedListener l) {
		this.onSelectCallback = l;
	}

	/**
	 * Takes a dimension resource id, not a size. The pixel value is stored for later cells and
	 * pushed to every existing cell as COMPLEX_UNIT_PX, so it is not scaled again.
	 */
	public void setTextSize(int dimenRes) {
		textSize = context.getResources().getDimension(dimenRes);
		for (LinearLayout row : weekRows) {
			for (int c = 0; c < row.getChildCount(); c++) {
				((DayView) row.getChildAt(c)).dayTextView.setTextSize(
						TypedValue.COMPLEX_UNIT_PX, textSize);
			}
		}
	}

	public void setTextStyle(int textStyle) {
	}

	public void setTypeface(int typefaceResource) {
	}

	public void onInit() {
	}

	public void setMonth(final int year, final int month) {
		setMonth(year, month, null);
	}

	public void setMonth(final int year, final int month,
			final Handler drawScheduledDaysHandler) {
		setMonth(year, month, drawScheduledDaysHandler, false);
	}

	public void setMonth(final int year, final int month,
			final Handler drawScheduledDaysHandler, boolean force) {
		// Same month and not forced: nothing is redrawn, but the handler still gets message 0 so
		// schedule marks can be refreshed.
		if (!force && (month == displayedMonth && year == displayedYear)) {
			if (drawScheduledDaysHandler != null) {
				drawScheduledDaysHandler.sendEmptyMessage(0);
			}
		} else {
			// With a handler the change is animated: a 100 ms fade-out, then the grid is refilled
			// in onAnimationEnd, and then a 100 ms fade-in. Without a handler the grid is refilled
			// at once.
			if (drawScheduledDaysHandler != null) {
				Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
				fadeOut.setDuration(100);
				fadeOut.setFillAfter(true);
				fadeOut.setFillEnabled(true);
				fadeOut.setAnimationListener(new AnimationAdapter() {
					@Override
					public void onAnimationEnd(Animation animation) {
						// The displayed month is updated only after the fade-out ends, so a call
						// that arrives during the fade still compares against the old month.
						setDays(year, month);
						displayedYear = year;
						displayedMonth = month;

						drawScheduledDaysHandler.sendEmptyMessage(0);

						Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
						fadeIn.setDuration(100);
						fadeIn.setFillAfter(true);
						fadeIn.setFillEnabled(true);
						setAnimation(fadeIn);
					}
				});
				startAnimation(fadeOut);
			} else {
				setDays(year, month);
				displayedYear = year;
				displayedMonth = month;
			}
		}
	}

	/**
	 * 现在の月に移動する
	 */
	public void setCurrentMonth() {
		Calendar cal = a_2.now();
		setMonth(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));
	}

	public void setFirstDayOfWeek(int firstDayOfWeek) {
		this.firstDayOfWeek = firstDayOfWeek;
	}

	public void setScheduleMap(SparseArray<PostStatus> scheduleMap) {
	}

	public void onDataChanged() {
	}

	protected abstract void onDaySelected(DayView dayView,
			boolean canBeHiddenView);

	public void setDays(int year, int month) {
		Calendar monthCal = a_2.firstOfMonth(year, month);

		// number of leading days taken from the previous month, minus one
		int dayOffset = 0;
		int firstDay = monthCal.get(Calendar.DAY_OF_WEEK);
		// Example with firstDayOfWeek SUNDAY (1) and the 1st on a Wednesday (4): dayOffset = 4-1-1
		// = 2, giving three leading cells. A month starting on firstDayOfWeek gives -1, meaning no
		// leading cells. With MONDAY (2) and the 1st on a Sunday (1): 7+1-2-1 = 5, giving six
		// leading cells.
		if (firstDayOfWeek > firstDay) {
			dayOffset = 7 + firstDay - firstDayOfWeek - 1;
		} else {
			dayOffset = firstDay - firstDayOfWeek - 1;
		}

		// Counts current-month positions and keeps rising past the month's end, so trailing cells
		// show day - currentMonthMaxDay.
		int day = 1;

		// last day of the current month
		int currentMonthMaxDay = monthCal
				.getActualMaximum(Calendar.DAY_OF_MONTH);

		// last day of the previous month
		Calendar prevMonthCal = (Calendar) monthCal.clone();
		prevMonthCal.add(Calendar.MONTH, -1);
		int prevMonthMaxDay = prevMonthCal
				.getActualMaximum(Calendar.DAY_OF_MONTH);

		// get Today object
		Calendar todayCal = Calendar.getInstance();
		int todayCalYear = todayCal.get(Calendar.YEAR);
		int todayCalMonth = todayCal.get(Calendar.MONTH);
		int todayCalDay = todayCal.get(Calendar.DAY_OF_MONTH);

		// The Sunday and Saturday indexes are residues of the day index, not grid columns, so they
		// do not depend on firstDayOfWeek. Example: when monthCal's day of month is 1 and the 1st
		// is a Wednesday (startDay 4), sundayColIndex = (1+7-4+1)%7 = 5 (the 5th is a Sunday) and
		// saturdayColIndex = 4 (the 4th is a Saturday).
		final int startDay = monthCal.get(Calendar.DAY_OF_WEEK);
		final int currentMonthDay = monthCal.get(Calendar.DAY_OF_MONTH);

		// Sunday>
		final int sundayColIndex = (currentMonthDay + 7 - startDay + 1) % 7;
		// Saturday>
		final int saturdayColIndex = (currentMonthDay + 7 - startDay) % 7;

		if (selectedDay != null) {
			selectedDay.setSelected(false);
		}
		selectedDay = null;

		currentMonthDays.clear();
		previousMonthDays.clear();
		nextMonthDays.clear();

		for (int i = 0; i < 6; i++) {
			LinearLayout row = weekRows.get(i);
			// A row is checked only at its start: once every current-month day is placed, the
			// remaining rows are hidden with GONE. A row that has started is always filled with
			// next-month days, so the last visible row is full. Example: a 30-day month starting
			// on firstDayOfWeek fills rows 0 to 4, and row 5 is hidden.
			if (currentMonthMaxDay < day) {
				row.setVisibility(View.GONE);
				continue;
			}
			for (int j = 0; j < 7; j++) {
				row.setVisibility(View.VISIBLE);
				PagePosition position = PagePosition.CURRENT;
				final DayView dayView = (DayView) row.getChildAt(j);
				// Reset on every render, because an earlier render may have left the cell
				// INVISIBLE.
				dayView.setVisibility(View.VISIBLE);

				int displayedDay = -1;
				int index;
				if (i == 0 && dayOffset >= 0) {
					if (!showPreviousMonthDays) {
						dayView.setVisibility(View.INVISIBLE);
					}
					position = PagePosition.LAST;
					displayedDay = prevMonthMaxDay - dayOffset;
					// 7 - dayOffset is congruent mod 7 to the index of the cell dayOffset+1 places
					// before the 1st. This lets leading cells share the Sunday and Saturday
					// residues. With the Wednesday example, offset 2 gives index 5, which is the
					// Sunday cell.
					index = 7 - dayOffset;
					dayOffset -= 1;
					previousMonthDays.put(displayedDay, dayView);
				} else if (currentMonthMaxDay < day) {
					if (!showNextMonthDays) {
						dayView.setVisibility(View.INVISIBLE);
					}
					position = PagePosition.NEXT;
					index = day;
					displayedDay = day - currentMonthMaxDay;
					nextMonthDays.put(displayedDay, dayView);
				} else {
					index = day;
					displayedDay = day;
					currentMonthDays.put(displayedDay, dayView);
				}

				// set text
				dayView.setDayText(String.valueOf(displayedDay));

				// set text color
				if (position == PagePosition.CURRENT) {
					// In the current-month branch, index equals the day of the month, so it goes
					// straight to the holiday lookup together with the zero-based month.
					if (index % 7 == sundayColIndex
							|| HolidayManager.getInstance().isHoliday(year,
									month, index)) {
						dayView.setDayTextColor(todayTextColor);
					} else if (index % 7 == saturdayColIndex) {
						dayView.setDayTextColor(sundayTextColor);
					} else {
						dayView.setDayTextColor(weekdayTextColor);
					}
				} else {
					if (index % 7 == sundayColIndex) {
						dayView.setDayTextColor(otherMonthSundayTextColor);
					} else if (index % 7 == saturdayColIndex) {
						dayView.setDayTextColor(otherMonthSaturdayTextColor);
					} else {
						dayView.setDayTextColor(otherMonthTextColor);
					}
				}

				// set backgrounds
				if (todayCalYear == year && todayCalMonth == month
						&& position == PagePosition.CURRENT
						&& todayCalDay == day) {
					// The CURRENT check matters for leading cells: day stays 1 while they are
					// filled, so on the 1st of the shown month they would otherwise be marked as
					// today.
					dayView.setToday(true);
				} else {
					dayView.setToday(false);
				}

				dayView.updateText();
				dayView.invalidate();

				// Leading cells don't advance day, so the first current-month cell still gets 1.
				if (position != PagePosition.LAST)
					day++;

				// Adding a month to a clone gives the cell's real year. For example, leading cells
				// of January (0) report December of the previous year.
				Calendar c = null;
				if (position == PagePosition.LAST) {
					c = (Calendar) monthCal.clone();
					c.add(Calendar.MONTH, -1);
				} else if (position == PagePosition.NEXT) {
					c = (Calendar) monthCal.clone();
					c.add(Calendar.MONTH, 1);
				} else {
					c = monthCal;
				}

				// set OnClickListener
				final int cellYear = c.get(Calendar.YEAR);
				final int cellMonth = c.get(Calendar.MONTH);
				final int dayNumber = displayedDay;
				// The date is copied into finals so each listener keeps its own cell's date.
				// onDaySelected runs before the external callback, and listeners are replaced on
				// every render.
				dayView.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						DayView cv = (DayView) v;
						onDaySelected(cv, true);
						if (onSelectCallback != null) {
							onSelectCallback.onDateSelected(cellYear,
									cellMonth, dayNumber);
						}
						if (context instanceof BaseFragmentActivity) {
							((BaseFragmentActivity) context)
									.logEventWithSuffixParams("calendar", "day",
											BaseFragmentActivity.newEventParams()
													.with("move", "other"));
						}
					}
				});
			}
			row.invalidate();
		}
	}

	/**
	 * 取得日历每日格子的边的宽度
	 */
	protected int getDayLayoutMargin() {
		// DayView's constructor calls this while BaseCalendarView's constructor is still running.
		// An override therefore runs before the subclass's own fields are initialised. The value
		// is used as the cell margin on all four sides.
		return 0;
	}
	
	/**
	 * 取得每个格子四边的间距
	 */
	protected int getDayLayoutPadding() {
		return getResources().getDimensionPixelSize(R.dimen.base_calendar_margin_edge);
	}
	
	/**
	 * A cell with a centred square TextView for the day number and a schedule dot near its
	 * top-right corner. The setters only store state, and nothing changes on screen until
	 * updateText or refresh runs.
	 */
	public static class DayView extends FrameLayout {

		private String dayText;

		private TextView dayTextView;
		private ImageView scheduleIcon;

		private boolean today = false;
		private boolean selected = false;
		private boolean hasSchedule = false;
		private boolean hasNewSchedule = false;
		private int dayTextColor;

		private int iconMargin;

		private BaseCalendarView calendarView;

		public DayView(BaseCalendarView calendarView, Context context) {
			super(context);
			this.calendarView = calendarView;

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
					LayoutParams.MATCH_PARENT);
			params.weight = 1;

			int margin = calendarView.getDayLayoutMargin();
			params.setMargins(margin, margin, margin, margin);

			setLayoutParams(params);

			dayTextView = new TextView(context);
			dayTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					calendarView.textSize);
			dayTextView.setGravity(Gravity.CENTER);

			// The number sits in a fixed square, and background resources are drawn on that square
			// rather than on the whole cell.
			int dAreaSize = context.getResources().getDimensionPixelSize(
					R.dimen.base_calendar_option_button_height);

			FrameLayout.LayoutParams dpLayoutParams = new FrameLayout.LayoutParams(
					dAreaSize, dAreaSize);
			dpLayoutParams.gravity = Gravity.CENTER;

			addView(dayTextView, dpLayoutParams);

			scheduleIcon = new ImageView(context);
			scheduleIcon.setImageResource(R.drawable.calendar_schedule_dot);

			FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			iconParams.gravity = Gravity.TOP | Gravity.RIGHT;

			addView(scheduleIcon, iconParams);

			iconMargin = context.getResources().getDimensionPixelSize(
					R.dimen.new_dot);
		}

		/**
		 * Stores the flag only and does not call super, so View's own selected state is unchanged.
		 */
		@Override
		public void setSelected(boolean selected) {
			this.selected = selected;
		}

		public void setHasSchedule(boolean hasSchedule) {
			this.hasSchedule = hasSchedule;
		}

		public void setHasNewSchedule(boolean hasNewSchedule) {
			this.hasNewSchedule = hasNewSchedule;
		}

		public void setDayText(String text) {
			this.dayText = text;
		}

		public void setDayTextColor(int color) {
			this.dayTextColor = color;
		}

		public void setToday(boolean today) {
			this.today = today;
		}

		public final void updateText() {
			dayTextView.setText(dayText);
			dayTextView.setTextColor(dayTextColor);
			refresh(false);
		}

		public final void refreshQuietly() {
			refresh(false);
		}

		/**
		 * Any selected cell with a schedule gets selectedScheduledBackgroundRes, and without one
		 * selectedBackgroundRes. Unselected cells use the today or scheduled variants, and a plain
		 * cell gets 0.
		 */
		public final void refresh(Boolean animate) {
			int backgroundRes = 0;
			if (selected && today && hasSchedule) {
				backgroundRes = calendarView.selectedScheduledBackgroundRes;
			} else if (selected && !hasSchedule) {
				backgroundRes = calendarView.selectedBackgroundRes;
			} else if (selected && !today && hasSchedule) {
				backgroundRes = calendarView.selectedScheduledBackgroundRes;
			} else if (!selected && today && hasSchedule) {
				backgroundRes = calendarView.todayScheduledBackgroundRes;
			} else if (!selected && today && !hasSchedule) {
				backgroundRes = calendarView.todayBackgroundRes;
			} else if (!selected && !today && hasSchedule) {
				backgroundRes = calendarView.scheduledBackgroundRes;
			}

			setBackgroundViewImageResource(backgroundRes);

			scheduleIcon
					.setVisibility(hasSchedule && hasNewSchedule ? View.VISIBLE
							: View.INVISIBLE);

			setAnimation(null);
			// Runs a pulse: a 100 ms shrink to 80% about the centre, then a 100 ms grow back
			// started from onAnimationEnd. updateText and refreshQuietly pass false, so they never
			// pulse.
			if (animate && selected) {
				ScaleAnimation scaleSmall = new ScaleAnimation(1, 0.8f, 1,
						0.8f, getWidth() / 2, getHeight() / 2);
				scaleSmall.setAnimationListener(new AnimationAdapter() {
					@Override
					public void onAnimationEnd(Animation animation) {
						setAnimation(null);
						ScaleAnimation scaleBig = new ScaleAnimation(0.8f, 1,
								0.8f, 1, getWidth() / 2, getHeight() / 2);
						scaleBig.setDuration(100);
						startAnimation(scaleBig);
					}
				});
				scaleSmall.setDuration(100);
				startAnimation(scaleSmall);
			}
		}

		/**
		 * 设置日历格子的背景资源
		 */
		protected void setBackgroundViewImageResource(int resId) {
			dayTextView.setBackgroundResource(resId);
		}

		/**
		 * Moves the dot, after FrameLayout's gravity placement, so its bottom-right corner sits
		 * iconMargin past the square's bottom-right, clamped to the cell. Example: square bottom
		 * 80, iconMargin 6 and cell height 84 give b = 84, so a 10 px dot spans 74 to 84.
		 */
		@Override
		protected void onLayout(boolean changed, int left, int top, int right,
				int bottom) {
			super.onLayout(changed, left, top, right, bottom);

			int height = getMeasuredHeight();
			int width = getMeasuredWidth();

			int b = dayTextView.getBottom() + iconMargin;
			int r = dayTextView.getRight() + iconMargin;

			if (b > height) {
				b = height;
			}
			if (r > width) {
				r = width;
			}

			int l = r - scheduleIcon.getMeasuredWidth();
			int t = b - scheduleIcon.getMeasuredHeight();

			scheduleIcon.layout(l, t, r, b);
		}

	}
}
