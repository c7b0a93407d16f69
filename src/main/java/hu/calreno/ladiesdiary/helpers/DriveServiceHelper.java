package hu.calreno.ladiesdiary.helpers;

import android.util.Pair;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Drive calls for the data export and import. The export file lives in the app's hidden
 * appDataFolder. Every call runs on one background thread, and the returned tasks deliver their
 * listeners on the main thread.
 */
public class DriveServiceHelper {

    private static final String SPACE = "appDataFolder";
    private static final String FILE_NAME = "LadysDiary.json";
    private static final String MIME_TYPE = "application/json";

    private final Executor mExecutor = Executors.newSingleThreadExecutor();
    private final Drive mDriveService;

    public DriveServiceHelper(Drive driveService) {
        mDriveService = driveService;
    }

    /**
     * Lists the JSON files that are not in the trash, with their id and name.
     */
    public Task<FileList> getJSONfile() {
        return Tasks.call(mExecutor, () -> mDriveService.files().list()
                .setSpaces(SPACE)
                .setQ("mimeType='" + MIME_TYPE + "' and trashed=false")
                .setFields("files(id, name)")
                .execute());
    }

    /**
     * Gives the file's name as first and its content, read as UTF-8, as second.
     */
    public Task<Pair<String, String>> readFile(String fileId) {
        return Tasks.call(mExecutor, () -> {
            File metadata = mDriveService.files().get(fileId).execute();
            StringBuilder content = new StringBuilder();
            try (InputStream is = mDriveService.files().get(fileId).executeMediaAsInputStream();
                 Reader reader = new InputStreamReader(is, StandardCharsets.UTF_8)) {
                char[] buffer = new char[4096];
                int read;
                while ((read = reader.read(buffer)) != -1) {
                    content.append(buffer, 0, read);
                }
            }
            return Pair.create(metadata.getName(), content.toString());
        });
    }

    /**
     * Creates the export file and gives its id.
     */
    public Task<String> createFile(ByteArrayContent content) {
        return Tasks.call(mExecutor, () -> {
            File metadata = new File()
                    .setParents(Collections.singletonList(SPACE))
                    .setMimeType(MIME_TYPE)
                    .setName(FILE_NAME);
            File file = mDriveService.files().create(metadata, content)
                    .setFields("id")
                    .execute();
            return file.getId();
        });
    }

    public Task<Void> delete(String fileId) {
        return Tasks.call(mExecutor, () -> {
            mDriveService.files().delete(fileId).execute();
            return null;
        });
    }
}
