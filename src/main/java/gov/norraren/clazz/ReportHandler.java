package gov.norraren.clazz;

import android.content.Context;
import android.os.Process;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The process-wide crash handler: an uncaught exception opens ReportActivity, which writes the
 * crash files, and the process then ends. Also reads the log buffers for that report.
 */
public class ReportHandler implements Thread.UncaughtExceptionHandler {
    private final Context context;

    public ReportHandler(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void install(Context context) {
        Thread.setDefaultUncaughtExceptionHandler(new ReportHandler(context));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        try {
            // ReportActivity gathers the log buffers itself, so no log travels in the intent.
            context.startActivity(ReportActivity.createIntent(context, error, null));
        } catch (Throwable ignored) {
        }
        endProcess();
    }

    protected void endProcess() {
        Process.killProcess(Process.myPid());
        System.exit(10);
    }

    /**
     * The events buffer, or null when it cannot be read.
     */
    public static String saveEventLog() {
        return readLog(new String[]{"logcat", "-d", "-b", "events"});
    }

    /**
     * The main and system buffers, or null when they cannot be read.
     */
    public static String saveSystemLog() {
        return readLog(new String[]{"logcat", "-d"});
    }

    private static String readLog(String[] command) {
        try {
            java.lang.Process process = Runtime.getRuntime().exec(command);
            StringBuilder log = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                log.append(line).append('\n');
            }
            reader.close();
            return process.waitFor() == 0 ? log.toString() : null;
        } catch (Exception e) {
            return null;
        }
    }
}
