/*
 * Compresses one file into a ZIP archive beside it as background work. doWork reads the path from
 * the "FILE_PATH" input and zipFile writes "<path>.zip" holding one entry named after the file. It
 * then deletes the original and returns the archive path under the same key; any exception or a
 * failed delete ends the work as a failure.
 */
package net.syronix.tools;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipFileWorker extends Worker {

    public ZipFileWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    private Result zipFile(String fileName) throws IOException {
        File inputFile = new File(fileName);
        String zipFileName = fileName + ".zip";

        try (FileOutputStream logFile = new FileOutputStream(zipFileName); ZipOutputStream zip = new ZipOutputStream(logFile)) {
            zip.setLevel(ZipEntry.DEFLATED);
            zip.putNextEntry(new ZipEntry(inputFile.getName()));

            try (
                    FileInputStream ii = new FileInputStream(fileName)
            ) {
                byte data[] = new byte[2048];
                int count;

                // read returns -1 at end of file, which ends the loop, so the data is copied in
                // chunks of at most 2048 bytes.
                while ((count = ii.read(data)) > 0) {
                    zip.write(data, 0, count);
                }
            }
        }

        // Runs only after both archive streams are closed, so the ZIP is fully written before the
        // source is deleted; if deletion fails, the archive stays but the work reports failure.
        if (!inputFile.delete()) {
            return Result.failure();
        }

        return Result.success(new Data.Builder()
                .putString("FILE_PATH", zipFileName)
                .build());
    }

    @NonNull
    @Override
    public Result doWork() {
        String fileName = getInputData().getString("FILE_PATH");
        // A missing input gives a null path, and new File(null) throws NullPointerException, which
        // the catch below turns into failure.
        try {
            return zipFile(fileName);
        } catch (Exception e) {
            return Result.failure();
        }
    }
}
