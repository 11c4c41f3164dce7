/*
 * Shows a shopping web page in a WebView with a header title, a back button, a load progress bar
 * and an offline hint layout. When the page asks for a file, ShoppingWebChromeClient keeps the
 * page's callback in the static fileChooserCallback and opens a dialog. The chosen route, either
 * the camera activity or the system image chooser, comes back through onActivityResult, which
 * hands the page a Uri array (possibly empty) and clears the callback so a later upload can start.
 * A connectivity receiver, registered in onCreate and unregistered in onDestroy, runs a ping on a
 * worker thread and posts the result to the main-thread handler. That result shows or hides the
 * hint and rebuilds the WebView when the network returns after a recorded loss.
 */
package com.torleren.eksp.activity.discount;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.activity.BaseActivity;
import com.torleren.eksp.activity.mine.UseCameraActivity;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.entity.UserInfo;
import com.torleren.eksp.sharelibrary.Share;
import com.torleren.eksp.utils.LogUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ShoppingActivity extends BaseActivity
{

    /**
     * 定义请求码
     */

    public final int requestCodeGallerySave = 12;
    /**
     * Request codes that onActivityResult uses to pick its branch; the camera and chooser codes
     * are the ones started by openCamera and openGallery.
     */
    public final int requestCodeCrop = 13;
    public final int requestCodeCamera = 14;
    public final int requestCodeChooser = 15;
    LogUtil logger = LogUtil.getInstance();
    /**
     * Static path of the photo file that openCamera prepares; the gallery-save branch of
     * onActivityResult inserts the file at this path into the media store.
     */
    public static String imagePath;

    /**
     * 应用程序上下文
     */
    private Context context;

    /**
     * 当前标题
     */
    private String currentTitle = "";

    /**
     * 相机保存文件
     */
    public File imageFile = null;

    /**
     * 网页链接
     */
    private WebView webView;
    private TextView titleView;
    private ImageView backButton;
    private ProgressBar progressBar;

    Handler handler = new Handler();

    /***
     * 覆盖html中的上传文件的点击事件,
     */
    private static ValueCallback<Uri[]> fileChooserCallback;
    /**
     * Single-Uri page callback read by the gallery-save and crop branches of onActivityResult,
     * each of which sets it back to null after delivering a value.
     */
    private ValueCallback<Uri> uploadCallback;
    private Uri imageUri;
    private String insertedImageUrl;
    public static String photoDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Photo_Vin" + File.separator;
    private static Boolean flag = false;

    private RelativeLayout hintLayout;

    private ConnectivityManager connectivityManager;
    private NetworkInfo networkInfo;
    /**
     * Starts as null, so only Boolean.FALSE, recorded when a ping fails, makes the next successful
     * check reload the page; the first successful check after registration just sets it to true.
     */
    private Boolean isNetworkAvailable;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eksp_shoppingweb);
        // Views are looked up before anything below touches hintLayout, backButton or the WebView.
        initViews();
        context = this;

        //隐藏网络数据提示布局
        hintLayout.setVisibility(View.GONE);
        //初始化WebView
        initWebView();

        backButton.setImageResource(R.drawable.eksp_go_back);

        //开始侦听网络状态改变广播事件
        IntentFilter networkFilter = new IntentFilter();
        networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registration is paired with unregisterReceiver in onDestroy; each connectivity change
        // starts a ping thread in networkReceiver.
        registerReceiver(networkReceiver, networkFilter);
    }

    /***
     * 初始化各种View
     */
    private void initViews()
    {
        webView = (WebView) findViewById(R.id.pw_zcys);
        hintLayout = (RelativeLayout) findViewById(R.id.info_hint);

        titleView = (TextView) findViewById(R.id.head_text);
        backButton = (ImageView) findViewById(R.id.head_left_btn);
        progressBar = (ProgressBar) findViewById(R.id.myProgressBar);
        backButton.setOnClickListener(new BackClickListener());
    }

    /**
     * 加载网络数据
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView()
    {
        UserInfo uInfo = (UserInfo) Share.getObject(ShareKeys.userInfo);
        final WebSettings settings = webView.getSettings();
        // Below KitKat, images are not loaded during the first load; onPageFinished switches
        // automatic loading on once the page text is done, so images follow the text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            webView.getSettings().setLoadsImagesAutomatically(true);
        }
        else
        {
            webView.getSettings().setLoadsImagesAutomatically(false);
        }
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            // Scripts on pages loaded from file URLs may not read other file URLs or other
            // origins, even though plain file access is enabled below.
            settings.setAllowUniversalAccessFromFileURLs(false);
            settings.setAllowFileAccessFromFileURLs(false);
        }
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(false);

        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDatabaseEnabled(true);

        // The geolocation database lives in an app-private directory named database.
        final String dir = this.getApplication().getDir("database", Context.MODE_PRIVATE).getPath();
        settings.setGeolocationEnabled(true);
        settings.setGeolocationDatabasePath(dir);

        webView.loadUrl("http://mall.example/shop/index_39.aspx");

        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url)
            {
                // Every link is loaded in this same WebView, and returning true stops the system
                // from opening another app for it.
                webView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                logger.log("结束加载");
                titleView.setText(view.getTitle());
                // Clears any image-network block and turns on automatic image loading if it was
                // off, which is what releases images deferred on older versions.
                settings.setBlockNetworkImage(false);
                if (!settings.getLoadsImagesAutomatically())
                {
                    settings.setLoadsImagesAutomatically(true);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Replaces the failing page with an empty HTML document, so the WebView's own
                // error text is not shown; the offline state is shown through hintLayout by the
                // receiver.
                webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                logger.log("开始加载");
            }
        });

        //设置WebChromeClient对象
        webView.setWebChromeClient(new ShoppingWebChromeClient());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Returns true only when the back press was used to step back in WebView history. After
        // finish(), or for any other key, it returns false.
        if ((keyCode == KeyEvent.KEYCODE_BACK))
        {
            // These four titles mark the shop's top-level pages; currentTitle is set by
            // onReceivedTitle, so on any of them back closes the activity instead of walking
            // history.
            if ("易药宝".equals(currentTitle) || "全部分类".equals(currentTitle) || "购物车".equals(currentTitle) || "会员中心".equals(currentTitle))
            {
                this.finish();
            }
            else
            {
                if (webView.canGoBack())
                {
                    webView.goBack();
                    return true;
                } else
                    this.finish();
            }
        }
        return false;
    }

    /***
     * 顶端返回
     */
    private class BackClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View view)
        {
            if (view.getId() == R.id.head_left_btn)
            {
                String title = titleView.getText().toString();
                // Uses the same four-title rule as onKeyDown, so the header button and the
                // hardware back key behave alike.
                if ("易药宝".equals(currentTitle) || "全部分类".equals(currentTitle) || "购物车".equals(currentTitle) || "会员中心".equals(currentTitle))
                {
                    finish();
                }
                else
                {
                    if (webView.canGoBack())
                    {
                        webView.goBack();
                    } else
                        finish();
                }
            }
        }
    }

    protected class ShoppingWebChromeClient extends WebChromeClient
    {
        @Override
        public void onReceivedTitle(WebView view, String title)
        {
            // Storing the title here is what lets the back handlers tell top-level pages from
            // inner ones.
            currentTitle = title;
            titleView.setText(title);
            super.onReceivedTitle(view, title);
        }


        @Override
        // For Android version >= 5.0
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams)
        {

            // An older request still waiting is answered with null before it is replaced, so the
            // page is not left with a callback that never returns.
            if (fileChooserCallback != null)
            {
                fileChooserCallback.onReceiveValue(null);
            }
            fileChooserCallback = filePathCallback;
            showImageChooser();

            // Returning true means this activity must call fileChooserCallback itself, which every
            // branch of the dialog and of onActivityResult does.
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, final int newProgress)
        {
            super.onProgressChanged(view, newProgress);
            // The Handler was created when the activity was built on the main thread, so the
            // progress bar is updated on that thread.
            handler.post(new Runnable()
            {

                @Override
                public void run()
                {
                    if (progressBar.getVisibility() == View.GONE)
                    {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                    progressBar.postInvalidate();
                    // The bar is made visible for any progress below 100 and hidden at exactly
                    // 100; a new load shows it again on its first progress event.
                    if (newProgress == 100)
                    {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
        }

    }

    //选择图片
    public void showImageChooser()
    {
        final String[] itemArrayStr = new String[]{"拍照", "从手机中选择"};
        // Item 0 starts the camera and item 1 the gallery. Because the dialog is not cancelable,
        // it can only be closed through an item or the negative button.
        new AlertDialog.Builder(ShoppingActivity.this).setTitle("获取图片方式")
                .setItems(itemArrayStr, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switch (which) {
                            case 0:
                                openCamera();
                                break;
                            case 1:
                                openGallery();
                                break;
                            default:
                                fileChooserCallback.onReceiveValue(new Uri[]{});
                                fileChooserCallback = null;
                                break;
                        }
                    }
                }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Choosing "返回" answers the page with an empty array, which ends its pending
                // request without a file.
                fileChooserCallback.onReceiveValue(new Uri[]{});
                fileChooserCallback = null;
            }
        }).setCancelable(false).show();
    }

    //调用相机
    @SuppressLint("NewApi")
    private void openCamera() {
        // The 15-character timestamp plus ".jpg" gives each photo a per-second file name.
        String strTimeStampe = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageName = strTimeStampe + ".jpg";
        final File dir = new File(photoDir);
        if (!dir.exists()) {
            // mkdir creates only the last directory level of photoDir.
            dir.mkdir();
        }
        imagePath = photoDir + File.separator + imageName;
        imageFile = new File(imagePath);
        if (imageFile == null) {
            try {
                imageFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Intent intent;
        // The runtime permission check runs only when the SDK level is exactly 23; every other
        // level opens the camera activity directly.
        if (Integer.valueOf(Build.VERSION.SDK).intValue() == Build.VERSION_CODES.M) {
            int flag = checkSelfPermission(Manifest.permission.CAMERA);
            if (flag != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 123);
                // After asking for the permission, the page is answered with an empty array at
                // once, so the user has to start the upload again once permission is granted.
                fileChooserCallback.onReceiveValue(new Uri[]{});
                fileChooserCallback = null;
            } else {
                intent = new Intent(context, UseCameraActivity.class);
                if (intent.resolveActivity(getPackageManager()) != null) {
                    // The file Uri is passed as EXTRA_OUTPUT. The camera branch of
                    // onActivityResult, however, reads the returned "image_path" extra, not this
                    // Uri.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
                    this.startActivityForResult(intent, requestCodeCamera);
                }
            }
        } else {
            intent = new Intent(context, UseCameraActivity.class);
            if (intent.resolveActivity(getPackageManager()) != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
                this.startActivityForResult(intent, requestCodeCamera);
            }
        }
    }
    //打开图库
    @SuppressLint("NewApi")
    private void openGallery() {
        // Same SDK-23-only rule as openCamera, here for storage permission, with an empty answer
        // to the page when it is not yet granted.
        if (Integer.valueOf(Build.VERSION.SDK).intValue() == Build.VERSION_CODES.M) {
            int flag = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (flag != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 124);
                fileChooserCallback.onReceiveValue(new Uri[]{});
                fileChooserCallback = null;
            } else {
                // Asks for any openable image and wraps the request in a system chooser titled
                // "Image Chooser"; the pick comes back under requestCodeChooser.
                Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
                getContentIntent.addCategory(Intent.CATEGORY_OPENABLE);
                getContentIntent.setType("image/*");
                Intent pickIntent = new Intent(Intent.ACTION_CHOOSER);
                pickIntent.putExtra(Intent.EXTRA_INTENT, getContentIntent);
                pickIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                startActivityForResult(pickIntent, requestCodeChooser);
            }
        } else {
            Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
            getContentIntent.addCategory(Intent.CATEGORY_OPENABLE);
            getContentIntent.setType("image/*");
            Intent pickIntent = new Intent(Intent.ACTION_CHOOSER);
            pickIntent.putExtra(Intent.EXTRA_INTENT, getContentIntent);
            pickIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
            startActivityForResult(pickIntent, requestCodeChooser);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == requestCodeGallerySave)
        {
            if (uploadCallback != null)
            {
                try
                {
                    // Copies the file at imagePath into the media store, then takes the Uri for
                    // the page from the "image_path" extra. If the copy throws, imageUri keeps
                    // whatever value it held before.
                    MediaStore.Images.Media.insertImage(getContentResolver(), imagePath, "", "");
                    String imagePathStr = data.getStringExtra("image_path");
                    imageUri = Uri.parse(imagePathStr);
                } catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                }
                uploadCallback.onReceiveValue(imageUri);
                uploadCallback = null;
            }
        } else if (requestCode == requestCodeCrop)
        {
            if (uploadCallback != null)
            {
                if (data != null)
                {
                    // The crop result is resolved to a media-store Uri. A missing Intent sends
                    // null to the page.
                    Uri result = getImageUriFromIntent(data);
                    uploadCallback.onReceiveValue(result);
                    uploadCallback = null;
                } else
                {
                    uploadCallback.onReceiveValue(null);
                    uploadCallback = null;
                }
            }
        } else if (requestCode == requestCodeChooser)
        {
            if (fileChooserCallback != null)
            {
                Uri result = null;
                // Only RESULT_OK with data counts as a pick. Cancel, or a result without a Uri,
                // sends an empty array rather than null.
                if (data != null && resultCode == Activity.RESULT_OK)
                {
                    result = data.getData();
                }

                if (result != null)
                {
                    fileChooserCallback.onReceiveValue(new Uri[]{result});
                } else
                {
                    fileChooserCallback.onReceiveValue(new Uri[]{});
                }
                fileChooserCallback = null;
            }
        } else if (requestCode == requestCodeCamera)
        {
            Uri result = null;
            //成功后返回图片路径
            if (resultCode == Activity.RESULT_OK)
            {
                Bitmap bp = null;
                // The camera activity returns the saved photo's path. That photo is decoded at
                // reduced size, recompressed over the same path, and then handed to the page.
                String path = data.getStringExtra("image_path");
                bp = decodeSampledBitmap(path, 180, 120);
                String savedPath = saveBitmap(bp, path);
                if (savedPath == null)
                {
                    // If the recompressed image could not be written, the page receives an empty
                    // array and the method returns before the media scan.
                    fileChooserCallback.onReceiveValue(new Uri[]{});
                    fileChooserCallback = null;
                    return;
                }
                File file = new File(savedPath);
                result = Uri.fromFile(file);
                // Asks the media scanner to index the rewritten file so that gallery apps can see
                // it.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                logger.log("cjh uri " + result);
                fileChooserCallback.onReceiveValue(new Uri[]{result});
            } else
            {
                fileChooserCallback.onReceiveValue(new Uri[]{});
            }
            fileChooserCallback = null;
        }
    }

    public Bitmap decodeSampledBitmap(String pathName, float width, float height)
    {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first decode only reads the dimensions into opts; the second decode, with the sample
        // size set, loads the pixels.
        opts.inJustDecodeBounds = true;
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeFile(pathName, opts);
        opts.inJustDecodeBounds = false;
        float w = opts.outWidth;
        float h = opts.outHeight;
        int size = 1;
        // Only the longer side is compared with its limit. For example, a 4000x3000 image gives
        // size (int)(4000/180) = 22, and a 3000x4000 image gives (int)(4000/120) = 33. Square
        // images, and images within the limits, decode at size 1.
        if ((w > h) && (w > width))
        {
            size = (int) (opts.outWidth / width);
        } else if ((w < h) && (h > height))
        {
            size = (int) (opts.outHeight / height);
        }
        opts.inSampleSize = size;
        return BitmapFactory.decodeFile(pathName, opts);
    }

    private Uri getImageUriFromIntent(Intent data)
    {
        Uri result = null;
        String tempPath = null;
        String[] filePathColumn =
                {MediaStore.Images.Media.DATA};

        // Looks up the file-system path in the DATA column for the returned content Uri and reads
        // the first row.
        Cursor cursor = managedQuery(data.getData(), filePathColumn, null,
                null, null);
        if (cursor != null)
        {
            int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
            cursor.moveToFirst();
            tempPath = cursor.getString(columnIndex);
            if (tempPath == null)
            {
                return null;
            }
            // Only names ending in .png, .PNG, .JPG or .jpg are copied into the media store and
            // returned. Any other ending, or no cursor, gives null.
            if (tempPath.endsWith(".png") || tempPath.endsWith(".PNG") || tempPath.endsWith(".JPG") || tempPath.endsWith(".jpg"))
            {
                try
                {
                    // insertImage returns the media-store Uri string of the copy, and that string
                    // becomes both imageUri and the result.
                    insertedImageUrl = MediaStore.Images.Media.insertImage(getContentResolver(), tempPath, "", "");
                } catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                }

                imageUri = Uri.parse(insertedImageUrl);
                result = imageUri;
            }
        }
        return result;
    }

    public String saveBitmap(Bitmap bm, String picName)
    {
        File f = new File(picName);
        // If nothing exists at picName, mkdirs creates it. The next check then deletes whatever
        // entry is at picName before createNewFile makes a fresh file, so the output always
        // replaces what was there.
        if (!f.exists()) {
            f.mkdirs();
        }
        File f1 = new File(picName);
        if (f1.exists()) {
            f1.delete();
        }
        BufferedOutputStream out = null;
        try {
            f1.createNewFile();
            out = new BufferedOutputStream(new FileOutputStream(f1));
            // The bitmap is written as JPEG at quality 50. A false return from compress, or any
            // exception, makes the method return null, and the stream is closed in finally either
            // way.
            if (!bm.compress(Bitmap.CompressFormat.JPEG, 50, out)) {
                return null;
            }
            out.flush();
        } catch (Exception e)
        {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // On success the caller gets back the same path it passed in.
        return picName;
    }

    //广播监听网络状态改变
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // The active network is fetched here, but the decision below depends only on the
                // ping result.
                connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                networkInfo = connectivityManager.getActiveNetworkInfo();

                logger.log("网络状态改变");
                // The ping blocks until the process exits, so it runs on a new thread instead of
                // inside onReceive on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final boolean connected = isNetworkConnected(ShoppingActivity.this);
                        // Results go back through the main-thread handler because hintLayout and
                        // the WebView may only be touched on that thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!connected) {
                                    isNetworkAvailable = false;
                                    logger.log("加载缓存数据");
                                    hintLayout.setVisibility(View.VISIBLE);
                                } else {
                                    hintLayout.setVisibility(View.GONE);
                                    logger.log("加载网络数据");
                                    //加载网络数据
                                    if (Boolean.FALSE.equals(isNetworkAvailable)) {
                                        // The WebView is rebuilt and the start page reloaded only
                                        // on a change from a recorded failure to success. Repeated
                                        // success broadcasts do not reload.
                                        initWebView();
                                    }
                                    isNetworkAvailable = true;
                                }
                            }
                        });
                    }
                }).start();
            }
        }
    };

    // 判断网络连接状态
    private boolean isNetworkConnected(ShoppingActivity activity) {
        boolean isConnected = false;
        String result = null;
        Process p = null;
        BufferedReader in = null;
        try {
            String host = "www.baidu.com";
            // Sends three pings with a 100-second deadline. A host that cannot be reached can keep
            // the worker thread busy until ping exits.
            p = Runtime.getRuntime().exec("ping -c 3 -w 100 " + host);
            InputStream input = p.getInputStream();
            in = new BufferedReader(new InputStreamReader(input));
            StringBuffer stringBuffer = new StringBuffer();
            String content = "";
            // All output is read before waitFor, so the process cannot stall on a full output pipe
            // while this thread waits for it.
            while ((content = in.readLine()) != null) {
                stringBuffer.append(content);
            }
            logger.log("result content : "+  stringBuffer.toString());
            // PING的状态
            int status = p.waitFor();
            // Exit status 0 means ping received replies, and only that case returns true. A
            // non-zero status, an IOException or an interrupt all return false.
            if (status == 0) {
                result = "success";
                isConnected = true;
            } else {
                result = "failed";
            }
        } catch (IOException e) {
            result = "IOException";
        } catch (InterruptedException e) {
            result = "InterruptedException";
        } finally {
            // The result string is only logged. The reader is closed and the process destroyed
            // whether the ping succeeded or not.
            logger.log("result = " + result);
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (p != null) {
                p.destroy();
            }
        }
        return isConnected;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (networkReceiver != null){
            // Removes the receiver registered in onCreate, so no broadcast reaches this activity
            // after it is destroyed.
            unregisterReceiver(networkReceiver);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

}
