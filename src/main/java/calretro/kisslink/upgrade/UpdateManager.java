package calretro.kisslink.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import calretro.kisslink.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * App update: asks the user, downloads the APK from apk_url and opens the installer.
 */
public class UpdateManager {

    private Context mContext;
    private Activity mActivity;
    private static final int DOWN_UPDATE = 1;
    private static final int DOWN_OVER = 2;
    private static final int DOWN_FAIL = 3;

    private String apk_url;
    private File apkFile;
    private ProgressBar mProgress;
    private Dialog downloadDialog;
    private Thread downLoadThread; // 下载APK的线程
    private int progress;
    private boolean interceptFlag = false;

    public UpdateManager(Context context, Activity mActivity) {
        this.mContext = context;
        this.mActivity = mActivity;
    }

    public void update_apk_url(String url) {
        this.apk_url = url;
    }

    /**
     * 提示有新版本
     */
    public void checkUpdateInfo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mActivity.getResources().getString(R.string.activity_admin_ruanjianbanbengengxin));
        builder.setMessage(mActivity.getResources().getString(R.string.activity_admin_jianchedaoAPPyouxinbanbendouhaoshifoxuyaogengxinwenhao));
        builder.setPositiveButton(mActivity.getResources().getString(R.string.activity_main_shengji), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showDownloadDialog();
            }
        });
        builder.setNegativeButton(mActivity.getResources().getString(R.string.fragment_routesetting_quxiao), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 显示软件下载对话框进度
     */
    private void showDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mActivity.getResources().getString(R.string.activity_admin_ruanjianbanbengengxin));
        View v = LayoutInflater.from(mContext).inflate(R.layout.progress, null);
        mProgress = (ProgressBar) v.findViewById(R.id.progress);
        builder.setView(v);
        // 取消更新
        builder.setNegativeButton(mActivity.getResources().getString(R.string.fragment_routesetting_quxiao), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                interceptFlag = true;
            }
        });
        downloadDialog = builder.create();
        downloadDialog.show();
        downloadDialog.setCanceledOnTouchOutside(false);
        interceptFlag = false;
        downLoadThread = new Thread(mdownApkRunnable);
        downLoadThread.start();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_UPDATE:
                    mProgress.setProgress(progress);
                    break;
                case DOWN_OVER:
                    downloadDialog.dismiss();
                    installApk();
                    break;
                case DOWN_FAIL:
                    downloadDialog.dismiss();
                    Toast.makeText(mContext, mActivity.getResources().getString(R.string.activity_main_shengjishibaidouhaoqingjianchawangluo), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    private Runnable mdownApkRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(apk_url).openConnection();
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(10000);
                int length = conn.getContentLength();
                InputStream is = conn.getInputStream();
                File dir = mContext.getExternalFilesDir(null);
                if (dir == null) {
                    dir = mContext.getFilesDir();
                }
                apkFile = new File(dir, apk_url.substring(apk_url.lastIndexOf('/') + 1));
                FileOutputStream fos = new FileOutputStream(apkFile);
                int count = 0;
                byte[] buf = new byte[4096];
                int numread;
                while (!interceptFlag && (numread = is.read(buf)) > 0) {
                    fos.write(buf, 0, numread);
                    count += numread;
                    if (length > 0) {
                        progress = (int) (((float) count / length) * 100);
                        mHandler.sendEmptyMessage(DOWN_UPDATE);
                    }
                }
                fos.close();
                is.close();
                conn.disconnect();
                if (!interceptFlag) {
                    // 下载完毕后，就直接安装
                    mHandler.sendEmptyMessage(DOWN_OVER);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(DOWN_FAIL);
            }
        }
    };

    /**
     * 安装APK
     */
    private void installApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
