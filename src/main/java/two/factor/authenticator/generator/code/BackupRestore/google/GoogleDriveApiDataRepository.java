package two.factor.authenticator.generator.code.BackupRestore.google;

import android.os.Handler;
import android.os.Looper;

import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The app's backup file on Google Drive, kept in the app data folder of the signed-in account.
 * Every call runs off the main thread and reports to its callback on the main thread.
 */
public class GoogleDriveApiDataRepository {

    private static final String BACKUP_FILE_NAME = "tokens.db";
    private static final String APP_DATA_FOLDER = "appDataFolder";
    private static final String FILE_FIELDS = "id, name, modifiedTime";

    /**
     * One worker for every repository, so the calls run in order; a daemon, so an idle worker
     * never keeps the process alive.
     */
    private static final Executor sExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "GoogleDrive");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Drive mDriveService;

    public GoogleDriveApiDataRepository(Drive driveService) {
        mDriveService = driveService;
    }

    public interface DriveCallback<T> {
        void onSuccess(T result);

        void onFailure(Exception e);
    }

    private interface DriveCall<T> {
        T call() throws Exception;
    }

    private <T> void run(DriveCall<T> call, DriveCallback<T> callback) {
        sExecutor.execute(() -> {
            try {
                T result = call.call();
                mHandler.post(() -> callback.onSuccess(result));
            } catch (Exception e) {
                mHandler.post(() -> callback.onFailure(e));
            }
        });
    }

    /**
     * The backup file, or null when there is none.
     */
    private File queryBackup() throws Exception {
        FileList fileList = mDriveService.files().list()
                .setSpaces(APP_DATA_FOLDER)
                .setQ("name = '" + BACKUP_FILE_NAME + "' and trashed = false")
                .setFields("files(" + FILE_FIELDS + ")")
                .execute();
        List<File> files = fileList.getFiles();
        return files == null || files.isEmpty() ? null : files.get(0);
    }

    /**
     * Uploads localFile as the backup file, replacing the previous backup.
     */
    public void uploadBackup(java.io.File localFile, DriveCallback<File> callback) {
        run(() -> {
            FileContent content = new FileContent("application/octet-stream", localFile);
            File existing = queryBackup();
            if (existing != null) {
                Drive.Files.Update update = mDriveService.files().update(existing.getId(), new File(), content)
                        .setFields(FILE_FIELDS);
                update.getMediaHttpUploader().setDirectUploadEnabled(true);
                return update.execute();
            }
            File metadata = new File()
                    .setName(BACKUP_FILE_NAME)
                    .setParents(Collections.singletonList(APP_DATA_FOLDER));
            Drive.Files.Create create = mDriveService.files().create(metadata, content)
                    .setFields(FILE_FIELDS);
            create.getMediaHttpUploader().setDirectUploadEnabled(true);
            return create.execute();
        }, callback);
    }

    /**
     * Downloads the backup file into target; the result is the backup's Drive file, or null when
     * there is no backup (target is then left as it was).
     */
    public void downloadBackup(java.io.File target, DriveCallback<File> callback) {
        run(() -> {
            File backup = queryBackup();
            if (backup != null) {
                try (OutputStream outputStream = new FileOutputStream(target)) {
                    mDriveService.files().get(backup.getId()).executeMediaAndDownloadTo(outputStream);
                }
            }
            return backup;
        }, callback);
    }
}
