/*
 * Downloads a PDF and opens it in an external viewer while a non-cancelable spinner blocks the
 * screen. Constructing a DownloadTask builds the dialog and starts the inner AsyncTask at once.
 * onPreExecute shows the dialog, doInBackground streams the HTTP body into the KWSP folder on
 * external storage, and onPostExecute closes the dialog and then opens the file or shows a failure
 * toast. The file field is left non-null only when the download ends without an exception.
 */
package gov.norraren.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import gov.norraren.R;
import gov.norraren.clazz.ModulesActivityExt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

public class DownloadTask {
    public static final String TAG = "Download Task";
    public Context context;
    public String downloadUrl = "";
    public String downloadFileName;
    public AlertDialog progressDialog;

    public DownloadTask(Context context, String downloadUrl) {
        this.context = context;
        this.downloadUrl = downloadUrl;
        // The name is unique per millisecond and is the only link to viewPDF, which rebuilds the
        // same KWSP path from it.
        downloadFileName = "KWSP_" + System.currentTimeMillis() + ".pdf";//Create file name from the current time
        // The dialog is inflated from the static ModulesActivityExt.activity rather than from
        // context, so that field must hold a live activity whenever a DownloadTask is constructed.
        AlertDialog.Builder builder = new AlertDialog.Builder(ModulesActivityExt.activity);
        LayoutInflater inflater = ModulesActivityExt.activity.getLayoutInflater();
        builder.setView(inflater.inflate(R.layout.spinning_dialog, null));
        builder.setCancelable(false);
        progressDialog = builder.create();
        // Construction starts the download, and AsyncTask requires execute on the main thread, so
        // the constructor must run there.
        new DownloadingTask().execute();
    }

    public class DownloadingTask extends AsyncTask<Void, Void, Void> {

        public File dir = null;
        public File file = null;

        private DownloadingTask() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        public void onPostExecute(Void result) {
            try {
                // A non-null file means doInBackground reached the end of its try block, because
                // its catch resets file to null on any failure.
                if (file != null) {
                    progressDialog.cancel();
                    viewPDF(downloadFileName);
                } else {
                    // A Handler made without a Looper binds to the current thread, here the main
                    // one. The zero delay runs the cancel and the toast after this callback
                    // returns.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.cancel();
                            Toast.makeText(context, "Download Failed", Toast.LENGTH_SHORT).show();
                        }
                    }, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.cancel();
                    }
                }, 0);
            }


            super.onPostExecute(result);
        }

        @Override
        public Void doInBackground(Void... arg0) {
            try {
                URL url = new URL(gov.norraren.data.VolleySingleton.rewrite(downloadUrl));//Create Download URl
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();//Open Url Connection
                connection.setRequestMethod("GET");//Set Request Method to "GET" since we are grtting data
                connection.connect();//connect the URL Connection

                //If Connection response is not OK then fail with an error message
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    String message = "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();
                    throw new IOException(message);
                }
                if (isSDCardPresent()) {
                    dir = new File(Environment.getExternalStorageDirectory() + "/KWSP");
                } else
                    // This runs on a worker thread, so the toast is posted to the main one.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "Oops!! There is no SD Card.", Toast.LENGTH_SHORT).show();
                        }
                    });
                //If directory is not present create it
                if (!dir.exists()) {
                    // mkdir creates only the last directory level and its result is unchecked. A
                    // failure surfaces when the output stream is opened.
                    dir.mkdir();
                }
                file = new File(dir, downloadFileName);
                if (!file.exists()) {
                    file.createNewFile();
                }

                //Close all connection after doing task, or when it fails
                try (FileOutputStream fos = new FileOutputStream(file);//Get OutputStream for NewFile Location
                     InputStream is = connection.getInputStream()) {//Get InputStream for connection

                    byte[] buffer = new byte[1024];//Set buffer type
                    int bytesRead;
                    // read returns -1 only at the end of the stream. Writing just bytesRead bytes
                    // keeps stale buffer bytes out of the final partial chunk.
                    while ((bytesRead = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, bytesRead);//Write new file
                    }
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {

                //Read exception if something went wrong
                e.printStackTrace();
                file = null;
            }

            return null;
        }
    }

    private boolean isSDCardPresent() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    private void viewPDF(String fileName) {
        try {
            // The generated name holds only letters, digits, an underscore and a dot, so decoding
            // leaves it unchanged.
            fileName = URLDecoder.decode(fileName, "UTF-8");
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            File newFile = new File(Environment.getExternalStorageDirectory() + "/KWSP/" + fileName);
            // getUriForFile throws if the authority is not a declared FileProvider or the file
            // lies outside its configured paths. The catch then shows the exception message
            // instead of opening the viewer.
            Uri contentUri = FileProvider.getUriForFile(context, "gov.norraren.employer.provider", newFile);
            intent.setDataAndType(contentUri, "application/pdf");
            // NEW_TASK is needed because context may not be an activity. The read grant lets the
            // viewing app open the content URI.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

}
