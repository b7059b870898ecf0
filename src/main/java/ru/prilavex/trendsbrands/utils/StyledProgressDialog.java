/*
 * Wraps an AlertDialog around an inflated progress layout that shows a message. The view is
 * inflated once in the constructor. show copies the stored message into it and builds a new
 * non-cancelable dialog each time, and isShowing and dismiss act on the most recent one.
 */
package ru.prilavex.trendsbrands.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.prilavex.trendsbrands.R;

public class StyledProgressDialog {

	private Context context;
	private String message;
	private TextView msgTv;
	private AlertDialog dialog;
	private View dialogView;

	public StyledProgressDialog(Context context) {
		this.context = context;
		initUi();
		// Default text, used until setMessage is called.
		message = context.getString(R.string.str_please_wait);
	}

	private void initUi() {
		dialogView = LayoutInflater.from(context).inflate(
				R.layout.dialog_progress_styled, null);
		msgTv = (TextView) dialogView.findViewById(R.id.tv_message);
	}

	/**
	 * Only stored; the text view picks it up on the next show.
	 */
	public void setMessage(String message) {
		this.message = message;

	}

	/**
	 * Each call builds a new AlertDialog around the same view, taken out of the last one.
	 */
	public void show() {
		msgTv.setText(message);
		if (dialogView.getParent() != null) {
			((ViewGroup) dialogView.getParent()).removeView(dialogView);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		dialog = builder.create();
		dialog.setView(dialogView, 0, 0, 0, 0);
		dialog.show();
		// Back and outside taps do not close it, so only dismiss does.
		dialog.setCancelable(false);
	}

	public boolean isShowing() {
		return (dialog != null && dialog.isShowing());
	}

	/**
	 * The dialog is assigned only in show, so this must follow at least one show call.
	 */
	public void dismiss() {
		dialog.dismiss();

	}

}
