/*
 * Downloads a text file from Dropbox on a background thread and hands its content to the Callback
 * on the UI thread. execute takes the folder and then the file name, and the download path is
 * folder/filename. doInBackground reads the file line by line into one string; a failure is stored
 * in mException instead. onPostExecute then calls onError, or passes the content to
 * onImportComplete together with the task's context.
 */
package hu.calreno.ladiesdiary.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * Async task to import a backup file from Dropbox.
 */
public class ImportDataTask extends AsyncTask<String, Void, String> {

    public interface Callback {
        void onImportComplete(Context context, String result);

        void onError(Exception e);
    }

    private final Context mContext;
    private final DbxClientV2 mDbxClient;
    private final Callback mCallback;
    /**
     * Set on the worker thread and read in onPostExecute, which runs after doInBackground returns.
     */
    private Exception mException;

    public ImportDataTask(Context context, DbxClientV2 dbxClient, Callback callback) {
        mContext = context;
        mDbxClient = dbxClient;
        mCallback = callback;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // A stored exception wins; a null result with no exception reaches onError as null.
        if (mException != null) {
            mCallback.onError(mException);
        } else if (result == null) {
            mCallback.onError(null);
        } else {
            // An empty file yields "", which is not null, so it reaches onImportComplete rather
            // than onError.
            mCallback.onImportComplete(mContext, result);
        }
    }

    @Override
    protected String doInBackground(String... strings) {

        // Only the folder and the file name are passed in, unlike the export task, which also
        // takes the content.
        final String folder = strings[0];
        final String filename = strings[1];

        try {
            new OutputStream() {
                @Override
                public void write(int b) throws IOException {

                }
            };
            InputStream is = mDbxClient.files().download(folder+"/"+filename).getInputStream();

            // InputStreamReader without a charset decodes with the platform default.
            BufferedReader reader =  new BufferedReader(new InputStreamReader(is));
            StringBuilder out = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Every line gets "\r\n", so "a\nb" comes back as "a\r\nb\r\n", with a trailing
                // break even when the file had none.
                out.append(line + "\r\n");
            }
            reader.close();
            return out.toString();

        } catch (DbxException | IOException e) {
            mException = e;
        }
        return null;
    }

}
