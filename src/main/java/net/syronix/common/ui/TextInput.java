/*
 * A compound input that inflates a layout holding a hint label and an editable value field, then
 * configures them from XML attributes. Text changes, hints, filters and input type pass through to
 * the value field. The last requested input type is kept so that re-enabling can restore it after
 * disabling cleared it. The text is written asynchronously and is saved and restored through a
 * custom SavedState parcel.
 */
package net.syronix.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.syronix.metatrader5np.R;


public class TextInput extends FrameLayout
{
	// objects
	private EditText valueView = null;
	private TextView hintView = null;

	// params
	private int inputType = InputType.TYPE_NULL;

	// constructor
	public TextInput(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// setupUi must run first, because readAttributes writes into the views that it inflates.
		setupUi(context);
		readAttributes(context, attrs);
	}

	// constructor
	public TextInput(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		setupUi(context);
		readAttributes(context, attrs);
	}

	// read attributes
	private void readAttributes(Context context, AttributeSet attrs)
	{
		TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.TextInput, 0, 0);
		try {
			// Styleable indices 0, 1 and 2 hold the left hint, right hint and input type; when no
			// input type is given, plain text is used.
			String leftHint =   styledAttrs.getString(0);
			String rightHint =  styledAttrs.getString(1);
			int inputType =    styledAttrs.getInteger(2, InputType.TYPE_CLASS_TEXT);

			hintView.setText(leftHint);
			valueView.setHint(rightHint);
			setInputType(inputType);
		}
		finally {
			styledAttrs.recycle();
		}
	}

	// set text
	private void applyText(CharSequence text)
	{
		// The batch groups setText and the caret move, so the input method sees a single change.
		valueView.beginBatchEdit();
		valueView.setText(text);

		if (text != null) {
			// This puts the caret after the last character; for example, "12.5" leaves it at
			// position 4.
			valueView.setSelection(valueView.getText().length());
		}

		valueView.endBatchEdit();
	}

	// focus the value field and show the keyboard when the hint is tapped
	private boolean onHintTouch(View view, MotionEvent e)
	{
		// Returning true for DOWN and MOVE claims the gesture, so the UP event reaches this
		// listener. On UP, the method focuses the field and returns false.
		if (e.getActionMasked() != MotionEvent.ACTION_UP) {
			return true;
		}

		if (valueView != null) {

			valueView.requestFocus();

			InputMethodManager inputMgr = (InputMethodManager)
				hintView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

			if (inputMgr != null) {
				inputMgr.showSoftInput(valueView, 0);
			}
		}

		return false;
	}

	// setup ui
	private void setupUi(Context context)
	{
		inflate(context, R.layout.record_text_input, this);

		// find views
		valueView = (EditText) findViewById(R.id.value);
		hintView =  (TextView) findViewById(R.id.hint);

		if (hintView != null) {
			hintView.setOnTouchListener((v, e) -> onHintTouch(v, e));
		}
	}

	// add text watcher
	public void addTextWatcher(TextWatcher textWatcher)
	{
		valueView.addTextChangedListener(textWatcher);
	}

	// remove text watcher
	public void removeTextWatcher(TextWatcher textWatcher)
	{
		valueView.removeTextChangedListener(textWatcher);
	}

	// get text
	public CharSequence getText()
	{
		// Returns an empty string only when the layout had no value view.
		return (valueView != null)? valueView.getText() : "";
	}

	// restore instance state
	@Override
	protected void onRestoreInstanceState(Parcelable state)
	{
		if (state instanceof SavedState) {

			SavedState ss = (SavedState) state;
			super.onRestoreInstanceState(ss.getSuperState());
			// setText posts its work, so the restored text appears on a later message-loop pass,
			// not inside this call.
			setText(ss.text);
		}
		else {
			super.onRestoreInstanceState(state);
		}
	}

	// save instance state
	@Override
	protected Parcelable onSaveInstanceState()
	{
		Parcelable superState = super.onSaveInstanceState();

		SavedState ss = new SavedState(superState);
		CharSequence text = getText();

		if (text == null) {
			ss.text = null;
		}
		else {
			// The Editable is copied to a String so it can be written to the parcel; a null text
			// is saved as null.
			ss.text = text.toString();
		}

		return ss;
	}

	// set enabled state
	@Override
	public void setEnabled(boolean enable)
	{
		super.setEnabled(enable);

		if (valueView != null) {
			if (!enable) {
				// TYPE_NULL keeps the keyboard from editing while disabled. The stored inputType
				// is left as it is, so enabling restores it.
				valueView.setInputType(InputType.TYPE_NULL);
				valueView.setEnabled(false);
			}
			else {
				valueView.setEnabled(true);
				valueView.setInputType(inputType);
			}
		}
	}

	// set filters
	public void setFilters(InputFilter[] filters)
	{
		if (valueView != null) {
			valueView.setFilters(filters);
		}
	}

	// set input type
	public void setInputType(int type)
	{
		// This is stored even when no value view exists, so setEnabled(true) can reapply it later.
		inputType = type;

		if (valueView != null) {
			valueView.setInputType(type);
		}
	}

	// set left side hint
	public void setLeftHint(CharSequence hint)
	{
		if (hintView != null) {
			hintView.setText(hint);
		}
	}

	// set length filter
	public void setMaxLengthFilter(int length)
	{
		// This replaces any filters set earlier; for example, a length of 10 stops input beyond 10
		// characters.
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(length) });
	}

	// set right side hint
	public void setRightHint(CharSequence hint)
	{
		valueView.setHint(hint);
	}

	// set text
	public void setText(CharSequence text)
	{
		if (valueView != null) {
			// The text is applied on the field's message queue, so getText called right after this
			// still returns the old text until the posted task runs.
			valueView.post(() -> applyText(text));
		}
	}

	// set color
	public void setValueColor(int color)
	{
		valueView.setTextColor(color);
	}

	// saved state
	private static class SavedState extends BaseSavedState
	{
		private String text;

		SavedState(Parcelable superState)
		{
			super(superState);
		}

		SavedState(Parcel in)
		{
			super(in);
			// Fields must be read in the same order that writeToParcel writes them: the super
			// state first, then the text.
			text = in.readString();
		}

		@Override
		public void writeToParcel(Parcel out, int flags)
		{
			super.writeToParcel(out, flags);
			out.writeString(text);
		}

		/**
		 * Parcelable needs this creator to rebuild the saved state from a parcel.
		 */
		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}
}
