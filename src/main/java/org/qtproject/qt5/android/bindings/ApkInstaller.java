/*
 * Downloads an APK through the system DownloadManager and, once that download succeeds, opens the
 * package installer on it. The constructor registers a receiver for download-complete broadcasts.
 * downloadApk records the target name and the enqueued id in fields that the receiver later reads
 * to match the broadcast and find the file. Only the most recently enqueued download is tracked,
 * and installApk can also be called directly for a file already in the app's external Downloads
 * directory.
 */
package org.qtproject.qt5.android.bindings;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.io.File;

public class ApkInstaller {
    private Context context;
    private DownloadManager downloadManager;
    /**
     * Id of the last enqueued download; it is -1 until downloadApk runs.
     */
    private long downloadId;
    private BroadcastReceiver downloadReceiver;
    private String mApkName;
    private String mApkSaveDir;

    public ApkInstaller(Context context) {
        downloadId=-1;
        this.context = context;
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // Broadcasts for other downloads fail this check and are ignored, including an
                // earlier download whose id a later downloadApk call replaced.
                if (id == downloadId) {
                    // The broadcast also comes for failed and cancelled downloads; only a successful
                    // one is installed.
                    Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id));
                    // moveToFirst is false when the download record no longer exists, which counts
                    // as not successful.
                    boolean successful = cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
                    cursor.close();
                    if (successful) {
                        // 下载已完成，开始安装
                        System.out.println("downloadApk finished ,start install");
                        installApk(mApkSaveDir, mApkName);
                    }
                }
            }
        };

        // 注册广播接收器以接收下载完成事件
        context.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    public void downloadApk(String downloadUrl, String apkSaveDir, String apkName) {
        System.out.println("downloadApk:" + downloadUrl + "," + apkName);
        mApkName=apkName;
        mApkSaveDir=apkSaveDir;
        Uri uri = Uri.parse(downloadUrl);
        System.out.println("downloadApk00");
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // Saved under the app's external files Downloads directory, the same place installApk
        // looks for apkName.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, apkName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        System.out.println("downloadApk11");
        downloadId = downloadManager.enqueue(request);
        System.out.println("downloadApk22");
    }

    public void installApk(String apkPath, String apkName) {
        System.out.println("installApk 00 " + apkName);
        File apkFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), apkName);
        System.out.println("installApk 11 ");
        // The authority must match a FileProvider declared under the package name plus
        // ".fileprovider", or the content URI cannot be built.
        Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider",apkFile);
        System.out.println("installApk 22 ");
        Intent installIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        installIntent.setData(apkUri);
        // Lets the installer read the content URI; setFlags replaces any flags set before.
        installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // 启动安装应用程序的Activity
        context.startActivity(installIntent);
        System.out.println("installApk 33 ");
    }
}
