/*
 * Runs doInBackground on a new thread, then posts onPostExecute to the given activity's UI thread
 * once it finishes; execute starts a fresh thread on each call.
 */
package two.factor.authenticator.generator.code.DropBoxBackup.Utils;

import android.app.Activity;
import android.util.Log;

public abstract class BackgroundTask {
    private Activity activity;
    int count;

    public BackgroundTask(Activity activity) {
        this.activity = activity;
        count = 1;
    }

    private void startBackground() {

        new Thread(new Runnable() {
            public void run() {
                Log.d("Count  -:", "count doInBackground:- " + count);
                doInBackground();
                // onPostExecute always runs after doInBackground has returned, and on the UI
                // thread, so it may touch views.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        onPostExecute();
                        Log.d("Count -:", "count onPostExecute:- " + count);
                    }
                });
            }
        }).start();
    }

    public void execute() {
        startBackground();
    }

    public abstract void doInBackground();

    public abstract void onPostExecute();
}
