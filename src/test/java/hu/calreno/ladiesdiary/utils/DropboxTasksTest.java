/*
 * Runs the Dropbox export and import tasks under Robolectric against an in-memory FakeDropbox and
 * checks what reaches their callbacks. Both callbacks write into the shared result and error
 * fields, so a test reads them only after finish has let the task end and its callback run. A test
 * that runs a second task must clear the field it checks next first, as failuresReachOnError does
 * with error.
 */
package hu.calreno.ladiesdiary.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.dropbox.core.v2.files.DownloadErrorException;
import com.dropbox.core.v2.files.FileMetadata;

import hu.calreno.ladiesdiary.FakeDropbox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class DropboxTasksTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final FakeDropbox dropbox = new FakeDropbox();
    private Object result;
    private Exception error;

    private final ExportDataTask.Callback exportCallback = new ExportDataTask.Callback() {
        @Override public void onUploadComplete(FileMetadata r) { result = r; }
        @Override public void onError(Exception e) { error = e; }
    };

    private final ImportDataTask.Callback importCallback = new ImportDataTask.Callback() {
        @Override public void onImportComplete(Context c, String r) { result = r; }
        @Override public void onError(Exception e) { error = e; }
    };

    /**
     * get blocks only until the background work ends; AsyncTask hands its completion to the main
     * thread, so the main looper must be idled as well, or result and error would still be unset
     * when the asserts run.
     */
    private void finish(android.os.AsyncTask<String, Void, ?> task) throws Exception {
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void exportThenImportRoundTripsTheFile() throws Exception {
        // The upload lands in the Dropbox root with the file name lower-cased, so both the
        // returned metadata name and the FakeDropbox key are checked in lower case, while the
        // bytes stay as given.
        finish(new ExportDataTask(context, dropbox.client(), exportCallback).execute("a\nb", "", "LadysDiary.json"));
        assertEquals("ladysdiary.json", ((FileMetadata) result).getName());
        assertEquals("a\nb", new String(dropbox.files.get("/ladysdiary.json"), StandardCharsets.UTF_8));

        finish(new ImportDataTask(context, dropbox.client(), importCallback).execute("", "LadysDiary.json"));
        // Import hands every line back ending in \r\n, the last one included, so the uploaded
        // "a\nb" comes back as "a\r\nb\r\n".
        assertEquals("a\r\nb\r\n", result);
        assertNull(error);
    }

    @Test
    public void failuresReachOnError() throws Exception {
        // A file the fake does not hold reaches onError as Dropbox's DownloadErrorException, and
        // onImportComplete is never called, so result stays null.
        finish(new ImportDataTask(context, dropbox.client(), importCallback).execute("", "missing.json"));
        assertTrue(error instanceof DownloadErrorException);
        assertNull(result);

        // error still holds the import failure from above, so it is cleared before the export;
        // failUploads is set on the fake so that the upload fails, which assertNotNull then
        // checks.
        error = null;
        dropbox.failUploads = true;
        finish(new ExportDataTask(context, dropbox.client(), exportCallback).execute("x", "", "LadysDiary.json"));
        assertNotNull(error);
        assertNull(result);
    }
}
