/*
 * Builds a schedule editor with three rows: a start time, an end time and a set of repeat days.
 * Tapping a row opens either a 24-hour time picker or a multi-choice dialog. Their callbacks write
 * the chosen values into fields and refresh that row's label. Callers seed and read the times as
 * seconds of the day, and the days as a boolean array indexed like the items array.
 */
package com.fenletro.cloud.custom.view;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fenletro.util.MResource;

/**
 * Acts as its own click listener; onClick tells the three rows apart by comparing view references.
 */
public class SettingsView extends RelativeLayout implements View.OnClickListener {

	private RelativeLayout mRelativeClickStart;
	private TextView mTextViewStart;
	private RelativeLayout mRelativeCilicEnd;
	private TextView mTextViewEnd;
	private RelativeLayout mRelativeLayoutRepeat;
	private TextView mTextViewRepeat;

	/**
	 * Labels for the repeat dialog, loaded from the week_array resource; the first entry is the
	 * one that toggles all the others.
	 */
	private String[] items;
	/**
	 * Checked state for each repeat entry, parallel to items; index 0 is the select-all entry, and
	 * updateMultiple maps indices 1 to 7 to Sunday through Saturday.
	 */
	private boolean[] checkedItems;

	/**
	 * Start and end hour and minute as returned by the 24-hour picker; all four begin at 0, so
	 * both rows first read 00:00.
	 */
	private int start_hour = 0;
	private int start_minute = 0;
	private int end_hour = 0;
	private int end_minute = 0;

	/**
	 * List inside the open repeat dialog, captured in showMultiChoiceItems so the select-all
	 * handler can tick its rows.
	 */
	private ListView mListView;

	private Context context;

	public SettingsView(Context context) {
		super(context);
		this.context = context;
		setupView();
	}

	public SettingsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setupView();
	}

	private void setupView() {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		// Inflated without a parent and only attached to this view by the addView call at the end
		// of setupView.
		View mWidgetView = layoutInflater.inflate(
				MResource.getLayoutIdByName(context, "plan_video_item"), null);

		mRelativeClickStart = (RelativeLayout) mWidgetView.findViewById(MResource
				.getViewIdByName(context, "date"));
		mRelativeCilicEnd = (RelativeLayout) mWidgetView.findViewById(MResource
				.getViewIdByName(context, "time"));
		mRelativeLayoutRepeat = (RelativeLayout) mWidgetView.findViewById(MResource
				.getViewIdByName(context, "repeat_relative"));

		mTextViewStart = (TextView) mWidgetView.findViewById(MResource
				.getViewIdByName(context, "start_time"));
		mTextViewEnd = (TextView) mWidgetView.findViewById(MResource.getViewIdByName(context, "end_time"));
		mTextViewRepeat = (TextView) mWidgetView.findViewById(MResource.getViewIdByName(context, "repeat"));

		mRelativeClickStart.setOnClickListener(this);
		mRelativeCilicEnd.setOnClickListener(this);
		mRelativeLayoutRepeat.setOnClickListener(this);

		items = context.getResources().getStringArray(MResource.getArrayIdByName(context, "week_array"));
		// Eight unchecked slots: the select-all entry plus seven days.
		checkedItems = new boolean[] { false, false, false, false, false,
				false, false, false };

		updateTextView(mTextViewStart, start_hour, start_minute);
		updateTextView(mTextViewEnd, end_hour, end_minute);

		addView(mWidgetView);
	}

	@Override
	public void onClick(View v) {
		if (v == mRelativeClickStart) {
			// Opens the picker on the current start time; the fields and label change only when
			// the user confirms a time.
			new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {

				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

					start_hour = hourOfDay;
					start_minute = minute;

					updateTextView(mTextViewStart, start_hour, start_minute);
				}
			}, start_hour, start_minute, true).show();
		} else if (v == mRelativeCilicEnd) {
			new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {

				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

					end_hour = hourOfDay;
					end_minute = minute;

					updateTextView(mTextViewEnd, end_hour, end_minute);
				}
			}, end_hour, end_minute, true).show();
		} else if (v == mRelativeLayoutRepeat) {
			showMultiChoiceItems();
		}
	}

	private void showMultiChoiceItems() {
		// Built with create rather than show so the dialog's list can be fetched before it
		// appears.
		AlertDialog builder = new AlertDialog.Builder(context)
				.setTitle(MResource.getStringValueByName(context, "mcs_repeat"))
				.setMultiChoiceItems(items, checkedItems,
						new DialogInterface.OnMultiChoiceClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which, boolean isChecked) {
								// The first item toggles every entry
								if (which == 0) {
									for (int i = 0; i < checkedItems.length; i++) {
										checkedItems[i] = isChecked;
										mListView.setItemChecked(i, isChecked);
									}
								} else {
									// Unticking a single day leaves the select-all entry as it
									// was.
									checkedItems[which] = isChecked;
								}
							}
						})
				.setPositiveButton(context.getString(android.R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Only OK rewrites the repeat label from the array.
								updateMultiple(mTextViewRepeat, items,
										checkedItems);
							}
						})
				.setNegativeButton(context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel just closes the dialog; the label keeps its old text, while boxes
						// toggled meanwhile stay changed in checkedItems, because the listener
						// writes to that array directly.
						dialog.cancel();
					}
				}).create();

		mListView = builder.getListView();
		builder.show();
	}

	public void updateTextView(TextView textView, int hour, int minute) {
		// Pads each part to two digits, so hour 9 and minute 5 give 09:05.
		textView.setText(new StringBuilder().append(hour<10?"0":"").append(hour).append(":")
				.append(minute < 10 ? "0" : "").append(minute));
	}

	private void updateMultiple(TextView textView, String[] items, boolean[] checkedItems) {
		StringBuilder sb = new StringBuilder();
		// Index 0 adds nothing; each checked day appends its resource string and a space, so the
		// text ends with a trailing space whenever any day is set.
		for (int i = 0; i < checkedItems.length; i++) {
			if (checkedItems[i]) {
				if (i == 1) {
					sb.append(MResource.getStringValueByName(context, "mcs_sun")).append(" ");
				} else if (i == 2) {
					sb.append(MResource.getStringValueByName(context, "mcs_mon")).append(" ");
				} else if (i == 3) {
					sb.append(MResource.getStringValueByName(context, "mcs_tue")).append(" ");
				} else if (i == 4) {
					sb.append(MResource.getStringValueByName(context, "mcs_wed")).append(" ");
				} else if (i == 5) {
					sb.append(MResource.getStringValueByName(context, "mcs_thu")).append(" ");
				} else if (i == 6) {
					sb.append(MResource.getStringValueByName(context, "mcs_fri")).append(" ");
				} else if (i == 7) {
					sb.append(MResource.getStringValueByName(context, "mcs_sat")).append(" ");
				}
			}
		}
		textView.setText(sb);
	}

	public void setStartTime(int seconds) {
		// Splits seconds of the day and drops leftover seconds: 3725 gives hour 1, minute 2, and
		// getStartSeconds then returns 3720.
		start_hour = seconds / 3600;
		start_minute = (seconds % 3600) / 60;

		updateTextView(mTextViewStart, start_hour, start_minute);
	}

	public void setEndTime(int seconds) {

		end_hour = seconds / 3600;
		end_minute = (seconds % 3600) / 60;

		updateTextView(mTextViewEnd, end_hour, end_minute);
	}

	public int getStartSeconds() {
		// Inverse of setStartTime at minute precision: 08:30 gives 8 * 3600 + 30 * 60 = 30600.
		return start_hour * 3600 + start_minute * 60;
	}

	public int getEndSeconds() {
		return end_hour * 3600 + end_minute * 60;
	}

	public boolean[] getCheckedItems() {
		// Returns the live array, so a caller's edits change this view's state without refreshing
		// the label.
		return checkedItems;
	}

	public void setCheckedItems(boolean[] checkedItems) {
		// Stores the caller's array itself and redraws the label from it; later dialog edits then
		// write into that same array.
		this.checkedItems = checkedItems;

		updateMultiple(mTextViewRepeat, items, checkedItems);
	}

	public String[] getItems() {
		return items;
	}

	public void setItems(SettingsView settingsView, String[] items) {
		// Replaces the labels used by the next repeat dialog; checkedItems and the label text stay
		// as they are.
		this.items = items;
	}
}
