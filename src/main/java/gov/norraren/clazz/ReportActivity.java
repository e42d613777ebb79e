/*
 * A crash screen started through createIntent with the throwable. It writes a text report of
 * package info, message and stack trace into the app's CRASH_REPORT directory. Event and system
 * logs from ReportHandler are written beside it when they are not null. It then shows a short
 * toast and finishes at once. All files from one launch share the same timestamp prefix, taken in
 * onCreate.
 */
package gov.norraren.clazz;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ReportActivity extends AppCompatActivity {

    public static final String EXTRA_THROWABLE        = "extraThrowable";
    public static final String EXTRA_LOG              = "extraScreenshot";
    public              String currentTime            = "";

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
     * context rather than from an activity. The Throwable travels as a Serializable extra.
     */
    public static Intent createIntent(Context context, Throwable error, String log) {
        return new Intent(context.getApplicationContext(), ReportActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(EXTRA_THROWABLE, error)
                .putExtra(EXTRA_LOG, log);
    }

    @SuppressLint("SimpleDateFormat")
    public String getCurrentTimeStamp(){
        // The trailing underscore joins the stamp to the file name, giving names of the form
        // yyyyMMdd_HHmmss_crashLog.txt.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss_");
        return dateFormat.format(new Date());
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Taken once, so the crash, event and system log files of one launch share a prefix.
        currentTime = getCurrentTimeStamp();

        final Throwable error = (Throwable) getIntent().getSerializableExtra(EXTRA_THROWABLE);
        final StringBuilder errorReport = new StringBuilder();

        try {
            // If the lookup fails, the package header is left out and the report starts with the
            // reason.
            final PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            errorReport.append("Package: ").append(info.packageName);
            errorReport.append("\nVersion Name:").append(info.versionName);
            errorReport.append("\nVersion Code").append(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // Nothing to do
        }

        // The reason line is written only when the message is neither null nor empty.
        if (error.getMessage() != null && error.getMessage().length() != 0) {
            errorReport.append("\n\nReason: ").append(error.getMessage());
        }
        final StackTraceElement[] stackArray = error.getStackTrace();
        if (stackArray.length > 0) {
            errorReport.append("\nStack Trace: ");
            for (StackTraceElement element : error.getStackTrace()) {
                errorReport.append("\n").append(element);
            }
        }

        writeToFile(errorReport.toString(), "crashLog");

        // Null means there is no event log, so no file is created; the same rule holds for the
        // system log below.
        String eventLog = ReportHandler.saveEventLog();
        if(eventLog != null) {
            writeToFile(eventLog, "EventLog");
        }

        String systemLog = ReportHandler.saveSystemLog();
        if(systemLog != null) {
            writeToFile(systemLog, "SystemLog");
        }

        Toast.makeText(this, "Crash", Toast.LENGTH_SHORT).show();

        finish();
    }

    public void writeToFile(String data, String fileName) {
        try {
            // Kept in app-private internal storage under the files directory.
            File directory = new File(getFilesDir(), "CRASH_REPORT");
            if (!directory.isDirectory()) {
                directory.mkdirs();
            }

            // For example, a name built from the stamp, "crashLog" and ".txt". Each call catches
            // its own IOException, so a failed write does not stop the other files from being
            // written.
            File errorFile = new File(directory, String.format("%s%s%s", currentTime, fileName, ".txt"));
            // Opened in append mode, so two reports within the same second go into one file.
            // Closed even when the write fails.
            try (FileWriter fileWriter = new FileWriter(errorFile, true)) {
                fileWriter.write(data);
                fileWriter.flush();
            }
        } catch (IOException e) {
        }
    }

}
