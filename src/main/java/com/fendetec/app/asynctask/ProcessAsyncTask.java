/*
 * Shows a horizontal progress dialog, runs the chosen DatabaseAssetsHandler bulk change off the
 * main thread, and maps the handler's progress calls onto the dialog. Completion and cancellation
 * both dismiss the dialog and set RESULT_OK on the activity, so the screen that started the
 * activity can react to changed rows.
 */
package com.fendetec.app.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.fendetec.app.util.DatabaseAssetsHandler;
import com.fendetec.app.util.SettingsHelper;

/**
 * Runs a bulk database change behind a cancellable progress dialog. Mode 1 marks the first N
 * unlearned words learned (execute(N)); mode 2 resets all learning outcomes (execute()).
 */
public class ProcessAsyncTask extends AsyncTask<String, Integer, Void> {
    private final Activity mActivity;
    private final int mMode;
    private ProgressDialog mProgressDialog;

    public ProcessAsyncTask(Activity activity, int mode) {
        mActivity = activity;
        mMode = mode;
    }

    @Override
    protected void onPreExecute() {
        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // cancel(false) does not interrupt the background thread; the task then ends
                // through onCancelled instead of onPostExecute.
                cancel(false);
            }
        });
        mProgressDialog.show();
    }

    @Override
    protected Void doInBackground(String... params) {
        DatabaseAssetsHandler db = new DatabaseAssetsHandler(mActivity);
        if (mMode == 1) {
            // params[0] is the count as a string, such as "10"; the handler gets this task so it
            // can report progress.
            db.skipQuestions(params[0], this);
        } else if (mMode == 2) {
            db.resetLearningOutcomes(this);
            SettingsHelper.getInstance().clear();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // values holds the current element and then the total, in the order getProcessListener
        // publishes them; after marking 10 words both max and progress read 10.
        mProgressDialog.setMax(values[1]);
        mProgressDialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Void result) {
        finish();
    }

    /**
     * Rows changed before the cancel stay changed, so the quiz is restarted either way.
     */
    @Override
    protected void onCancelled() {
        finish();
    }

    private void finish() {
        mProgressDialog.dismiss();
        // RESULT_OK is what makes MainActivity replace the quiz on return.
        mActivity.setResult(Activity.RESULT_OK);
    }

    public DatabaseAssetsHandler.ProcessListener getProcessListener() {
        return new DatabaseAssetsHandler.ProcessListener() {
            @Override
            public void onProcess(int currentElement, int count) {
                publishProgress(currentElement, count);
            }
        };
    }
}
