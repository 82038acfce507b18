/*
 * Runs a router firmware update in two phases. workerService carries out both phases on request,
 * and this code watches them by polling the router over HTTPS. checkUpdateInfo opens a progress
 * dialog, and downloadimg asks the service to fetch the image. mdownApkRunnable then polls the
 * router's reported file size until it reaches the size stored in ap_version_db, and at that point
 * DOWN_OVER on mHandler calls upgrade_ap. A success reply to Upgrade_Image, delivered to
 * MyResultReceiver, starts mUpgradeRunnable, which paces a timed bar and waits for the router's
 * upgrade process to end before offering a reboot. The threads and handlers share progress,
 * interceptFlag, mProgress and ap_version_download.
 */
package calretro.kisslink.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import calretro.kisslink.CustomerHttpClient;
import calretro.kisslink.MyAffirmCancelDialog;
import calretro.kisslink.R;
import calretro.kisslink.database.ap_version_db;
import calretro.kisslink.main;
import calretro.kisslink.scan_ap_service;
import calretro.kisslink.workerService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Upgrade_Firmware_Manager {

    private Context mContext;
    private Activity mActivity;
    /**
     * Message codes shared by mHandler and mUpgradeHandler: DOWN_UPDATE redraws mProgress from
     * progress, and DOWN_OVER ends the current phase.
     */
    private static final int DOWN_UPDATE = 1;
    private static final int DOWN_OVER = 2;

    /**
     * Points to whichever progress bar was inflated last, so once showUpgradeDialog runs, later
     * DOWN_UPDATE messages move the upgrade dialog's bar rather than the download dialog's.
     */
    private ProgressBar mProgress;
    private Dialog downloadDialog;
    private Thread downLoadThread; // 下载固件的线程
    /**
     * Percentage written by the worker threads and read by the handlers. DOWN_UPDATE carries no
     * value, so the bar shows whatever progress holds when the message is handled, not when it was
     * sent.
     */
    private int progress;
    /**
     * Overlay view looked up in the activity layout. Every result and error message here is shown
     * by switching it between VISIBLE and GONE and replacing its button listener.
     */
    private MyAffirmCancelDialog myAffirmCancelDialog;

    private Dialog upgradeDialog;
    private Thread upgradeThread;
    private main mainActivity;

    /**
     * Latest firmware name taken from the Get_Version reply. downloadimg uses it only when the
     * database holds no usable version for the connected router.
     */
    private String ap_url;

    String LOG_TAG = "Upgrade_Firmware_Manager";
    private static int upgrade_progress = 0;

    /**
     * mActivity must already have its content view set, because main_mydialog is found in it here.
     * Construction also sends Get_Version to workerService. The reply is posted to handler before
     * ap_url is assigned, so ap_url stays null until that runnable has run. The null Handler given
     * to the receiver means its callback runs on whatever thread delivers the result, not on this
     * looper.
     */
    public Upgrade_Firmware_Manager(Context context, Activity mActivity) {
        this.mContext = context;
        this.mActivity = mActivity;
        // Bound to the constructing thread's looper. The field initializer that sets handler to
        // null runs before this constructor body, so this assignment is the one that stays.
        this.handler = new Handler();
        // Only set when the context is the main activity; the upgrade-finished path checks it for
        // null before refreshing the presentation fragment.
        this.mainActivity = mContext instanceof main ? (main) mContext : null;
        this.myAffirmCancelDialog = (MyAffirmCancelDialog) this.mActivity.findViewById(R.id.main_mydialog);
        MyResultReceiver resultReceiver = new MyResultReceiver(null);
        Intent intent = new Intent(this.mContext, workerService.class);
        intent.putExtra("receiver", resultReceiver);
        intent.setAction("Get_Version");
        this.mContext.startService(intent);
    }

    /**
     * Entry point for the whole flow: it shows the download dialog, which then starts the download
     * request and the polling thread.
     */
    public void checkUpdateInfo() {
        showDownloadDialog();
    }

    /**
     * 显示软件下载对话框进度
     */
    private void showDownloadDialog() {
        // 构造软件下载对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mActivity.getResources().getString(R.string.activity_admin_gujianxiazaizhongdiandiandian));

        builder.setMessage(mActivity.getResources().getString(R.string.activity_admin_qingbaochiluyouqizaixian));
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = inflater.inflate(R.layout.progress, null);
        mProgress = (ProgressBar) v.findViewById(R.id.progress);
        builder.setView(v);
        // 取消更新
        builder.setNegativeButton(mActivity.getResources().getString(R.string.fragment_routesetting_quxiao), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Cancel only raises interceptFlag; the polling loop in mdownApkRunnable notices
                // it within one 200 ms round, leaves, and then asks the service to stop its
                // download.
                interceptFlag = true;
            }
        });
        downloadDialog = builder.create();
        // The dialog is shown before downloadimg runs because downloadimg may dismiss it on bad
        // parameters and later attaches its cancel listener to it.
        downloadDialog.show();
        downloadDialog.setCanceledOnTouchOutside(false);
        downloadimg();
    }

    /**
     * 显示软件更新专用对话框进度
     */
    private void showUpgradeDialog() {
        // Wrapped in a runnable and posted to handler because showUpgradeDialog is called from
        // MyResultReceiver, whose callback may arrive off the UI thread.
        Runnable runnableUi = new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext);
                builder1.setTitle(mActivity.getResources().getString(R.string.activity_admin_gujianshengjizhongdiandiandian));
                builder1.setMessage(mActivity.getResources().getString(R.string.activity_admin_qingbaochiluyouqibuduandian));
                // 给升级对话框增加进度条
                final LayoutInflater inflater1 = LayoutInflater.from(mContext);
                View v1 = inflater1.inflate(R.layout.progress, null);
                // Reassigning mProgress here is what lets DOWN_UPDATE messages from
                // mUpgradeRunnable drive this dialog's bar.
                mProgress = (ProgressBar) v1.findViewById(R.id.progress);
                builder1.setView(v1);
                upgradeDialog = builder1.create();
                upgradeDialog.show();
                upgradeDialog.setCanceledOnTouchOutside(false);
                upgradeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // 点击返回键或者点击对话框其他区域
                        // 需要停止线程
                        Intent intent_stop = new Intent(mContext, workerService.class);
                        intent_stop.setAction("Stop_Download_Image");
                        mContext.startService(intent_stop);
                        // Cancelling with the back key sends Stop_Download_Image to the service
                        // and interrupts upgradeThread, which ends a sleep in progress early.
                        if(upgradeThread != null) {
                            upgradeThread.interrupt();
                        }
                    }
                });
            }
        };
        handler.post(runnableUi);
    }

    /**
     * Download-phase handler, created while this object's fields are initialized, so it uses the
     * constructing thread's looper. DOWN_OVER moves on to the router upgrade through upgrade_ap.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_UPDATE:
                    mProgress.setProgress(progress);
                    break;
                case DOWN_OVER:
                    upgrade_ap();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Upgrade-phase handler fed by mUpgradeRunnable. DOWN_OVER tells the service to stop its
     * download work, refreshes the main screen when one is known, and asks whether to reboot.
     * Confirming sends Setup_Factory with fac_flag reboot, and that reply lands in
     * MyResultReceiver.
     */
    private Handler mUpgradeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_UPDATE:
                    mProgress.setProgress(progress);
                    break;
                case DOWN_OVER:
                    Intent intent_stop = new Intent(mContext, workerService.class);
                    intent_stop.setAction("Stop_Download_Image");
                    mContext.startService(intent_stop);
                    Runnable runnableUi = new Runnable() {
                        @Override
                        public void run() {
                            if (mainActivity != null) mainActivity.getFragment_presentation().Get_Info();
                            myAffirmCancelDialog.setVisibility(View.VISIBLE);
                            myAffirmCancelDialog.setMessage(mActivity.getResources().getString(R.string.activity_admin_shengjichenggongdouhaoshifochongqiluyouqiwenhao));
                            myAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                                @Override
                                public void setOnPositiveClick() {
                                    myAffirmCancelDialog.setVisibility(View.GONE);
                                    MyResultReceiver resultReceiver = new MyResultReceiver(null);
                                    String MY_ACTION = "Setup_Factory";
                                    Intent intent = new Intent(mContext, workerService.class);
                                    // 首先是请求的动作
                                    intent.setAction(MY_ACTION);
                                    // 之后是请求的参数
                                    intent.putExtra("fac_flag", "reboot");
                                    intent.putExtra("receiver", resultReceiver);
                                    mContext.startService(intent);
                                }

                                @Override
                                public void setOnNegativeClick() {
                                    myAffirmCancelDialog.setVisibility(View.GONE);
                                }
                            });
                        }
                    };
                    handler.post(runnableUi);
                    break;
                default:
                    break;
            }
        }
    };


    private Handler handler = null;
    /**
     * Shared stop signal. The cancel button, the download dialog's cancel listener and the 30 s
     * download timeout set it. MyResultReceiver clears it before the upgrade phase so that an
     * earlier cancel does not end the new loop at once.
     */
    private boolean interceptFlag = false;

    /**
     * 升级进度的线程
     */
    private Runnable mUpgradeRunnable = new Runnable() {
        @Override
        public void run() {
            String kisslink_router_ip = workerService.get_router_ip(mContext);
            if (kisslink_router_ip == null) {
                return;
            }
            progress = 0;

            do {
                // 更新进度
                try {
                    Thread.sleep(1400);
                } catch (Exception e) {

                }
                if (progress < 99) {
                    progress++;
                    mUpgradeHandler.sendEmptyMessage(DOWN_UPDATE);
                } else if (progress == 99) {
                    // 路由器上的升级进程结束后才到100
                    if (!is_upimg_process_exist()) {
                        progress++;
                    }
                } else {
                    mUpgradeHandler.sendEmptyMessage(DOWN_OVER);
                    if (upgradeDialog != null) {
                        upgradeDialog.dismiss();
                    }
                    return;
                }
                // Checked after every round, so a cancel stops this loop within about 1.4 s.
                if (interceptFlag) {
                    return;
                }
            } while (true);
        }
    };

    /**
     * Download watcher run on downLoadThread. After a 3 s start delay it needs both the connected
     * BSSID and the router address, and shows the version failure message otherwise. The expected
     * length comes from ap_version_db, keyed by the converted BSSID, and the current size comes
     * from get_version_size.
     */
    private Runnable mdownApkRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(3000);
            } catch (Exception e) {
            }
            ap_version_db version_db = new ap_version_db(mContext);
            String mac = main.connected_ap_bssid;
            String kisslink_router_ip = workerService.get_router_ip(mContext);
            if (mac == null || kisslink_router_ip == null) {
                if (downloadDialog != null) {
                    downloadDialog.dismiss();
                }
                Runnable runnableUi = new Runnable() {
                    @Override
                    public void run() {
                        myAffirmCancelDialog.setVisibility(View.VISIBLE);
                        myAffirmCancelDialog.setNegativeBtnGONE();
                        myAffirmCancelDialog.setMessage(mActivity.getResources().getString(R.string.activity_admin_huoqubanbenxinxishibai));
                        myAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                            @Override
                            public void setOnPositiveClick() {
                                myAffirmCancelDialog.setVisibility(View.GONE);
                            }

                            @Override
                            public void setOnNegativeClick() {
                                myAffirmCancelDialog.setVisibility(View.GONE);
                            }
                        });
                    }
                };
                handler.post(runnableUi);
                return;
            }
            mac = scan_ap_service.bssid_convert(mac);
            int length = version_db.lookup_ap_version_size(mac);
            String version_name = ap_version_download;
            // 获取之前下载数据的大小
            int be_size = get_version_size(kisslink_router_ip, version_name);

            // When the router already reports the full size at start, the thread waits another 3
            // s. The loop then ends on its first round through now_size >= length, unless the
            // reported size has changed.
            if (be_size == length) {
                try {
                    Thread.sleep(3000);
                } catch (Exception e) {
                }
            }

            // need_check_size keeps the 30 s no-data timeout armed only until the first non-zero
            // size is seen. After that, a zero size is no longer checked against wget_expire.
            boolean need_check_size = true;
            long wget_expire = System.currentTimeMillis() + 1000 * 30;
            do {
                // 下载
                try {
                    Thread.sleep(200);
                } catch (Exception e) {
                }
                int now_size = get_version_size(kisslink_router_ip, version_name);

                /**
                 * 如果下载的数据大小一直为0，说明关闭了网络，那么就需要提示用户。
                 * 即30秒内检查不到数据，及停止下载
                 **/
                if (now_size == 0 && need_check_size) {
                    // On timeout it shows the busy-network message, dismisses the download dialog
                    // and sets interceptFlag, so the stop request after the loop is sent.
                    if (System.currentTimeMillis() > wget_expire) {
                        Runnable runnableUi = new Runnable() {
                            @Override
                            public void run() {
                                myAffirmCancelDialog.setVisibility(View.VISIBLE);
                                myAffirmCancelDialog.setNegativeBtnGONE();
                                myAffirmCancelDialog.setMessage(mActivity.getResources().getString(R.string.activity_admin_xianzaishengjigujiandeyonghuguoduodouhaowangluofanmangdouhaoqingshaohouzaishitanhao));
                                myAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                                    @Override
                                    public void setOnPositiveClick() {
                                        myAffirmCancelDialog.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void setOnNegativeClick() {
                                        myAffirmCancelDialog.setVisibility(View.GONE);
                                    }
                                });
                                if (downloadDialog != null) {
                                    downloadDialog.dismiss();
                                }
                            }
                        };
                        handler.post(runnableUi);
                        interceptFlag = true;
                        break;
                    }
                } else {
                    need_check_size = false;
                }

                // The float cast keeps the division from truncating to 0. For example, length
                // 4000000 and now_size 1000000 give (1000000/4000000)*100 = 25.0, which is cast to
                // 25.
                progress = (int) (((float) now_size / length) * 100);
                mHandler.sendEmptyMessage(DOWN_UPDATE);
                // 如果下载完所有的数据
                if (now_size >= length) {
                    // 下载完毕后，就直接安装
                    mHandler.sendEmptyMessage(DOWN_OVER);
                    // Reaching the expected length is the only normal way out of the loop.
                    // DOWN_OVER then starts upgrade_ap on mHandler's thread, while this thread
                    // dismisses the dialog and ends.
                    if (downloadDialog != null) {
                        downloadDialog.dismiss();
                    }
                    break;
                }
            } while (!interceptFlag);
            // 中断下载，怎么样停止wget?是关键
            if (interceptFlag) {
                // Reached only after a cancel or the timeout; a normal finish leaves interceptFlag
                // false and skips this stop request.
                Intent intent_stop = new Intent(mContext, workerService.class);
                intent_stop.setAction("Stop_Download_Image");
                mContext.startService(intent_stop);
            }
        }
    };

    /**
     * Receives workerService replies for requests sent with this receiver. The opt extra names the
     * request and selects the case through Command. Code 200 is success and 100 a reported
     * failure; any other code shows a separate message for Upgrade_Image and Setup_Factory.
     */
    class MyResultReceiver extends ResultReceiver {
        public MyResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, final Bundle resultData) {
            // opt carries the action name, so it must match a Command constant exactly, including
            // case, to reach a named branch.
            final String opt = resultData.getString("opt");
            if (resultCode == 200) {
                switch (Command.fromString(opt)) {
                    case Get_Version:
                        Runnable versionRun = new Runnable() {
                            @Override
                            public void run() {
                                String version_all = resultData.getString("version");
                                try {
                                    // version holds a JSON object string. A parse error or a
                                    // missing ap_version_latest key leaves ap_url unchanged, and
                                    // only the stack trace is printed.
                                    JSONObject obj = new JSONObject(version_all);
                                    ap_url = obj.getString("ap_version_latest");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        handler.post(versionRun);
                        break;
                    case Upgrade_Image:
                        // Reset before the thread starts, so the bar counts up from 0 and a flag
                        // left set by the download phase does not stop the upgrade loop.
                        progress = 0;
                        interceptFlag = false;
                        showUpgradeDialog();
                        // A new thread is created for each successful Upgrade_Image reply, and
                        // upgradeThread keeps the latest one so the dialog's cancel listener can
                        // interrupt it.
                        upgradeThread = new Thread(mUpgradeRunnable);
                        upgradeThread.start();
                        break;
                    case Setup_Factory:
                        if (myDialog != null) {
                            myDialog.dismiss();
                        }
                        Runnable runnableUi = new Runnable() {
                            @Override
                            public void run() {
                                myAffirmCancelDialog.setVisibility(View.VISIBLE);
                                myAffirmCancelDialog.setMessage(mActivity.getResources().getString(R.string.activity_main_zhixinghcneggongqingdengdaikehujichongqi));
                                myAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                                    @Override
                                    public void setOnPositiveClick() {
                                        myAffirmCancelDialog.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void setOnNegativeClick() {
                                        myAffirmCancelDialog.setVisibility(View.GONE);
                                    }
                                });
                            }
                        };
                        handler.post(runnableUi);
                        break;
                    default:
                        break;
                }
            } else if (resultCode == 100) {
                // 注意错误处理
                switch (Command.fromString(opt)) {
                    case Upgrade_Image:
                        Runnable runnableUi = new Runnable() {
                            @Override
                            public void run() {
                                myAffirmCancelDialog.setVisibility(View.VISIBLE);
                                // Code 100 on Upgrade_Image leaves the upgrade thread unstarted
                                // and only shows the network failure message.
                                myAffirmCancelDialog.setMessage(mActivity.getResources().getString(R.string.activity_main_shengjishibaidouhaoqingjianchawangluo));
                                myAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                                    @Override
                                    public void setOnPositiveClick() {
                                        myAffirmCancelDialog.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void setOnNegativeClick() {
                                        myAffirmCancelDialog.setVisibility(View.GONE);
                                    }
                                });
                            }
                        };
                        handler.post(runnableUi);
                        break;
                    case Setup_Factory:
                        if (myDialog != null) {
                            myDialog.dismiss();
                        }
                        break;
                    default:
                        break;
                }
            } else {
                // 注意错误处理
                switch (Command.fromString(opt)) {
                    case Upgrade_Image:
                    case Setup_Factory:
                        if (myDialog != null) {
                            myDialog.dismiss();
                        }
                        Runnable runnableUi = new Runnable() {
                            @Override
                            public void run() {
                                myAffirmCancelDialog.setVisibility(View.VISIBLE);
                                myAffirmCancelDialog.setMessage(mActivity.getResources().getString(R.string.fragment_routesetting_ninbushiluyouqideguanliyuanwufajinxingchaozuo));
                                myAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                                    @Override
                                    public void setOnPositiveClick() {
                                        myAffirmCancelDialog.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void setOnNegativeClick() {
                                        myAffirmCancelDialog.setVisibility(View.GONE);
                                    }
                                });
                            }
                        };
                        handler.post(runnableUi);
                        break;
                    default:
                        break;
                }

            }
        }
    }

    private enum Command {
        Upgrade_Image,
        Setup_Factory,
        Get_Version;

        /**
         * Maps an action string to a constant with valueOf. A null or unknown string is caught and
         * yields null instead of an exception.
         */
        public static Command fromString(String Str) {
            Command command = null;
            try {
                command = Command.valueOf(Str);
            } catch (Exception e) {

            }
            return command;
        }
    }

    private String ap_version_download = null;

    /**
     * Chooses the image name, asks workerService to download it from the API server on port 31082,
     * then starts mdownApkRunnable to watch progress. It runs on the caller's thread right after
     * the download dialog is shown.
     */
    private void downloadimg() {

        ap_version_db version_db = new ap_version_db(mContext);
        String mac = main.connected_ap_bssid;
        String api_server = mContext.getResources().getText(R.string.server_domain).toString();
        // 参数有问题，下载没有意义
        if (mac == null || api_server == null) {
            if (downloadDialog != null) {
                downloadDialog.dismiss();
            }
            // On bad parameters it shows the version failure message directly, because this method
            // runs on the caller's thread and needs no posting.
            myAffirmCancelDialog.setVisibility(View.VISIBLE);
            myAffirmCancelDialog.setNegativeBtnGONE();
            myAffirmCancelDialog.setMessage(mActivity.getResources().getString(R.string.activity_admin_huoqubanbenxinxishibai));
            myAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                @Override
                public void setOnPositiveClick() {
                    myAffirmCancelDialog.setVisibility(View.GONE);
                }

                @Override
                public void setOnNegativeClick() {
                    myAffirmCancelDialog.setVisibility(View.GONE);
                }
            });
            return;
        }
        mac = scan_ap_service.bssid_convert(mac);
        String version_name = version_db.lookup_ap_version(mac);
        // 防止数据丢失情况下的意外。
        if (version_name == null || version_name.equals("null")) {
            ap_version_download = ap_url;
        } else {
            ap_version_download = version_name;
        }

        String image_url = "http://" + api_server + ":31082/" + ap_version_download;
        Intent intent = new Intent(mContext, workerService.class);
        // 首先是请求的参数
        intent.putExtra("url", image_url);
        intent.putExtra("file", ap_version_download);
        // 之后是请求的动作
        intent.setAction("Download_Image");
        mContext.startService(intent);
        downLoadThread = new Thread(mdownApkRunnable);
        downLoadThread.start();

        downloadDialog.setCanceledOnTouchOutside(false);
        // Attached after the thread has started; cancelling only raises interceptFlag for the
        // polling loop to see.
        downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                interceptFlag = true;
            }
        });
    }

    /**
     * Asks the router over HTTPS for its upgrade file list and returns the size of the entry whose
     * name matches version_name. The name is the sixth '/'-separated piece of filename: for
     * /a/b/c/d/e the split gives an empty first piece, so index 5 is e. A failed request, a null
     * reply, a JSON error, a shorter path or no match all end in 0, which the caller reads as no
     * data yet.
     */
    int get_version_size(String kisslink_router_ip, String version_name) {
        String url = "https://" + kisslink_router_ip + "/app.cgi?id=" + main.phone_id + "&opttype=upimg&opt=all&uuid=" + main.phone_uuid;
        String response = null;
        try {
            response = CustomerHttpClient.get(url);
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (response != null) {
            try {
                JSONObject data_js = new JSONObject(response);
                JSONArray jsonArray = new JSONArray(data_js.getString("data"));
                for (int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject temp_obj = jsonArray.getJSONObject(i);
                    String file_name = temp_obj.getString("filename").split("\\/")[5];
                    int i1 = temp_obj.getInt("size");
                    if (file_name.trim().equals(version_name)) {
                        return i1;
                    }
                }
            } catch (Exception e) {
            }
        }
        return 0;
    }

    private Dialog myDialog;

    // 这里开始升级
    void upgrade_ap() {
        // Sends Upgrade_Image for the downloaded file. The reply's code then decides in
        // MyResultReceiver whether the timed upgrade thread starts.
        MyResultReceiver resultReceiver = new MyResultReceiver(null);
        Intent intent = new Intent(mContext, workerService.class);
        // 首先是请求的动作
        intent.setAction("Upgrade_Image");
        intent.putExtra("file", ap_version_download);
        // 之后是请求的参数
        intent.putExtra("receiver", resultReceiver);
        mContext.startService(intent);
    }

    /**
     * Asks the router whether its upgrade process is still listed. An exception from the request,
     * a null reply, or JSON whose text contains app_update all count as still running. Only a
     * reply that is not valid JSON, or valid JSON without that text, counts as finished and lets
     * mUpgradeRunnable reach 100.
     */
    boolean is_upimg_process_exist() {
        String kisslink_router_ip = workerService.get_router_ip(mContext);
        String url = "https://" + kisslink_router_ip + "/app.cgi?id=" + main.phone_id + "&opttype=upimg&opt=upimg&uuid=" + main.phone_uuid;
        String response = null;
        try {
            response = CustomerHttpClient.get(url);
        } catch (RuntimeException e) {
            return true;
        } catch (Exception e) {
            return true;
        }
        if (response != null) {
            try {
                JSONObject data_js = new JSONObject(response);
                if (data_js.toString().contains("app_update")) {
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
        } else {
            // No answer does not end the upgrade: the router may be busy flashing or briefly out of reach.
            return true;
        }

        return false;
    }

}
