package com.ixvezo.dzfs.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileOperate {

    // copies a file, or a folder with all it holds, into destDir under its own name
    public static void copyGeneralFile(String srcPath, String destDir) {
        File src = new File(srcPath);
        try {
            copy(src, new File(destDir, src.getName()));
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("FileOperate", "copy " + srcPath + " to " + destDir + " failed: " + e);
        }
    }

    private static void copy(File src, File dest) throws IOException {
        if (src.isDirectory()) {
            dest.mkdirs();
            for (File child : src.listFiles()) {
                copy(child, new File(dest, child.getName()));
            }
            return;
        }
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dest);
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        out.close();
        in.close();
    }

    // deletes a file, or a folder with all it holds; a path that does not exist is no error
    public static void deleteGeneralFile(String path) {
        delete(new File(path));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
