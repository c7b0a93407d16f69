/*
 * Uploads a text string to Dropbox on a background thread and reports the outcome through its
 * Callback on the UI thread. execute takes the content, the folder and the file name, in that
 * order, and the file is written to folder/filename, replacing any file already there.
 * doInBackground stores a failure in mException and returns null; onPostExecute reads that field
 * and routes to onError or onUploadComplete.
 */
package hu.calreno.ladiesdiary.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.WriteMode;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Async task to upload a backup file to Dropbox.
 */
public class ExportDataTask extends AsyncTask<String, Void, FileMetadata> {

    public interface Callback {

        void onUploadComplete(FileMetadata result);

        void onError(Exception e);
    }

    private final Context mContext;
    private final DbxClientV2 mDbxClient;
    private final Callback mCallback;
    /**
     * Written on the worker thread and read in onPostExecute, which AsyncTask runs after
     * doInBackground returns.
     */
    private Exception mException;

    public ExportDataTask(Context context, DbxClientV2 dbxClient, Callback callback) {
        mContext = context;
        mDbxClient = dbxClient;
        mCallback = callback;
    }

    @Override
    protected void onPostExecute(FileMetadata result) {
        super.onPostExecute(result);

        // onError receives null when nothing was thrown but no metadata came back.
        if (mException != null) {
            mCallback.onError(mException);
        } else if (result == null) {
            mCallback.onError(null);
        } else {
            mCallback.onUploadComplete(result);
        }
    }

    @Override
    protected FileMetadata doInBackground(String... strings) {

        // strings[0] is the file content and strings[1] and strings[2] name the target, so fewer
        // than three arguments throws here.
        String folder = strings[1];
        String filename = strings[2];

        try {

            // The whole content is encoded as UTF-8 bytes in memory before it is sent.
            ByteArrayInputStream in = new ByteArrayInputStream(strings[0].getBytes("UTF-8"));

            // Upload file to Dropbox
            return mDbxClient.files().uploadBuilder(folder+"/"+filename)
                    .withMode(WriteMode.OVERWRITE)
                    .uploadAndFinish(in);
        } catch (DbxException | IOException e) {
            mException = e;
        }
        return null;
    }

}
