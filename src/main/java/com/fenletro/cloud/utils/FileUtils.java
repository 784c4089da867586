/*
 * Builds storage paths under a named folder and saves, loads, checks, sizes and deletes PNG images
 * there. Paths come from getStorageDirectory, which prefers mounted primary external storage and
 * otherwise uses fixed mount points or the instance's own fallback directory. Every file operation
 * appends the .PNG suffix to the given name. There are two independent singletons, one whose
 * fallback is the app cache directory and one whose fallback is a path given by the caller; each
 * keeps the values from its first creation.
 */
package com.fenletro.cloud.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
    private static FileUtils mInstance = null;
    /**
     * Kept apart from mInstance, so the cache-directory instance and the custom-path instance
     * never replace each other.
     */
    private static FileUtils mInstanceVideo = null;
    private String mDatePath;
    private final String SUFFIX = ".PNG";

    private FileUtils(Context context) {
        this.mDatePath = context.getCacheDir().getPath();
    }

    private FileUtils(Context context, String mDatepath) {
        this.mDatePath = mDatepath;
    }

    /**
     * 获取以缓存目录为备用路径的实例
     */
    public static FileUtils getInstance(Context context) {
        if (mInstance == null) {
            synchronized (FileUtils.class) {
                if (mInstance == null) {
                    mInstance = new FileUtils(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * 获取以指定目录为备用路径的实例
     */
    public static FileUtils getInstance(Context context, String mDatepath) {
        // Only the first call's mDatepath is kept. Later calls return that instance whatever path
        // they pass.
        if (mInstanceVideo == null) {
            synchronized (FileUtils.class) {
                if (mInstanceVideo == null) {
                    mInstanceVideo = new FileUtils(context, mDatepath);
                }
            }
        }
        return mInstanceVideo;
    }

    /**
     * 获取SD卡2可用空间
     */
    public static long getSdcard2StorageTotalSpace() {
        long result = 0L;
        String sdcard = getSdcard2StorageDirectory();
        File file = new File(sdcard);
        // A missing directory yields 0 instead of constructing a StatFs on it.
        if (!file.exists()) {
            return result;
        } else {
            // Block size times available blocks gives free bytes. For example, 4096-byte blocks
            // with 1000 available give 4,096,000.
            StatFs statFileStorage = new StatFs(sdcard);
            long availableBlockCount = statFileStorage.getBlockSize();
            long totalBlockCount = statFileStorage.getAvailableBlocks();
            return availableBlockCount * totalBlockCount;
        }
    }

    /**
     * 获取SD卡2路径
     */
    public static final String getSdcard2StorageDirectory() {
        return "/mnt/sdcard";
    }

    /**
     * 获取emmc总空间
     */
    public static long getEmmcStorageTotalSpace() {
        long result = 0L;
        String emmc = getEmmcStorageDirectory();
        File file = new File(emmc);
        if (!file.exists()) {
            return result;
        } else {
            // Uses the full block count, so this is total capacity, not free space.
            StatFs statFileEmmcStorage = new StatFs(emmc);
            long availableBlockCount = statFileEmmcStorage.getBlockSize();
            long totalBlockCount = statFileEmmcStorage.getBlockCount();

            return availableBlockCount * totalBlockCount;
        }
    }

    /**
     * 获取emmc路径
     */
    public static final String getEmmcStorageDirectory() {
        return "/mnt/emmc";
    }


    public String getStorageDirectory(String folderName) {
        String mSdcardPath = Environment.getExternalStorageDirectory().getPath();

        String storageDirectory = null;
        //如果有卡槽1，则优先使用，否则依次往下退
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Example: with external storage at /storage/emulated/0 and the folder "shots", the
            // result is /storage/emulated/0/shots.
            storageDirectory = mSdcardPath + File.separator + folderName;
        } else if (getSdcard2StorageTotalSpace() > Integer.MIN_VALUE) {
            storageDirectory = getSdcard2StorageDirectory() + File.separator + folderName;
        } else if (getEmmcStorageTotalSpace() > Integer.MIN_VALUE) {
            storageDirectory = getEmmcStorageDirectory() + File.separator + folderName;
        } else {
            storageDirectory = mDatePath + File.separator + folderName;
        }
        return storageDirectory;
    }

    public void saveBitmap(String folderName, String fileName, Bitmap bitmap) throws IOException {
        String mStorageDirectory = getStorageDirectory(folderName);
        File mStorageFile = new File(mStorageDirectory);
        // mkdir creates only the last path level. If the parent is missing, createNewFile on the
        // next line throws an IOException.
        if (!mStorageFile.exists()) {
            mStorageFile.mkdir();
        }
        File bitmapFile = new File(mStorageDirectory + File.separator + fileName + SUFFIX);
        // createNewFile returns false when the file already exists. The stream opened next then
        // truncates it, so an existing image is overwritten.
        bitmapFile.createNewFile();
        FileOutputStream fos = new FileOutputStream(bitmapFile);
        // PNG is lossless, so compress ignores the quality value 100.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        fos.flush();
        fos.close();
    }

    public Bitmap getBitmap(String folderName, String fileName) {
        String bitmapPath = getStorageDirectory(folderName) + File.separator + fileName + SUFFIX;
        // decodeFile returns null when the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(bitmapPath);
    }

    public void deleteFile(String folderName) {
        File dirFile = new File(getStorageDirectory(folderName));
        if (dirFile.exists()) {
            if (dirFile.isDirectory()) {
                String[] children = dirFile.list();
                // Only direct children are deleted. A non-empty subdirectory survives this loop,
                // and the folder itself then cannot be deleted either.
                for (int i = 0; i < children.length; i++) {
                    new File(dirFile, children[i]).delete();
                }
            }
            dirFile.delete();
        }
    }

    public boolean isFileExist(String folderName, String fileName) {
        String path = getStorageDirectory(folderName) + File.separator + fileName + SUFFIX;
        File file = new File(path);
        return file.exists();
    }

    public long getFileSize(String folderName, String fileName) {
        String path = getStorageDirectory(folderName) + File.separator + fileName + SUFFIX;
        File file = new File(path);
        // length returns 0 for a file that does not exist.
        return file.length();
    }

}
