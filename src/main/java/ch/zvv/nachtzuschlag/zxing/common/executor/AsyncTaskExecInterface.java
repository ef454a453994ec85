package ch.zvv.nachtzuschlag.zxing.common.executor;

import android.os.AsyncTask;

/**
 * Interface to pass in alternative strategies for executing {@link AsyncTask}.
 */
public interface AsyncTaskExecInterface {
  <T> void execute(AsyncTask<T,?,?> task, T... args);
}
