/*
 * Shows the privacy consent dialog, which back presses and outside touches cannot dismiss. It
 * turns the first two 《…》 titles in the privacy text into blue, non-underlined links that open web
 * pages. Each button reports its choice through dispatchClick and then dismisses the dialog.
 */
package com.ht.weidiaocha.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ht.weidiaocha.R;
import com.ht.weidiaocha.view.BaseDialog;

public class PrivacyDialog extends BaseDialog {

	@Override
	public void applyWindowStyle(Window window) {
		DisplayMetrics dm = new DisplayMetrics();
		window.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The dialog width is 90% of the screen width; for example, 1080 px gives 972.
		window.getAttributes().width = (int)(dm.widthPixels*0.9f);
		window.setBackgroundDrawableResource(R.drawable.btn_roundrect_white);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_privacy, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setCancelable(false);

		TextView tvInfo = view.findViewById(R.id.tv_info);
		// LinkMovementMethod is needed for taps to reach the ClickableSpan onClick handlers, and
		// the transparent highlight hides the tap highlight it would otherwise draw.
		tvInfo.setMovementMethod(LinkMovementMethod.getInstance());
		tvInfo.setHighlightColor(Color.TRANSPARENT);
		final int blue = getResources().getColor(R.color.blue);
		final String infoText = getResources().getString(R.string.privacy_info);
		final SpannableString infoStyledText = new SpannableString(infoText);
		// Each link covers the text from 《 to its 》 inclusive, hence the end index + 1. A title
		// without a closing mark gets no link.
		final int sIdx = infoText.indexOf("《");
		if (sIdx != -1) {
			final int eIdx = infoText.indexOf("》", sIdx+1);
			if (eIdx != -1) {
				// The first title opens links[0] and the second opens links[1], so the array must
				// hold as many entries as there are linked titles.
				final String[] links = getResources().getStringArray(R.array.privacy_link);
				ClickableSpan clickableSpan = new ClickableSpan() {
					@Override
					public void updateDrawState(TextPaint ds) {
						ds.setColor(blue);
						ds.setUnderlineText(false);
					}

					@Override
					public void onClick(View widget) {
						if (getActivity() != null) {
							WebActivity.start(getActivity(), null, links[0]);
						}
					}
				};
				infoStyledText.setSpan(clickableSpan, sIdx, eIdx+1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				// The second search starts after the first closing mark, so the same title is
				// never linked twice.
				final int sIdx2 = infoText.indexOf("《", eIdx+1);
				if (sIdx2 != -1) {
					final int eIdx2 = infoText.indexOf("》", sIdx2+1);
					if (eIdx2 != -1) {
						ClickableSpan clickableSpan2 = new ClickableSpan() {
							@Override
							public void updateDrawState(TextPaint ds) {
								ds.setColor(blue);
								ds.setUnderlineText(false);
							}

							@Override
							public void onClick(View widget) {
								if (getActivity() != null) {
									WebActivity.start(getActivity(), null, links[1]);
								}
							}
						};
						infoStyledText.setSpan(clickableSpan2, sIdx2, eIdx2+1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					}
				}
			}
		}
		tvInfo.setText(infoStyledText);

		Button btnCancel = view.findViewById(R.id.btn_exit);
		Button btnConfirm = view.findViewById(R.id.btn_agree);
		// Agree sends BUTTON_POSITIVE and the other button sends BUTTON_NEGATIVE; the dialog
		// closes either way.
		View.OnClickListener listener = v -> {
			if (R.id.btn_agree == v.getId()) {
				dispatchClick(Dialog.BUTTON_POSITIVE);
			} else {
				dispatchClick(Dialog.BUTTON_NEGATIVE);
			}
			dismiss();
		};
		btnCancel.setOnClickListener(listener);
		btnConfirm.setOnClickListener(listener);
	}
}
