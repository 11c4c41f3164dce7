/*
 * Runs the settings screen: each row and button gets a click listener that dispatches on view id,
 * the installed version name is shown, and a tap on the version row starts an update check. The
 * check's reply comes back through `handler`, which parses JSON into `versionEntity`, compares it
 * with the installed version code and may open `UpdateDialog`. Confirming starts a background
 * download to EKSP.apk in external storage. The result is posted back through `handler`, where the
 * package name and signatures are checked before the system installer is launched.
 */
package com.torleren.eksp.activity.mine;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torleren.eksp.R;
import com.torleren.eksp.activity.BaseActivity;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.entity.Version_Entity;
import com.torleren.eksp.sharelibrary.Share;
import com.torleren.eksp.utils.CommonUtil;
import com.torleren.eksp.utils.HttpClientUtil;
import com.torleren.eksp.utils.LogUtil;
import com.torleren.eksp.utils.ToastHelper;
import com.torleren.eksp.view.UpdateDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ProxySelector;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.json.JSONArray;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity {
    LogUtil logger = LogUtil.getInstance();
    /**
     * Created by `checkVersion` and dismissed at the start of every message `handler` receives; it
     * stays null until the first check.
     */
    private Dialog loadingDialog;
    /**
     * Filled from the first element of the reply's "infos" array. `hasNewVersion`,
     * `showUpdateDialog` and the dialog's confirm callback read it afterwards, so they only run
     * after a successful parse.
     */
    private Version_Entity versionEntity;
    /**
     * Assigned in `onCreate`, and the listeners only read it on click, which happens after
     * `onCreate` returns.
     */
    private Context context;
    private ImageView backButton;
    private TextView titleView;
    private RelativeLayout aboutUsLayout;
    private RelativeLayout versionLayout;
    private TextView versionText;
    private RelativeLayout ndaLayout;
    private RelativeLayout findPasswordLayout;
    private RelativeLayout clearLayout;
    private Button logoutButton;
    private RelativeLayout disclaimerLayout;
    /**
     * Built with the no-argument constructor while the activity is created, so it is bound to the
     * main looper. Both the network replies and the runnables posted by the download thread
     * therefore run on the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Dismissing before the switch means the spinner goes away for every outcome,
            // including error codes and unknown `what` values.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            switch (msg.what) {
                // A `what` of 1 is treated as a reply whose `obj` holds JSON text. A "status" of
                // "0" shows a network error, and any other status reads "infos".
                case 1:
                    try {
                        String strData = msg.obj.toString();
                        JSONObject jsonO = new JSONObject(strData);
                        String status = jsonO.getString("status");
                        if ((status == "0") || (status.equals("0"))) {
                            ToastHelper.getInstance(context).show("网络异常，请重试！");
                            return;
                        } else {
                            JSONArray jsonArr = jsonO.getJSONArray("infos");
                            // If "infos" is missing or empty, this throws, and the catch below
                            // shows the server-error toast instead.
                            JSONObject jsonObj = jsonArr.getJSONObject(0);
                            versionEntity = new Gson().fromJson(jsonObj.toString(), Version_Entity.class);
                            if (hasNewVersion()) {
                                showUpdateDialog();
                            } else {
                                ToastHelper.getInstance(context).show("已经是最新版本");
                            }
                        }
                    } catch (Exception e) {
                        // Any JSON or Gson failure, including a missing "status" key, ends here;
                        // no update dialog is shown.
                        e.printStackTrace();
                        ToastHelper.getInstance(context).show("服务器异常");
                        return;
                    }
                    break;
                // The remaining cases map each `HttpClientUtil` error code to its own toast. A
                // code not listed only dismisses the loading dialog.
                case HttpClientUtil.APP_HTTP_ERRO:
                    ToastHelper.getInstance(context).show("服务器异常");
                    break;
                case HttpClientUtil.APP_HTTP_NET:
                    ToastHelper.getInstance(context).show("网络不稳定,请重试");
                    break;
                case HttpClientUtil.APP_HTTP_TIMEOUT:
                    ToastHelper.getInstance(context).show("访问服务器超时,请重试");
                    break;
                case HttpClientUtil.APP_HTTP_NO_ADDRESS:
                    ToastHelper.getInstance(context).show("域名地址有误");
                    break;
            }

        }
    };
    /**
     * A new one is created for each download. The download thread sets its max and progress, and
     * the main thread cancels it on finish or failure.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.eksp_setting);
        this.initViews();
        this.context = this;
        // `initTitleBar` and `showVersionName` use views looked up in `initViews`, so they must
        // run after it.
        this.initTitleBar();
        showVersionName();
    }

    private void initViews() {
        aboutUsLayout = (RelativeLayout) this.findViewById(R.id.aboutUs);
        versionLayout = (RelativeLayout) this.findViewById(R.id.version);
        versionText = (TextView) this.findViewById(R.id.text_version);
        ndaLayout = (RelativeLayout) this.findViewById(R.id.nda);
        findPasswordLayout = (RelativeLayout) this.findViewById(R.id.findpasswrod);
        clearLayout = (RelativeLayout) this.findViewById(R.id.clear);
        logoutButton = (Button) this.findViewById(R.id.button_loginout);
        disclaimerLayout = (RelativeLayout) findViewById(R.id.disclaimer);
        backButton = (ImageView) this.findViewById(R.id.head_left_btn);
        titleView = (TextView) this.findViewById(R.id.head_text);

        // Every clickable view gets its own listener instance, but they all share one id-based
        // dispatch in `SettingClickListener`.
        backButton.setOnClickListener(new SettingClickListener());
        aboutUsLayout.setOnClickListener(new SettingClickListener());
        versionLayout.setOnClickListener(new SettingClickListener());
        ndaLayout.setOnClickListener(new SettingClickListener());
        findPasswordLayout.setOnClickListener(new SettingClickListener());
        logoutButton.setOnClickListener(new SettingClickListener());
        clearLayout.setOnClickListener(new SettingClickListener());
        disclaimerLayout.setOnClickListener(new SettingClickListener());
    }

    private void initTitleBar() {
        titleView.setText("设置");
        backButton.setImageResource(R.drawable.eksp_go_back);
    }

    /**
     * Shows "v" plus the installed `versionName`. If the lookup fails, the text keeps whatever the
     * layout set.
     */
    private void showVersionName() {
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            /** 字符串值：版本信息 */
            versionText.setText("v" + packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the loading dialog, then sends a POST with the single parameter type=hyw; the reply
     * arrives on `handler`.
     */
    private void checkVersion() {
        loadingDialog = CommonUtil.createLoadingDialog(context, "查找新版本...");
        loadingDialog.show();
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "hyw");
        HttpClientUtil
                .getInstance()
                .asyncRequest(1, "http://app-server.example//app/Version.ashx", params, HttpClientUtil.HttpMethod.POST,
                        handler);

    }

    /**
     * The dialog body is the server-supplied content, and it can be dismissed by touching outside.
     */
    private void showUpdateDialog() {
        final UpdateDialog dialog = new UpdateDialog(context);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setTitle("版本更新");
        dialog.setContent(versionEntity.getContent());
        dialog.show();
        dialog.setListener(new UpdateDialog.UpdateDialogListener() {
            @Override
            public void onConfirm() {
                // The APK is written to the root of external storage, so the download only starts
                // when that storage is mounted.
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    downloadApk(versionEntity.getUrl());
                } else {
                    ToastHelper.getInstance(context).show("SD卡不可用，请插入SD卡");
                }
            }
        });
    }

    /**
     * Compares integer version codes: server 12 against installed 11 gives true, and equal codes
     * give false. If the local lookup fails, the local code is 0, so any positive server version
     * counts as newer.
     */
    private boolean hasNewVersion() {
        if (versionEntity.getVersion() > getLocalVersionCode()) {
            return true;
        }
        return false;
    }

    /**
     * Returns this package's `versionCode`, or 0 when the package manager cannot find it.
     */
    private int getLocalVersionCode() {
        int code = 0;
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            code = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Shows a horizontal progress dialog, then streams the URL to a file on a worker thread. On
     * success it hands off to `onDownloadFinished`, and on a protocol or IO error to
     * `onDownloadFailed`.
     */
    void downloadApk(final String url) {
        //获取progressDialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("正在下载");
        progressDialog.setMessage("请稍候...");
        progressDialog.setProgress(0);
        progressDialog.show();

        new Thread() {
            @Override
            public void run() {
                int finishLen = 0;
                // The route planner takes the JVM's default `ProxySelector`, so the request
                // follows the device's proxy settings.
                HttpClient client = new DefaultHttpClient();
                ((DefaultHttpClient) client).setRoutePlanner(new ProxySelectorRoutePlanner(
                        client.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
                //声明http get 请求
                HttpGet get = new HttpGet(url);
                HttpResponse response;
                InputStream is = null;
                FileOutputStream fileOutputStream = null;
                try {
                    response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    // `getContentLength` returns -1 when the server sends no length, which then
                    // becomes the progress maximum.
                    int length = (int) entity.getContentLength();
                    //设置进度条的最大值
                    progressDialog.setMax(length);
                    is = entity.getContent();
                    if (is != null) {
                        // This is a fixed file name that each download overwrites;
                        // `onDownloadFinished` and `installApk` rebuild the same path.
                        File file = new File(Environment.getExternalStorageDirectory(), "EKSP.apk");
                        //固定保存到本地的aPK包的路径
                        fileOutputStream = new FileOutputStream(file);
                        byte[] buf = new byte[1024];
                        int ch;
                        // Reads up to 1024 bytes at a time and adds each count to the progress.
                        // For a 2500-byte body with full reads, progress goes 1024, 2048, 2500.
                        while ((ch = is.read(buf)) != -1) {
                            fileOutputStream.write(buf, 0, ch);
                            finishLen += ch;
                            progressDialog.setProgress(finishLen);
                        }
                    }
                    fileOutputStream.flush();
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    // Reached only when no exception was thrown above.
                    onDownloadFinished();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    onDownloadFailed();
                } catch (IOException e) {
                    e.printStackTrace();
                    onDownloadFailed();
                } finally {
                    // Runs for both outcomes. Closing a `FileOutputStream` that is already closed
                    // has no effect, and shutting down the connection manager releases the
                    // client's connections.
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    client.getConnectionManager().shutdown();
                }
            }
        }.start();
    }

    /**
     * Posting to `handler` makes the dialog cancel and the toast run on the UI thread.
     */
    private void onDownloadFailed() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressDialog.cancel();
                ToastHelper.getInstance(context).show("网络不稳定,请重试");
            }
        });
    }

    /**
     * On the UI thread, verifies the downloaded file before installing. A file that fails the
     * check is deleted and a verification-failed toast is shown.
     */
    void onDownloadFinished() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                progressDialog.cancel();
                File apk = new File(Environment.getExternalStorageDirectory(), "EKSP.apk");
                if (!isSignedLikeThisApp(context, apk)) {
                    apk.delete();
                    ToastHelper.getInstance(context).show("安装包校验失败");
                    return;
                }
                installApk();
            }
        });
    }

    /**
     * Parses the archive with its signatures and rejects it when parsing fails, it has no
     * signatures, or its package name differs from this app's. Otherwise it compares the archive's
     * signature array with the installed package's. `Arrays.equals` needs the same length and
     * element order.
     */
    public static boolean isSignedLikeThisApp(Context context, File apk) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                || !context.getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * An `ACTION_VIEW` with the package-archive MIME type hands the file Uri to the system
     * installer.
     */
    void installApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "EKSP.apk")), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * Chooses the action by the clicked view's id. The back button and logout finish the activity,
     * and the info rows open their own activities.
     */
    private class SettingClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.head_left_btn) {
                finish();
            } else if (viewId == R.id.aboutUs) {
                Intent intent = new Intent();
                intent.setClass(context, AboutUsActivity.class);
                startActivity(intent);
            } else if (viewId == R.id.version) {
                checkVersion();
            } else if (viewId == R.id.nda) {
                Intent intent = new Intent();
                intent.setClass(context, NDAActivity.class);
                startActivity(intent);
            } else if (viewId == R.id.findpasswrod) {
                Intent intent = new Intent();
                intent.setClass(context, ForgetPWD1Activity.class);
                startActivity(intent);
            } else if (viewId == R.id.button_loginout) {
                // Logout removes the login and user entries only when present, then closes the
                // screen.
                if (Share.getObject(ShareKeys.LOGIN_KEY) != null) {
                    Share.remove(ShareKeys.LOGIN_KEY);
                }
                if (Share.getObject(ShareKeys.USER_KEY) != null) {
                    Share.remove(ShareKeys.USER_KEY);
                }
                finish();
            } else if (viewId == R.id.clear) {
                // The clear row calls `Share.clearData` and leaves the screen open.
                Share.clearData();
            } else if (viewId == R.id.disclaimer) {
                Intent intent = new Intent();
                intent.setClass(context, DisclaimerActivity.class);
                startActivity(intent);
            }
        }
    }
}
