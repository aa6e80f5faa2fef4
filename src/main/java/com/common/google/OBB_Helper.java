/*
 * Unpacks the app's Google Play expansion (OBB) zip into an obb folder under the app's external
 * files directory, reporting to a Handler supplied by the caller. startUnzip is the entry point.
 * If config says there is no OBB it sends FinishTag at once; otherwise a background thread runs
 * unZipObb. unZipObb skips the work when a marker file named after the current version code
 * exists, extracts the zip from the standard Android/obb path, and writes the marker on success.
 * Progress messages carry a percentage from 0 to 100 and FinishTag comes last, sent from the UI
 * thread. A missing OBB or an IOException instead shows a dialog pointing to the Play Store
 * listing.
 */
package com.common.google;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.common.config.SDK_Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class OBB_Helper {
    /**
     * Completion message code. It is sent through the same Handler as the progress percentages and
     * lies outside 0 to 100, so the receiver can tell the two apart.
     */
    public static final int FinishTag = 987654321;

    /**
     * @param zipFile
     * @return 返回有多少文件
     */
    public static int getZipFileCount(File zipFile)
    {
        int iCount = 0;
        try
        {
            // Counts entries by reading through the whole stream once. On any error it returns the
            // count reached so far, which may be 0.
            ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFile));
            for (ZipEntry zipEntry; (zipEntry = inZip.getNextEntry()) != null; )
            {
                iCount++;
            }
            inZip.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return iCount;
    }

    /**
     * Extracts each entry below outPathString, creating parent folders and overwriting existing
     * files, and sends one progress message per entry. Returns true only if at least one entry was
     * processed; any I/O error is thrown to the caller.
     */
    public static boolean unZip(File zipFile, String outPathString, Handler handler) throws IOException
    {
        Log.e("cocos", "start unzip: " + zipFile + " out:" + outPathString);
        Log.e("cocos", "fileSize: " + zipFile.length());
        // The zip is read twice; this first pass only supplies the total used for percentages.
        final int iTotal = getZipFileCount(zipFile);
        createDirectoryIfNeeded(outPathString);
        ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFile));
        ZipEntry zipEntry;
        String szName = "";
        int iCount = 0;
        while ((zipEntry = inZip.getNextEntry()) != null)
        {

            szName = zipEntry.getName();

            if (zipEntry.isDirectory())
            {
                //获取部件的文件夹名
                szName = szName.substring(0, szName.length() - 1);
                // The trailing slash was stripped above, e.g. "data/" becomes "data", before the
                // path is checked and created.
                File folder = resolveEntryFile(outPathString, szName);
                folder.mkdirs();
            }
            else
            {
                // Every entry path goes through resolveEntryFile, so a name such as "../x" that
                // resolves outside the output folder stops the whole extraction with an
                // IOException.
                File file = resolveEntryFile(outPathString, szName);
                createDirectoryIfNeeded(file.getParent());
                file.createNewFile();
                // 获取文件的输出流
                FileOutputStream out = new FileOutputStream(file);
                int len;
                // Copies in 1 KB chunks. read returns -1 at the end of the current entry, not at
                // the end of the whole zip.
                byte[] buffer = new byte[1024];
                // 读取（字节）字节到缓冲区
                while ((len = inZip.read(buffer)) != -1)
                {
                    // 从缓冲区（0）位置写入（字节）字节
                    out.write(buffer, 0, len);
                    out.flush();
                }
                out.close();
            }
            iCount++;
            // Percentage of entries done, using integer division: entry 3 of 12 sends 25. These
            // messages are sent from the worker thread.
            handler.sendEmptyMessage(iCount * 100 / iTotal);
        }
        inZip.close();
        Log.e("cocos", "total zip file count: " + iCount);
        return iCount > 0;
    }

    /**
     * Canonical paths resolve ".." and links before the comparison. The separator is appended so
     * that a sibling such as /x/obb2 does not pass as a prefix of /x/obb, and the base folder
     * itself is also accepted. Returns the non-canonical File.
     */
    private static File resolveEntryFile(String outPathString, String szName) throws IOException
    {
        File file = new File(outPathString + File.separator + szName);
        File base = new File(outPathString).getCanonicalFile();
        File target = file.getCanonicalFile();
        String basePath = base.getPath();
        if (!basePath.endsWith(File.separator))
        {
            basePath = basePath + File.separator;
        }
        if (!target.equals(base) && !target.getPath().startsWith(basePath))
        {
            throw new IOException("zip entry outside of target dir: " + szName);
        }
        return file;
    }

    /**
     * Creates the folder and any missing parents when absent. The mkdirs result is not checked,
     * and the path is returned unchanged.
     */
    public static String createDirectoryIfNeeded(String szPath)
    {
        File folder = new File(szPath);
        if (!folder.exists() || !folder.isDirectory())
        {
            folder.mkdirs();
        }

        return szPath;
    }

    private static String getDestDir(Activity context)
    {
        // Both the extracted files and the version marker live under this obb folder in the app's
        // own external files directory.
        return context.getExternalFilesDir("").getAbsolutePath() + "/obb";
    }

    private static String getObbName(Activity context)
    {
        String packName = context.getPackageName();
        // Builds the standard main expansion path,
        // Android/obb/<package>/main.<versionCode>.<package>.obb, so a new version code expects a
        // new file.
        String obbName = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/Android/obb/" + packName + File.separator + "main." + getVersionCode(context) + "." + packName + ".obb";

        File f = new File(obbName);

        Log.e("cocos", "obbName:" + obbName + " file exists=" + f.exists());

        return obbName;
    }

    private static int getVersionCode(Activity context)
    {
        // Falls back to 0 when the package lookup fails.
        int r = 0;
        try
        {
            r = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return r;
    }

    private static boolean hasUnzipObb(Activity context)
    {
        // The marker is a file named after the version code, e.g. obb/37, so a new version unpacks
        // again.
        String fileName = getDestDir(context) + "/" + getVersionCode(context);
        File file = new File(fileName);
        return file.exists();
    }

    private static void saveUnzipObb(Activity context)
    {
        String fileName = getDestDir(context) + "/" + getVersionCode(context);
        File file = new File(fileName);
        // 获取文件的输出流
        try
        {
            // The marker holds the single byte '1', and only its existence is ever checked. A
            // write failure is only logged, so the next start extracts again.
            FileOutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[1];

            buffer[0] = '1';
            // 写入（字节）字节
            out.write(buffer, 0, 1);
            out.flush();
            out.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e("cocos", "saveUnzipObb fail");
        }
    }

    private static boolean unZipObb(Activity context, String dirDest, Handler handler) throws IOException
    {

        // Returns true both when the OBB is already unpacked and after any extraction attempt, and
        // false only when the OBB file is missing. Extraction errors surface as an IOException.
        if (hasUnzipObb(context))
        {
            Log.e("cocos", "already hasUnzipObb");
            return true;
        }

        String obbFilePath = getObbName(context); // /sdcard/Android/obb/dir/main.xx.dir.obb
        Log.e("cocos", "unZipObb: " + obbFilePath);
        if (obbFilePath == null) return false;

        File obbFile = new File(obbFilePath);
        if (!obbFile.exists())
        {
            Log.e("cocos", "obbFile not exists");
            return false;
        }

        File outputFolder = new File(dirDest);
        if (!outputFolder.exists())
        {
            Log.e("cocos", "create dir " + dirDest);
            outputFolder.mkdirs();
        }

        final boolean bVal = unZip(obbFile, outputFolder.getAbsolutePath(), handler);
        if (bVal)
        {
            // The marker is written only when at least one entry was extracted.
            saveUnzipObb(context);
        }
        return true;
    }

    /**
     * 显示一个对话框，让用户去 google play 下载安装游戏
     */
    private static void showDowloadApkDialog(final Activity context)
    {
        // Called from the worker thread, so the dialog is built on the UI thread. No finish
        // message is sent on this path, so the handler never receives FinishTag.
        context.runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                new AlertDialog.Builder(context).setMessage(SDK_Config.getDownloadObbHint())
                        .setPositiveButton(SDK_Config.getDowloadObbSure(), new DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                gotoGooglePlayShop(context);
                            }
                        }).show();
            }
        });

    }

    /**
     * 去Google Play下载该应用
     */
    private static void gotoGooglePlayShop(Activity context)
    {
        try
        {//通过Uri的方式
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            //要去的app商店的包名
            String googlePlay = "com.android.vending";
            intent.setPackage(googlePlay);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void startUnzip(final Activity context, final android.os.Handler handler)
    {
        // Without an OBB, FinishTag is sent immediately on the calling thread.
        if (!SDK_Config.hasGoogleObb(context))
        {
            Log.e("cocos", "hasGoogleObb = false ");
            doFinish(handler);
            return;
        }
        else
        {
            Log.e("cocos", "hasGoogleObb = true ");
        }


        // Extraction runs off the UI thread; only the finish message is posted through
        // runOnUiThread.
        Thread thread = new Thread()
        {
            @Override
            public void run()
            {
                super.run();
                try
                {
                    boolean bHasObbFile = unZipObb(context, getDestDir(context), handler);
                    if (bHasObbFile)
                    {
                        context.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                doFinish(handler);
                            }
                        });
                    }
                    else
                    {
                        showDowloadApkDialog(context);
                    }


                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    Log.e("cocos", "unzip error " + e.toString());
                    // An IOException, including an entry that resolves outside the output folder,
                    // leads to the same download dialog as a missing OBB.
                    showDowloadApkDialog(context);
                }

            }
        };

        thread.start();
    }

    private static void doFinish(Handler handler)
    {
        // Carries no payload; the receiver relies only on the message's what value.
        handler.sendEmptyMessage(FinishTag);
    }

}
