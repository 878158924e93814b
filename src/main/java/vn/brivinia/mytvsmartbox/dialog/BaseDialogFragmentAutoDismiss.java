/*
 * An abstract dialog fragment that dismisses itself after a subclass-chosen delay. The delay from
 * getTimeRemain is posted on a Handler once the activity is created, with -1 meaning 10 seconds.
 * Both onDismiss and onDestroy remove the pending runnable, so a dialog closed early is never
 * dismissed again later.
 */
package vn.brivinia.mytvsmartbox.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;

public abstract class BaseDialogFragmentAutoDismiss extends DialogFragment {

    /**
     * Delay in milliseconds; -1 selects the 10000 ms default.
     */
    abstract int getTimeRemain();

    /**
     * Created with the fragment, so the runnable runs on the looper of the thread that built it.
     */
    private final Handler mHandler = new Handler();

    private final Runnable autoDismiss = new Runnable() {
        @Override
        public void run() {
            getDialog().dismiss();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        int timeRemain = getTimeRemain();
        if (timeRemain == -1) timeRemain = 10*1000;
        mHandler.postDelayed(autoDismiss, timeRemain);
    }

    @Override
    public void onDestroy() {
        // Removing the callback stops autoDismiss from calling getDialog() on a destroyed
        // fragment.
        mHandler.removeCallbacks(autoDismiss);

        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        // A manual dismiss also cancels the timer, so the runnable cannot fire afterwards.
        mHandler.removeCallbacks(autoDismiss);

        super.onDismiss(dialog);
    }
}
