/*
 * Shows a countdown dialog that the user cannot cancel. It moves a progress bar on by one each
 * second and shows the seconds left in the title. When the 60 seconds run out, it raises the
 * request-failure alert through AlertUtils and dismisses itself. init posts the first tick. Each
 * tick posts the next one on the same Handler, and onStop removes any tick still waiting.
 */
package ch.zvv.nachtzuschlag.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.widget.ProgressBar;

import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.utils.AlertUtils;

public class TicketOrderTimer extends Dialog {

    Activity caller;
    ProgressBar bar;
    private final Handler timerHandler = new Handler();

    private void init() {
        setContentView(R.layout.order_timer);
        setCancelable(false);
        bar = (ProgressBar) findViewById(R.id.order_ticket_timer_bar);
        setTitle(String.format(getContext().getString(R.string.screen_oreder_loading_popup_text), 60));
        timerHandler.postDelayed(timerUpdate, 1000);
    }

    public TicketOrderTimer(Context context) {
        super(context);
        // The context must be an Activity, because each tick runs on its UI thread through
        // runOnUiThread. Any other Context makes this cast throw.
        caller = (Activity) context;
        init();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Without this, a tick already posted would still fire after the dialog stopped, and it
        // would go on rescheduling itself.
        timerHandler.removeCallbacks(timerUpdate);
    }

    private Runnable timerUpdate = new Runnable() {
        @Override
        public void run() {
            caller.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int current_progress = bar.getProgress();
                    current_progress++;
                    // Starting from a bar at 0, the first tick sets the title to 59 seconds. After
                    // 60 ticks the bar reads 60, so the 61st tick computes 61 and ends the
                    // countdown.
                    if(current_progress > 60){
                        AlertUtils.notify(caller, R.string.server_exception_request_fail);
                        dismiss();
                    }
                    else {
                        bar.incrementProgressBy(1);
                        setTitle(String.format(getContext().getString(R.string.screen_oreder_loading_popup_text), 60 - current_progress));
                        timerHandler.postDelayed(timerUpdate, 1000);
                    }
                }
            });
        }
    };
}
