/*
 * A warning dialog shown over BasicPlayerActivity that counts down before the player is shut. A
 * CountDownTimer refreshes the seconds left once per second. When it finishes, the dialog closes
 * and the activity is told to stop and finish. Releasing any key cancels the shutdown: the
 * activity reschedules its own timer and the dialog closes. Both paths cast the host activity, so
 * it must be a BasicPlayerActivity, and the timer is cancelled in onDestroy so it cannot fire
 * after the fragment is gone.
 */
package vn.brivinia.mytvsmartbox.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import vn.brivinia.mytvsmartbox.R;
import vn.brivinia.mytvsmartbox.player.BasicPlayerActivity;

public class AutoClosePlayerDialogFragment extends DialogFragment {
    public final static String TAG = "AutoClosePlayerDialogFragment";

    private TextView mTextView;
    private CountDownTimer mCountDownTimer;

    public static AutoClosePlayerDialogFragment newInstance() {
        return new AutoClosePlayerDialogFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View layout = inflater.inflate(R.layout.dialog_fragment_auto_shutdown_player, container, false);

        mTextView = (TextView) layout.findViewById(R.id.counter);

        // 600000 ms with 1000 ms ticks gives a 10-minute countdown. A tick at 599000 ms left shows
        // 599 seconds in the formatted string.
        mCountDownTimer = new CountDownTimer(600000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.d("CountdownTimerDialog", "" + millisUntilFinished / 1000);
                mTextView.setText(Html.fromHtml(
                        String.format(getResources().getString(R.string.text_auto_close_player),
                                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished))));
            }

            @Override
            public void onFinish() {
                doTaskFinish();
            }
        };

        mCountDownTimer.start();

        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set here because the dialog exists by this point. It returns false, so the key is not
        // consumed and normal dialog key handling still runs.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    Log.d("Autoclose", "Reset Timer");
                    doTaskCancel();
                }

                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        // Cancelling stops pending ticks and onFinish, which would otherwise touch a destroyed
        // view and activity.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }

        super.onDestroy();
    }

    private void doTaskCancel() {
        // Posting runs the reschedule and dismiss after the key callback has returned, not during
        // key dispatch.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                ((BasicPlayerActivity) getActivity()).reScheduleTimer();
                getDialog().dismiss();
            }
        });
    }

    /**
     * The dialog is dismissed before the activity is stopped and finished.
     */
    private void doTaskFinish() {
        dismiss();

        ((BasicPlayerActivity) getActivity()).stopAndFinishActivity();
    }
}
