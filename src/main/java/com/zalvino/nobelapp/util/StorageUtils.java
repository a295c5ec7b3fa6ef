/*
 * Reports free and total space in whole gigabytes, for either the data partition or external
 * storage, using StatFs on the chosen directory.
 */
package com.zalvino.nobelapp.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Utility for storage-related operations.
 */
public class StorageUtils {

    private static StatFs getStatFs(boolean inExternalStorage) {
        File dir;
        if (inExternalStorage) {
            dir = Environment.getExternalStorageDirectory();
        } else {
            dir = Environment.getDataDirectory();
        }
        String path = dir.getAbsolutePath();
        StatFs statFs;
        try {
            statFs = new StatFs(path);
        } catch (Exception e) {
            // A path that StatFs cannot read gives null, which both size methods turn into 0.
            statFs = null;
        }
        return statFs;
    }

    /**
     * @return size in gigabytes
     */
    public static double getAvailableGb(boolean inExternalStorage) {
        StatFs statFs = getStatFs(inExternalStorage);
        // Casting to long before multiplying avoids int overflow. The integer divisions round
        // down, so 3,500,000,000 bytes free gives 3, returned as 3.0.
        return statFs != null ? (long) statFs.getAvailableBlocks() * statFs.getBlockSize() / 1024 / 1024 / 1024 : 0;
    }

    /**
     * @return size in gigabytes
     */
    public static double getTotalGb(boolean inExternalStorage) {
        StatFs statFs = getStatFs(inExternalStorage);
        return statFs != null ? (long) statFs.getBlockCount() * statFs.getBlockSize() / 1024 / 1024 / 1024 : 0;
    }
}
