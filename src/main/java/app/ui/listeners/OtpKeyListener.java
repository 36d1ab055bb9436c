package app.ui.listeners;

import android.view.KeyEvent;
import android.view.View;

import com.caltalio.krishidiary.activities.VerifyActivity;
import com.caltalio.krishidiary.customviews.OTPEditText;

import java.util.Objects;

// Lambda for OnKeyListener – one slot per digit box in VerifyActivity.
public final class OtpKeyListener implements View.OnKeyListener {
	public final VerifyActivity activity;
	public final int index;
	public final OTPEditText otpBox;
	public OtpKeyListener(VerifyActivity a, int i, OTPEditText box) {
		activity = a;
		index = i;
		otpBox = box;
	}

	/**
	 * Moves focus between the OTP digit boxes; returning true consumes the key so the box that
	 * sent it does not handle it again.
	 */
	@Override
	public final boolean onKey(View view, int keyCode, KeyEvent event) {
		Objects.requireNonNull(activity);
		// Only key-down acts; the key-up would reach the box that focus just moved to.
		// Delete on an empty box that is not the first moves back one box and clears it.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL && index > 0 && activity.otpDigits[index].getText().toString().length() == 0) {
			activity.otpDigits[index - 1].requestFocus();
			activity.otpDigits[index - 1].setText("");
			return true;
		}
		// A digit typed into a box that already holds one goes into the next box; index 3 has no
		// next box, so there are four boxes.
		if (event.getAction() == KeyEvent.ACTION_DOWN && index < 3 && keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9 && otpBox.getText().toString().length() == 1) {
			activity.otpDigits[index + 1].requestFocus();
			activity.otpDigits[index + 1].setText(String.valueOf(keyCode - KeyEvent.KEYCODE_0));
			return true;
		}
		return false;
	}
}
