/*
 * Sends log calls to logcat and queues selected lines for a size-capped file under external
 * storage. Each level method appends the caller's file and line, writes to logcat when isOpenLog
 * is set, and passes the text to saveLogToSD. saveLogToSD keeps the text when isSaveAllLog is set
 * or a saveLogTag entry occurs in its first 100 characters. LogSaveHandle writes each kept line,
 * and the read methods parse that file back using the marker and timestamp layout the writer
 * produces.
 */
package com.fenletro.util;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MLog {

    /**
     * 日志开开关,默认为false
     * */
    public static boolean isOpenLog = false;
    /**
     * 日志保存，依据LogTag过滤,默认为false
     * */
    public static boolean isSaveLog = false;
    /**
     * 日志保存,不进行过滤，保存所有日志，默认为false
     * */
    public static boolean isSaveAllLog = false;
    /**
     * 日志存放路径
     * */
    final public static String dirPath = Environment
            .getExternalStorageDirectory().toString()
            + File.separator
            + "MLogPrint" + File.separator;

    /**
     * The pattern always yields 4+1+2+1+2+1+2+1+2+1+2+1+3 = 23 characters, which getSaveTimeLog
     * slices after each marker to recover an entry's time.
     */
    @SuppressLint("SimpleDateFormat")
    static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    /**
     * 日志保存文件名
     * */
    public static String fileName = null;
    /**
     * 日志保存过滤字符串
     * <p>注：为保证线程同步，采用覆盖全局变量实现，可用add/removeSaveTag修改，禁止直接赋值</p>
     * */
    volatile static String[] saveLogTag = {"Request","respose","MCrash"};
    /**
     * 日志文件最大大小,单位B,默认2M
     * */
    volatile static long maxLength = 2097152;

    /**
     * Built without a Looper argument, so handleMessage runs on the thread whose Looper was
     * current when MLog was initialized, one queued line at a time.
     */
    static Handler LogSaveHandle = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.obj != null && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                File dir = new File(dirPath);
                if (!dir.exists()) {
                    dir.mkdir();
                }

                // Only an unset or empty name triggers setSaveFileName, which then falls back to
                // the Package-based default name.
                if (null != fileName && !"".equals(fileName)) {
                } else {
                    setSaveFileName(fileName);
                }

                File file = new File(dirPath + fileName);
                try {
                    RandomAccessFile raf = new RandomAccessFile(file, "rw");
                    long len = file.length();
                    // The size is checked before writing: at the default 2097152, a 2097200-byte
                    // file is emptied and this line starts it afresh, while a 2097152-byte file is
                    // appended to.
                    if (len > maxLength) {
                        raf.setLength(0);
                    } else {
                        raf.seek(len);
                    }
                    // Entry layout is marker, 23-character timestamp, space, text, CRLF; the
                    // reader methods split and slice by it.
                    raf.write(("[MLog]" + simpleDateFormat.format(new Date())
                            + " " + msg.obj + "\r\n").getBytes());
                    raf.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Logcat output needs isOpenLog, but saving is filtered in saveLogToSD; the tag is prefixed to
     * the saved text so a tag listed in saveLogTag matches each line logged under it.
     */
    public static void v(String Tag, String Info) {
        if (isOpenLog || isSaveLog || isSaveAllLog) {
            String logStr = Info + GetFileLine();
            if (isOpenLog) {
                Log.v(Tag, logStr);
            }
            saveLogToSD(Tag + "  " + logStr);
        }
    }

    public static void i(String Tag, String Info) {
        if (isOpenLog || isSaveLog || isSaveAllLog) {
            String logStr = Info + GetFileLine();
            if (isOpenLog) {
                Log.i(Tag, logStr);
            }
            saveLogToSD(Tag + "  " + logStr);
        }
    }

    public static void w(String Tag, String Info) {
        if (isOpenLog || isSaveLog || isSaveAllLog) {
            String logStr = Info + GetFileLine();
            if (isOpenLog) {
                Log.w(Tag, logStr);
            }
            saveLogToSD(Tag + "  " + logStr);
        }
    }

    public static void e(String Tag, String Info) {
        if (isOpenLog || isSaveLog || isSaveAllLog) {
            String logStr = Info + GetFileLine();
            if (isOpenLog) {
                Log.e(Tag, logStr);
            }
            saveLogToSD(Tag + "  " + logStr);
        }
    }

    /**
     * Tagless variants save only message and location, so tag filtering can only match text inside
     * Info.
     */
    public static void v(String Info) {
        if (isOpenLog || isSaveLog || isSaveAllLog) {
            String logStr = Info + GetFileLine();
            if (isOpenLog) {
                Log.v("MLog", logStr);
            }
            saveLogToSD(logStr);
        }
    }

    public static void i(String Info) {
        if (isOpenLog || isSaveLog || isSaveAllLog) {
            String logStr = Info + GetFileLine();
            if (isOpenLog) {
                Log.i("MLog", logStr);
            }
            saveLogToSD(logStr);
        }
    }

    public static void w(String Info) {
        if (isOpenLog || isSaveLog || isSaveAllLog) {
            String logStr = Info + GetFileLine();
            if (isOpenLog) {
                Log.w("MLog", logStr);
            }
            saveLogToSD(logStr);
        }
    }

    public static void e(String Info) {
        if (isOpenLog || isSaveLog || isSaveAllLog) {
            String logStr = Info + GetFileLine();
            if (isOpenLog) {
                Log.e("MLog", logStr);
            }
            saveLogToSD(logStr);
        }
    }

    private static String GetFileLine() {
        // Frame 0 is GetFileLine, 1 the level method, 2 its caller, so this must be called
        // directly from a level method; it yields e.g. ". Foo.java:42".
        StackTraceElement StackTraceElementObj = new Throwable()
                .getStackTrace()[2];
        String fileNameStr = StackTraceElementObj.getFileName();
        int LineNum = StackTraceElementObj.getLineNumber();
        return ". " + fileNameStr + ":" + LineNum;
    }

    /**
     * "app" becomes "app.log"; null or empty gives the string form of MLog's Package plus ".log".
     * The parameter shadows the field, hence MLog.fileName.
     */
    @SuppressLint("SimpleDateFormat")
    public static void setSaveFileName(String fileName) {
        if (null != fileName) {
            if (!"".equals(fileName)) {
                MLog.fileName = fileName + ".log";
            } else {
                MLog.fileName = MLog.class.getPackage() + ".log";
            }
        } else {
            MLog.fileName = MLog.class.getPackage() + ".log";
        }
    }

    /**
     * Read by each write, so it applies from the next saved line; with 0, any non-empty file is
     * emptied before every write.
     */
    public static void setMaxLength(long len) {
        maxLength = len;
    }

    public static void addSaveTag(String tag) {
        if (null != tag && !"".equals(tag)) {
            // checkSaveTag counts existing tags contained in the new one, so "RequestX" is not
            // added while "Request" is listed.
            if (checkSaveTag(tag) <= 0) {
                String[] logTag = new String[saveLogTag.length + 1];
                for (int i = 0; i < saveLogTag.length; i++) {
                    logTag[i] = saveLogTag[i];
                }
                logTag[logTag.length - 1] = tag;
                // The volatile reference is swapped to a new array, never changed in place.
                saveLogTag = logTag;
            }
        }
    }

    public static void removeSaveTag(String tag) {
        if (null != tag && !"".equals(tag)) {
            // Passes when the tag contains any entry, though only exact matches are removed;
            // "RequestX" passes, counts 0 and yields an identical copy.
            if (checkSaveTag(tag) > 0) {
                // only entries equal to the tag are dropped, so size by exact matches
                int count = 0;
                for (int i = 0; i < saveLogTag.length; i++) {
                    if (saveLogTag[i].equals(tag)) {
                        count++;
                    }
                }
                String[] logTag = new String[saveLogTag.length - count];
                int index = 0;
                for (int i = 0; i < saveLogTag.length; i++) {
                    // index counts matches skipped so far: removing "respose" from the defaults
                    // puts "Request" at 0 and "MCrash" at 2 - 1 = 1.
                    if (saveLogTag[i].equals(tag)) {
                        index++;

                    } else {
                        logTag[i - index] = saveLogTag[i];
                    }
                }
                saveLogTag = logTag;
            }
        }
    }

    /**
     * Null when no file name is set, "" when the file is missing, else its lines joined with the
     * line breaks removed, entries still separable by their marker.
     */
    public static String getSaveAllLog() {
        String getLog = null;

        if (null != fileName && !"".equals(fileName)) {
            getLog = "";
            File file = new File(dirPath + fileName);
            if (file.isFile() && file.exists()) {
                try {
                    InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(file), "UTF-8");
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String lineTXT = null;
                    while ((lineTXT = bufferedReader.readLine()) != null) {
                        getLog += lineTXT.toString();
                    }
                    inputStreamReader.close();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return getLog;
    }

    public static String getSaveTimeLog(long endTime, long time) {
        String getLog = null;

        // Null only when no file name is set and both arguments are non-negative; otherwise the
        // result starts as "".
        if ((null == fileName || "".equals(fileName))
                && endTime >= 0 && time >= 0) {
            return getLog;
        } else {
            getLog = "";
        }

        File file = new File(dirPath + fileName);
        if (file.isFile() && file.exists()) {
            try {
                InputStreamReader inputStreamReader = new InputStreamReader(
                        new FileInputStream(file), "UTF-8");
                BufferedReader bufferedReader = new BufferedReader(
                        inputStreamReader);
                String lineTXT = null;
                while ((lineTXT = bufferedReader.readLine()) != null) {
                    getLog += lineTXT.toString();
                }
                inputStreamReader.close();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (null != getLog && getLog.length() > 0) {
            // endTime is epoch milliseconds and time a span back from it: endTime 1000000 with
            // time 60000 keeps stamps from 940000 to 1000000, both ends included.
            Long startTime = endTime - time;
            // Piece 0 is the text before the first marker, so the loop starts at 1; kept pieces
            // lose the marker and gain CRLF.
            String[] log = getLog.split("\\[MLog\\]");
            getLog = "";
            for (int i = 1; i < log.length; i++) {
                Long saveTime = unFormatTime(simpleDateFormat,
                        log[i].substring(0, 23));
                // An unparseable stamp becomes 0, outside any window starting above 0.
                if (saveTime >= startTime && saveTime <= endTime) {
                    getLog += log[i] + "\r\n";
                }
            }
        }
        return getLog;
    }

    /**
     * Removes dirPath + fileName, the current log file, not the directory.
     */
    public static void deleteLogFile() {
        File dir = new File(getFilePath());
        if (dir.exists()) {
            delete(dir);
        }
    }

    public static void delete(File file) {
        if (file.isFile()) {
            file.delete();
            return;
        }

        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            // A null listing, returned on an I/O error, is handled like an empty directory.
            if (childFiles == null || childFiles.length == 0) {
                file.delete();
                return;
            }

            for (int i = 0; i < childFiles.length; i++) {
                delete(childFiles[i]);
            }
            file.delete();
        }
    }

    public static String getFilePath() {
        return dirPath + fileName;
    }

    /**
     * Returns 0 when an argument is null or the text doesn't parse.
     */
    public static Long unFormatTime(SimpleDateFormat sDateFormat, String time) {
        Long epoch = 0l;
        if (null != sDateFormat && null != time) {
            try {
                epoch = sDateFormat.parse(time).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return epoch;
    }

    /**
     * Counts tags found anywhere in the string, case-sensitively: "Request  GET" contains
     * "Request" and counts 1.
     */
    private static int checkSaveTag(String logStr) {
        int index = 0;
        if (null != logStr && null != saveLogTag) {
            for (int i = 0; i < saveLogTag.length; i++) {
                if (logStr.contains(saveLogTag[i])) {
                    index++;
                }
            }
        }
        return index;
    }

    private static void saveLogToSD(String logStr) {
        if (null != logStr) {
            // isSaveAllLog skips the tag check; otherwise only the first 100 characters are
            // searched, so a tag later in a long line is missed.
            if (isSaveAllLog || checkSaveTag((logStr.length() > 100) ? logStr.substring(0, 100) : logStr) > 0) {
                Message message = Message.obtain();
                message.obj = logStr;
                // The file I/O then happens on LogSaveHandle's thread, not the caller's.
                LogSaveHandle.sendMessage(message);
            }
        }
    }
}
