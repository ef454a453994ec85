/*
 * Keeps a cycle of autofocus runs going. start asks the camera to focus, and the camera calls
 * onAutoFocus when it is done. That callback schedules an AutoFocusTask, which sleeps two seconds
 * and calls start again while the manager is still active. The active flag and the outstanding
 * task are shared under the object's lock, so stop can cancel the pending task and end the cycle.
 * In any other focus mode, start does nothing and the cycle never begins.
 */
package ch.zvv.nachtzuschlag.zxing.camera;

import android.hardware.Camera;
import android.os.AsyncTask;
import android.util.Log;

import ch.zvv.nachtzuschlag.zxing.common.executor.AsyncTaskExecInterface;
import ch.zvv.nachtzuschlag.zxing.common.executor.DefaultAsyncTaskExecInterface;

/**
 * Focuses the camera again and again while the preview runs, for cameras in auto or macro focus mode.
 */
final class AutoFocusManager implements Camera.AutoFocusCallback {

	private static final String TAG = AutoFocusManager.class.getSimpleName();
	/**
	 * Pause between the end of one focus run and the start of the next.
	 */
	private static final long AUTO_FOCUS_INTERVAL_MS = 2000L;

	private final Camera camera;
	private final boolean useAutoFocus;
	private final AsyncTaskExecInterface taskExec = new DefaultAsyncTaskExecInterface();
	private boolean active;
	private AsyncTask<Object, Object, Object> outstandingTask;

	AutoFocusManager(Camera camera) {
		this.camera = camera;
		String focusMode = camera.getParameters().getFocusMode();
		// Only these two modes turn the cycle on, and the mode is read once, as the camera has it
		// at construction.
		useAutoFocus = Camera.Parameters.FOCUS_MODE_AUTO.equals(focusMode)
				|| Camera.Parameters.FOCUS_MODE_MACRO.equals(focusMode);
		// The cycle begins as soon as the manager exists, so creating one is enough to start
		// focusing.
		start();
	}

	@Override
	public synchronized void onAutoFocus(boolean success, Camera theCamera) {
		// A focus result that arrives after stop starts no new task.
		if (active) {
			outstandingTask = new AutoFocusTask();
			taskExec.execute(outstandingTask);
		}
	}

	synchronized void start() {
		if (useAutoFocus) {
			active = true;
			try {
				camera.autoFocus(this);
			} catch (RuntimeException re) {
				// The camera may be closing; the next start tries again.
				Log.w(TAG, "Unexpected exception while focusing", re);
			}
		}
	}

	synchronized void stop() {
		if (useAutoFocus) {
			try {
				camera.cancelAutoFocus();
			} catch (RuntimeException re) {
				Log.w(TAG, "Unexpected exception while cancelling focusing", re);
			}
		}
		if (outstandingTask != null) {
			// cancel(true) interrupts the sleeping task, whose doInBackground then returns without
			// focusing again.
			outstandingTask.cancel(true);
			outstandingTask = null;
		}
		active = false;
	}

	private final class AutoFocusTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... voids) {
			try {
				Thread.sleep(AUTO_FOCUS_INTERVAL_MS);
			} catch (InterruptedException e) {
				return null;
			}
			// Active is checked again under the lock, since stop may have run while the task slept
			// without the interrupt reaching it.
			synchronized (AutoFocusManager.this) {
				if (active) {
					start();
				}
			}
			return null;
		}
	}
}
