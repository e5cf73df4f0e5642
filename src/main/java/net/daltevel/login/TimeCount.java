/*
 * Runs a CountDownTimer and shows the time left either on a send-code button or as minutes:seconds
 * in a TextView; the constructor used picks the mode.
 */
package net.daltevel.login;

import android.os.CountDownTimer;
import android.widget.Button;
import android.widget.TextView;

import java.util.Locale;

public class TimeCount extends CountDownTimer {
	private Button button;
	private TextView textView;
	/**
	 * 0 for button mode, 1 for TextView mode; set once by the constructor.
	 */
	private int type;

	private TimerListener timerListener;

	public void setTimerListener(TimerListener timerListener) {
		this.timerListener = timerListener;
	}

	public TimeCount(long millisInFuture, long countDownInterval, Button bt) {
		super(millisInFuture, countDownInterval);
		this.button = bt;
		this.type = 0;
	}
	public TimeCount(long millisInFuture, long countDownInterval, TextView textView) {
		super(millisInFuture, countDownInterval);
		this.textView = textView;
		this.type = 1;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		if (type == 0) {
			button.setEnabled(false);
			// Whole seconds, truncated: 59999 ms left shows 59.
			button.setText(String.format(Locale.getDefault(), "%d秒后可重新发送", millisUntilFinished / 1000));
			return;
		} else if (type == 1) {
			long time = millisUntilFinished / 1000;
			long min = time / 60;
			// Example: 125000 ms gives time 125 and min 2, shown as 2:05.
			textView.setText("剩余时间： "+min+":"+String.format("%02d",(time - min * 60)));
		}
	}

	@Override
	public void onFinish() {
		if (type == 0) {
			button.setText("重新获取验证码");
			button.setEnabled(true);
		} else if (type == 1) {
			// Only TextView mode calls the listener, and only if one was set.
			if (timerListener != null) {
				timerListener.onTimerFinish();
			}
		}
	}

	public interface TimerListener {
		void onTimerFinish();
	}
}
