package com.velvevel.talk.engine;

import com.velvevel.talk.api.jni.IArchiverNative;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The engine's archiver (libwoowtalk stand-in, see VoipEngine): each AddRawFile adds a file, as it is, to a zip,
 * which is made on the first one. The arguments come as FeedbackSendTask hands them: the zip, a password, the file.
 * The zip is a plain one: java.util.zip writes no encrypted entries.
 */
@Implements(IArchiverNative.class)
public class ShadowIArchiverNative {

    static final class Archiver {
    }

    /** Adds the file (an empty folder as a folder entry) under its folder's name; false if it is not there. */
    @Implementation
    protected static boolean AddRawFile(long nativeObject, String zipPath, String password, String filePath) {
        File file = new File(filePath);
        if (VoipEngine.get(nativeObject, Archiver.class) == null || !file.exists()) return false;
        File zip = new File(zipPath);
        File next = new File(zipPath + ".part");
        Set<String> names = new HashSet<>();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(next))) {
            if (zip.exists()) {
                try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
                    for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                        names.add(entry.getName());
                        out.putNextEntry(new ZipEntry(entry.getName()));
                        in.transferTo(out);
                        out.closeEntry();
                    }
                }
            }
            String name = file.isDirectory() ? file.getName() + "/" : file.getParentFile().getName() + "/" + file.getName();
            if (names.add(name)) {
                out.putNextEntry(new ZipEntry(name));
                if (file.isFile()) Files.copy(file.toPath(), out);
                out.closeEntry();
            }
        } catch (IOException e) {
            next.delete();
            return false;
        }
        return next.renameTo(zip);
    }

    @Implementation
    protected static void Release(long nativeObject) {
        VoipEngine.release(nativeObject);
    }
}
