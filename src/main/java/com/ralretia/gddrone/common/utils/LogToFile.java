/*
 * Copies the device log into a timestamped file by running logcat on a background thread. init
 * must run first to pick and create the folder; start builds a LogDumper thread for it and starts
 * it, and stop only raises that thread's stop flag and drops it, so the next start makes a new
 * thread and a new file.
 */
package com.ralretia.gddrone.common.utils;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogToFile {
    private String logFileFolder;
    private LogDumper logDumper;

    private static final LogToFile ourInstance = new LogToFile();

    public static LogToFile getInstance() {
        return ourInstance;
    }

    private LogToFile() {
    }

    /**
     * Uses external storage when it is mounted, otherwise the app's private files directory, with
     * a subfolder named after the package either way.
     */
    public void init(Context context){
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            logFileFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + context.getPackageName();
        } else {
            logFileFolder = context.getFilesDir().getAbsolutePath() + File.separator + context.getPackageName();
        }
        File file = new File(logFileFolder);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    public boolean isRunning(){
        return logDumper != null && logDumper.isRunning();
    }

    /**
     * Reuses the held dumper if there is one; since Thread.start throws
     * IllegalThreadStateException on a thread already started, start must not be called twice
     * without stop in between.
     */
    public void start(){
        if(logDumper == null){
            logDumper = new LogDumper(logFileFolder);
        }
        logDumper.start();
        Log.d("Log","log to file started...");
    }

    public void stop(){
        Log.d("Log","log to file ended...");
        if(logDumper != null){
            logDumper.stopLogs();
            logDumper = null;
        }
    }

    /**
     * Fourteen digits from year down to second in local time, so two files started within the same
     * second get the same name.
     */
    private String getFileName() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date(System.currentTimeMillis());
        return dateFormat.format(curDate);
    }

    private class LogDumper extends Thread {
        private Process logcatProc;
        private BufferedReader mReader = null;
        private volatile boolean isRunning = true;
        String cmds = null;
        private FileOutputStream out = null;

        /**
         * Opens the output file when the dumper is built, before the thread runs; if it cannot be
         * opened, out stays null and lines are read but discarded.
         */
        public LogDumper(String folder) {
                try {
                    out = new FileOutputStream(new File(folder, "mr100-" + getFileName() + ".log"));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            cmds = "logcat -v time";
        }

        public void stopLogs() {
            isRunning = false;
        }

        public boolean isRunning() {
            return isRunning;
        }

        public void run() {
            try {
                logcatProc = Runtime.getRuntime().exec(cmds);
                mReader = new BufferedReader(new InputStreamReader(logcatProc.getInputStream()), 1024);
                String line = null;
                // stopLogs only flips the flag, so the loop notices it after readLine returns; a
                // quiet logcat keeps the thread blocked until the next line arrives.
                while (isRunning && (line = mReader.readLine()) != null) {
                    if (!isRunning) {
                        break;
                    }
                    if (line.length() == 0) {
                        continue;
                    }
                    if (out != null) {
                        out.write((line + "\n").getBytes());
                    }

                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (logcatProc != null) {
                    logcatProc.destroy();
                    logcatProc = null;
                }
                if (mReader != null) {
                    try {
                        mReader.close();
                        mReader = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    out = null;
                }


            }
        }

    }

}
