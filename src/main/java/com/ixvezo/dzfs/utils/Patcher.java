/*
 * Rebuilds a full APK from the installed package and a diff file using a native patch routine.
 * PatchFile loads the "patch" library, finds the installed APK through PackageManager and removes
 * any earlier compose.apk on external storage. It checks that both inputs exist and then calls
 * applyPatch, which turns a nonzero native result into an IOException. The outcome is reported as
 * an ID_PATCH code, and the diff file is deleted only after a successful patch.
 */
package com.ixvezo.dzfs.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.ixvezo.dzfs.CustomPlayerActivity;

import java.io.File;
import java.io.IOException;

public class Patcher {
    public static final String mComposeFile = Environment.getExternalStorageDirectory().
            getPath() + File.separator + "compose.apk";

    /**
     * The arguments are the old file, the new output file and the patch file; applyPatch passes
     * them in that order.
     */
    private static native int patch(String oldfilePath, String newfilePath, String patchfilePath);

    /**
     * The native library must already be loaded; PatchFile loads it before calling this.
     */
    public static void applyPatch(String oldfilePath, String newfilePath, String patchfilePath)
            throws IOException {

        int result = patch(oldfilePath, newfilePath, patchfilePath);
        Log.d("Patcher", "apply patch result is: " + result);
        if (result != ID_PATCH_SUCCESS) {
            throw new IOException("apply patch failed: " + result);
        }
    }

    public final static int ID_PATCH_SUCCESS = 0;           // 补丁包正常合成本地apk包
    public final static int ID_PATCH_FAIL_DIFF_FILE_NOT_EXISTS = 1; // 补丁包不存在
    public final static int ID_PATCH_FAIL_ORIGINAL_FILE_NOT_EXISTS = 2; // 原始apk文件不存在
    public final static int ID_PATCH_FAIL = 3;              // 补丁包合成本地apk异常
    public final static int ID_PATCH_COMPOSE_FILE_MD5_CHECK_FAIL = 4;// 补丁包合成本地apk MD5校验错误
    public final static int ID_PATCH_COMPOSE_INSTALL_FAIL = 5; // 补丁包合成本地apk，安装异常
    public final static int ID_PATCH_COMPOSE_FILE_NOT_EXISTS = 6; // 合成之后的文件不存在

    // 使用指定的增量包文件合成成完整安装包文件
    public static int PatchFile(String diffFilePath){
        File composeFile = null;
        File diffFile = null;
        int err = ID_PATCH_SUCCESS;
        try {
            // Loading runs on every call; the runtime ignores repeated loads of the same library.
            System.loadLibrary("patch");

            // 获取 应用程序 安装包 路径
            PackageManager mgr = CustomPlayerActivity.getActivity().getPackageManager();
            ApplicationInfo info = mgr.getApplicationInfo(CustomPlayerActivity.getActivity().getPackageName(), 0);
            String originalFilePath = info.sourceDir;

            // 此文件为 我们的补丁包文件
            Log.d("Patcher", "Start PatchFile, originalFile : " + originalFilePath + ", diffFile : " + diffFilePath + ", composeFile : " + mComposeFile);
            // 此文件为 合并后产生的文件
            composeFile = new File(mComposeFile);
            // Any output left from an earlier run is removed first, so the native call writes a
            // fresh file.
            if(composeFile.exists()){
                Log.e("Patcher", "composeFile : " + mComposeFile + ", is exists and delete it!");
                composeFile.delete();
            }
            File fromFile = new File(originalFilePath);
            if(!fromFile.exists()) {
                Log.e("Patcher", "originalFile : " + originalFilePath + ", is not exists!");
                return ID_PATCH_FAIL_ORIGINAL_FILE_NOT_EXISTS;
            }
            diffFile = new File(diffFilePath);
            if(!diffFile.exists()) {
                Log.e("Patcher", "diffFile : " + diffFilePath + ", is not exists!");
                return ID_PATCH_FAIL_DIFF_FILE_NOT_EXISTS;
            }
            applyPatch(originalFilePath, mComposeFile, diffFilePath);

        } catch (Exception e) {
            Log.e("Patcher", "PatchToInstall file error!", e);
            return ID_PATCH_FAIL;
        }
        if(diffFile != null && diffFile.exists()){
            Log.d("Patcher", "patch finish to delete file : " + diffFile.getPath());
            diffFile.delete();
        }
        // err is never reassigned, so reaching this line means the patch succeeded.
        return err;
    }
}
