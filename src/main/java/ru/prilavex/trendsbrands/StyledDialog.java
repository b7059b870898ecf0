/*
 * Wraps an AlertDialog around a custom layout that is inflated once in the constructor, so setters
 * can write into its views before display. Title, message, button listeners and an extra view are
 * stored by the setters and only applied in show(), which builds and shows a new AlertDialog on
 * each call. Button texts are instead written to the buttons at once. A negative button with no
 * listener dismisses the dialog, and a neutral button with no listener is hidden. dismiss() and
 * the default negative action act on the dialog made by the latest show(), so show() must have run
 * first.
 */
package ru.prilavex.trendsbrands;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

public class StyledDialog {

	private Context context;
	private TextView msgTv, titleTv;
	private Button positiveButton, neutralButton, negativeButton;
	private View.OnClickListener positiveButtonClickListener, neutralButtonClickListener, negativeButtonClickListener;
	private String title, message;
	private View dialogView;
	private AlertDialog dialog;
	private LinearLayout additionalView;
	private View adView;
	private CheckBox checkBox;

	public StyledDialog(Context context) {
		this.context = context;
		// initUi has to run here because the button, checkbox and text setters all dereference the
		// views it looks up.
		initUi();
	}

	public void show() {
		titleTv.setText(title);
		msgTv.setText(message);
		setAdditionalViews();

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		// The positive listener is set even when it is null, which leaves the button visible but
		// without an action.
		positiveButton.setOnClickListener(positiveButtonClickListener);

		setNegativeButton();

		setNeutralButton();

		dialog = builder.create();
		// Zero spacing puts the custom layout flush with the dialog frame. The builder gets no
		// title or buttons, so every control comes from dialog_styled.
		dialog.setView(dialogView, 0, 0, 0, 0);
		dialog.show();

	}

	private void setAdditionalViews() {
		// The checkbox stays shown only if setCheckboxState made it VISIBLE; any other state
		// becomes GONE, so it takes no space.
		if (checkBox.getVisibility() != View.VISIBLE)
			checkBox.setVisibility(View.GONE);
		// The stored view is attached only here; because adView holds a single view, only the
		// latest addView call counts.
		if (adView != null)
			additionalView.addView(adView);
	}

	private void setNegativeButton() {
		if (negativeButtonClickListener == null) {
			negativeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
		} else
			negativeButton.setOnClickListener(negativeButtonClickListener);
	}

	private void setNeutralButton() {
		if (neutralButtonClickListener == null) {
			neutralButton.setVisibility(View.GONE);
		} else
			neutralButton.setOnClickListener(neutralButtonClickListener);
	}

	private void initUi() {
		dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_styled, null);

		titleTv = (TextView) dialogView.findViewById(R.id.tv_title);
		msgTv = (TextView) dialogView.findViewById(R.id.tv_message);
		additionalView = (LinearLayout) dialogView.findViewById(R.id.ll_aditional_vew);
		checkBox = (CheckBox) dialogView.findViewById(R.id.checkbox);
		positiveButton = (Button) dialogView.findViewById(R.id.btn_positive);
		negativeButton = (Button) dialogView.findViewById(R.id.btn_negative);
		neutralButton = (Button) dialogView.findViewById(R.id.btn_neutral);
	}

	public void setPositiveButton(View.OnClickListener onClickListener) {
		// Null text keeps the label from the layout and only replaces the listener.
		setPositiveButton(null, onClickListener);
	}

	public void setPositiveButton(int resId, View.OnClickListener onClickListener) {
		setPositiveButton(context.getString(resId), onClickListener);
	}

	public void setPositiveButton(String text, View.OnClickListener onClickListener) {
		if (text != null)
			positiveButton.setText(text);
		positiveButtonClickListener = onClickListener;
	}

	public void setNegativeButton(int resId, View.OnClickListener onClickListener) {
		setNegativeButton(context.getString(resId), onClickListener);
	}

	public void setNegativeButton(String text, View.OnClickListener onClickListener) {
		if (text != null)
			negativeButton.setText(text);
		negativeButtonClickListener = onClickListener;
	}

	public void setNeutralButton(int resId, View.OnClickListener onClickListener) {
		setNeutralButton(context.getString(resId), onClickListener);
	}

	public void setNeutralButton(String text, View.OnClickListener onClickListener) {
		if (text != null)
			neutralButton.setText(text);
		neutralButtonClickListener = onClickListener;
	}

	public void setTitle(int resId) {
		title = context.getString(resId);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(int resId) {
		message = context.getString(resId);
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Method for dismissing the dialog
	 */
	public void dismiss() {
		dialog.dismiss();
	}

	/**
	 * This only stores the view; show() adds it to the additional layout.
	 */
	public void addView(View v) {
		adView = v;
	}

	public void setCheckboxState(boolean isChecked) {
		checkBox.setVisibility(View.VISIBLE);
		checkBox.setChecked(isChecked);
	}

	public boolean isChecked() {
		return checkBox.isChecked();
	}

	public void hideNegativeButton() {
		negativeButton.setVisibility(View.GONE);
	}

	/**
	 * The int goes to TextView.setText as a string resource id.
	 */
	public void setNegativeButtonText(int textResourse) {
		negativeButton.setText((textResourse));
	}
}
