package ch.zvv.nachtzuschlag.zxing.common.executor;

import android.os.AsyncTask;

/**
 * Runs each task on the shared thread pool, so that a waiting task does not hold up the
 * app's other AsyncTasks.
 */
public final class DefaultAsyncTaskExecInterface implements AsyncTaskExecInterface {
    @Override
    public <T> void execute(AsyncTask<T,?,?> task, T... args) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
    }
}
