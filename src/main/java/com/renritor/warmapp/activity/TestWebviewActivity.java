/*
 * Hosts a WebView test page and bridges it to native test purchase, sharing, file picking and back
 * navigation. The page calls the "nuanApp" bridge, whose methods run off the UI thread and hand
 * work back through the activity's methods and its Handler. A pay call stores the test ids, price
 * and service time, fetches the test detail on a worker thread, then creates an order on a second
 * thread, and the Handler opens PaymentActivity with the result. onActivityResult then either
 * feeds picked images back to the page or, for payment, reopens a test page and finishes. The
 * canBack flag, set by page state changes, decides whether leaving needs confirmation.
 */
package com.renritor.warmapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WLOG;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.dialog.ConsultingEndDialog;
import com.renritor.warmapp.dialog.CustomProgressDialog;
import com.renritor.warmapp.dialog.ShareDialog;
import com.renritor.warmapp.entity.TestD;
import com.renritor.warmapp.entity.h5.NuanParameters;
import com.renritor.warmapp.entity.h5.NuanResult;
import com.renritor.warmapp.fragment.TestListFragment;
import com.renritor.warmapp.helper.WebViewHelper;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.pelleria.lib.util.entity.payment.ServiceOrder;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;

import org.json.JSONObject;

/**
 * WebView activity for taking a test; both JavaScript bridges and the file-chooser client are
 * installed in onCreate.
 */
@SuppressLint("JavascriptInterface")
public class TestWebviewActivity extends Activity implements View.OnClickListener {
    /**
     * Request codes for the image pickers; payment is also started with request code 1, and
     * onActivityResult tells the two apart only by whether mUploadMessage is set.
     */
    public final static int FILECHOOSER_RESULTCODE = 1;
    public final static int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;
    /**
     * Handler message codes, in a separate space from the request codes even though the values
     * overlap.
     */
    private static final int CREATE_ORDER_SUCCESS = 1;
    private static final int NO_DATE_RESULT = 2;
    private String title;
    private String url;
    private LinearLayout backLL;
    private Button rightButton;
    private LinearLayout llWebViewBase;
    private TextView centerTitle;
    private ProgressBar progressBar;
    private WebView webView;
    private Intent intent;
    private Context context;
    private CustomProgressDialog progressDialog;
    public ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;

    /**
     * False while a test is in progress (after beginTest) and true again once the result title is
     * shown; back() asks for confirmation only when false.
     */
    private boolean canBack = true;

    // 测评实例Id，为-1或0时进入新测评
    private int testIId = -1;
    /**
     * Test definition id from the last pay call; used after a successful payment to open a new
     * test when testIId is -1 or 0.
     */
    private int testDId = -1;

    /**
     * -1 until payTestD sets it; the fetched TestD has its price overwritten with this value
     * before the order is created.
     */
    private BigDecimal salePrice = new BigDecimal(-1d);
    /**
     * Passed unchanged to the order request in CreateTestOrder; null when the page sent none.
     */
    private String serviceValidTime = null;

    /**
     * Codes 100 and 200 are used as bare literals below: 100 for a failed detail fetch and 200 for
     * no network.
     */
    final private int changeTitle = 4;
    final private int GET_TESTD_SUCCESS = 5;
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs on the
     * UI thread; the worker threads and the bridge post here instead of touching views directly.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case CREATE_ORDER_SUCCESS: {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // The array order is fixed by CreateTestOrder: index 0 is the ServiceOrder, index
                // 1 is the TestD.
                Object[] objs = (Object[]) msg.obj;
                ServiceOrder serviceOrder = (ServiceOrder) objs[0];
                TestD testD = (TestD) objs[1];

                Intent intent = new Intent(TestWebviewActivity.this, PaymentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("so", serviceOrder);
                bundle.putSerializable("status", 4);
                bundle.putSerializable("testD", testD);
                intent.putExtra("bundle", bundle);
                // Uses request code 1, the same value as FILECHOOSER_RESULTCODE, so the result
                // arrives in the purchase branch of onActivityResult only while no picker callback
                // is pending.
                startActivityForResult(intent, 1);
                break;
            }
            case NO_DATE_RESULT:
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                StringUtils.makeText(TestWebviewActivity.this, "创建订单失败请稍后再试!!");
                break;
            case 100: {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(context, "获取测评信息失败!", Toast.LENGTH_SHORT).show();
                break;
            }
            case 200:
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                StringUtils.makeText(TestWebviewActivity.this, getString(R.string.no_net));
                break;
            // The progress dialog is left showing here because the order request that follows
            // dismisses it on success, failure or no network.
            case GET_TESTD_SUCCESS:
                TestD testD = (TestD) msg.obj;
                WLOG.d("testPrice:" + salePrice);
                testD.setPrice(salePrice);
                new CreateTestOrder(testD).start();
                break;
            // Last case, so the missing break has no effect; re-enables plain back navigation once
            // the result page is reached.
            case changeTitle: {
                centerTitle.setText(context.getResources().getString(R.string.test_result));
                canBack = true;
            }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        intent = getIntent();
        title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");
        setContentView(R.layout.test_webview_acitvity);
        webView = (WebView) findViewById(R.id.web_view);
        backLL = (LinearLayout) findViewById(R.id.back_ll);
        llWebViewBase = (LinearLayout) findViewById(R.id.llWebViewBase);
        centerTitle = (TextView) findViewById(R.id.center_title);
        centerTitle.setText(title);
        backLL.setVisibility(View.VISIBLE);
        rightButton = (Button) findViewById(R.id.right_button);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        backLL.setOnClickListener(this);
        // Only hides the title bar's right button, which this screen does not use.
        unknowCode();
        WebViewHelper.setWebViewSetting(webView, this, url);
        // The generic app bridge and the test-specific "nuanApp" bridge are registered before
        // loadUrl so the first page load can already call them.
        webView.addJavascriptInterface(new WebViewHelper.NuanAppInterface(webView, context), Constant.appInterface);
        webView.addJavascriptInterface(new NuanTestApp(webView, this), "nuanApp");
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewHelper.NuanWebViewClient(progressBar, this));
        webView.setWebChromeClient(new WebViewChromeClient(progressBar, this));
    }

    private void unknowCode() {
        rightButton.setVisibility(View.GONE);
    }

    /**
     * 当用户点击开始测评后改变
     */
    public void beginTest() {
        // Records a start event with empty properties, then locks back navigation behind the
        // confirmation dialog.
        AppUtils.zhugeCount("testStartClick", new JSONObject());
        canBack = false;
    }

    /**
     * 测评完毕之后改变标题
     */
    public void changeTitle() {
        // Bridge calls arrive on a WebView thread, so the title change is routed through the
        // Handler; the extra thread only posts the message.
        new Thread(changeTitleRunnable).start();
    }

    /**
     * 分享测评
     * 
     * @param testShareUrl 分享的url
     * @param id 测评Id
     */
    public void shareTest(String testShareUrl, String id) {
        // ShareDialog is started as an activity; shareFlag 6 selects its test-sharing mode.
        Intent intent = new Intent(context, ShareDialog.class);
        intent.putExtra("shareFlag", 6);
        intent.putExtra("testShareUrl", testShareUrl);
        intent.putExtra("id", id);
        startActivity(intent);
    }

    /**
     * 购买测评
     * 
     * @param testDId 测评Id
     * @param testIId 测评实例Id
     * @param price 价钱
     * @param serveValidTime 服务时间
     */
    public void payTestD(int testDId, int testIId, BigDecimal price, String serveValidTime) {
        // Stored on the activity because the later steps read them: serviceValidTime in
        // CreateTestOrder, salePrice in the Handler, and testIId and testDId in onActivityResult.
        this.testIId = testIId;
        this.testDId = testDId;
        this.salePrice = price;
        this.serviceValidTime = serveValidTime;

        // The dialog is created once and reused across repeated pay calls.
        if (progressDialog == null) {
            progressDialog = AppUtils.createDialog(context);
        }
        progressDialog.show();
        new GetTestDThread(testDId).start();
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating; for example 10dp at density 2.0
     * gives 20.5, which becomes 20.
     */
    public int dp2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 选择文件
     */
    private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
        // Kept until onActivityResult delivers a result and clears it; the page waits on this
        // callback until then.
        mUploadMessage = uploadMsg;
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
        pickIntent.setType("image/*");
        Intent chooserIntent = Intent.createChooser(pickIntent, "File Chooser");
        startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);
    }

    /**
     * Android 5.0及以上选择文件
     */
    private void openFileChooserImplForAndroid5(ValueCallback<Uri[]> uploadMsg) {
        mUploadMessageForAndroid5 = uploadMsg;
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");

        // An explicit chooser wrapping the image GET_CONTENT request, answered under
        // FILECHOOSER_RESULTCODE_FOR_ANDROID_5.
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Payment and picker results both land here. For a payment result (request 1 with no
        // picker pending), a non-OK result just finishes; an OK result opens a new test when
        // testIId is -1 or 0, otherwise the history page for that instance, and finishes either
        // way. The request-code checks below then return early because no picker callback is
        // pending.
        super.onActivityResult(requestCode, resultCode, intent);
        // 支付完成调用
        WebViewHelper.payFinishActivityResult(requestCode, resultCode, intent, this);

        boolean fileChooserResult = requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5
                || (requestCode == FILECHOOSER_RESULTCODE && null != mUploadMessage);
        if (fileChooserResult) {
            // 文件选择结果在下方处理
        } else if (Activity.RESULT_OK != resultCode) {
            finish();
        } else {
            Toast.makeText(this, "购买成功", Toast.LENGTH_SHORT).show();
            if (testIId == 0 || testIId == -1) {
                TestListFragment.goToTest(testDId, context);
                finish();
            } else {
                goToTestI(testIId);
                finish();
            }
        }
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage) {
                return;
            }
            // A cancelled or empty pick still delivers null so the page's pending callback is
            // released.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            if (null == mUploadMessageForAndroid5) {
                return;
            }
            // An empty array, not null, is delivered on cancel, and the field is cleared so the
            // next chooser call can store a fresh callback.
            Uri result = null;
            if (resultCode == RESULT_OK) {
                result = intent == null ? null : intent.getData();
            }
            if (result != null) {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[] { result });
            } else {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[] {});
            }
            mUploadMessageForAndroid5 = null;
        }

    }

    @Override
    public void onClick(View v) {
        // Only the title bar's back area is wired to this listener.
        switch (v.getId()) {
        case R.id.back_ll:
            back();
            break;
        default:
            break;
        }
    }

    Runnable changeTitleRunnable = new Runnable() {

        @Override
        public void run() {
            // Posts to the Handler so the title is changed on the UI thread.
            handler.sendEmptyMessage(changeTitle);
        }
    };

    /**
     * 返回
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys go to the default handling; the back key is always consumed so the WebView's
        // own history is never walked.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return super.onKeyDown(keyCode, event);
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(context);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(context);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 移除并销毁webview
        llWebViewBase.removeView(webView);
        webView.removeAllViews();
        webView.destroy();
    }

    private void back() {
        // The dialog reports its choice through isOk(); the activity finishes only if the user
        // confirmed, otherwise it stays open.
        if (!canBack) {
            final ConsultingEndDialog consultingEndDialog = new ConsultingEndDialog(context, context.getResources().getString(R.string.test_back_point),
                    R.style.shareDialog);
            consultingEndDialog.show();
            consultingEndDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface v) {
                    if (consultingEndDialog.isOk()) {
                        finish();
                    }
                }
            });
        } else {
            finish();
        }
    }

    /**
     * The three openFileChooser overloads serve older WebView versions and onShowFileChooser
     * serves API 21 and up; all of them store the callback and start the matching picker.
     */
    private class WebViewChromeClient extends WebViewHelper.NuanWebChrome {

        public WebViewChromeClient(ProgressBar progressBar, Context context) {
            super(progressBar, context);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            openFileChooserImpl(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooserImpl(uploadMsg);
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooserImpl(uploadMsg);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {
            openFileChooserImplForAndroid5(filePathCallback);
            // Returning true takes ownership of filePathCallback, which onActivityResult must
            // answer.
            return true;
        }
    }

    private class NuanTestApp extends WebViewHelper.NuanApp {

        /**
         * The pay type and state codes the page sends; any other value is ignored but still
         * answered with success.
         */
        private static final String PAY_TEST = "test";

        private static final String STATUS_RESULT = "test_result";
        private static final String STATUS_START = "test_start";
        private WebView webView;
        private Context context;

        public NuanTestApp(WebView webView, Context context) {
            super(webView, context);
            this.webView = webView;
            this.context = context;
        }

        @JavascriptInterface
        public String version(String params) throws PackageManager.NameNotFoundException {
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return new StringBuilder().append("Android APP PelleRia Version:").append(pinfo.versionName).append(",Code:")
                    .append(pinfo.versionCode).append(",Model:").append(Build.MODEL).append(" ").append(Build.VERSION.RELEASE)
                    .toString();
        }

        @JavascriptInterface
        public String stateChange(String params) {
            // Parses the page's JSON with fastjson; state codes other than start and result do
            // nothing, and the reply is always success "1".
            NuanParameters p = JSON.parseObject(params, NuanParameters.class);
            if (STATUS_START.equals(p.getStateCode())) {
                beginTest();
            } else if (STATUS_RESULT.equals(p.getStateCode())) {
                changeTitle();
            }
            NuanResult r = new NuanResult();
            r.setSuccess("1");
            return JSON.toJSONString(r);
        }

        @JavascriptInterface
        public String share(String params) {
            NuanParameters p = JSON.parseObject(params, NuanParameters.class);
            shareTest(p.getUrl(), p.getTestDId());
            NuanResult r = new NuanResult();
            r.setSuccess("1");
            return JSON.toJSONString(r);
        }

        @JavascriptInterface
        public String pay(String params) {
            // Only type "test" starts a purchase. A missing testIId becomes -1, meaning a new
            // test; testDId and price are parsed as strings, so a non-numeric value throws out of
            // this call. For example po {"testDId":"12","price":"9.9"} calls payTestD(12, -1, 9.9,
            // null).
            NuanParameters p = JSON.parseObject(params, NuanParameters.class);
            if (PAY_TEST.equals(p.getType())) {
                NuanParameters.NuanPo po = p.getPo();
                String testIId = po.getTestIId();
                String serveValidTime = po.getServiceValidTime();

                int testIIdInt = -1;
                if (testIId != null) {
                    testIIdInt = Integer.parseInt(testIId);
                }
                payTestD(Integer.parseInt(po.getTestDId()), testIIdInt, new BigDecimal(po.getPrice()), serveValidTime);
            }
            NuanResult r = new NuanResult();
            r.setSuccess("1");
            return JSON.toJSONString(r);
        }

    }

    /**
     * Reopens this activity on the result page of an existing test instance; the URL joins
     * Constant.testTopicResult, the instance id, the token stored under Constant.token and
     * "&testIRule=app" with no encoding.
     */
    private void goToTestI(int testIId) {
        // 跳转至历史列表
        Intent intent = new Intent(context, TestWebviewActivity.class);
        intent.putExtra("title", context.getResources().getString(R.string.test_history_list));
        intent.putExtra("url", Constant.testTopicResult + testIId + "&" + FileUtils.getMessage(WarmApplication.spf1, Constant.token) + "&testIRule=app");
        context.startActivity(intent);
    }

    /**
     * Fetches the test definition off the UI thread; the Handler gets either GET_TESTD_SUCCESS
     * with the TestD or code 100.
     */
    class GetTestDThread extends Thread {

        private int id;

        public GetTestDThread(int id) {
            this.id = id;
        }

        @Override
        public void run() {
            TestD testDetail = WarmApplication.webInterface.getTestDetail(id);
            if (testDetail != null) {
                Message message = new Message();
                message.obj = testDetail;
                message.what = GET_TESTD_SUCCESS;
                handler.sendMessage(message);
            } else {
                handler.sendEmptyMessage(100);
            }
        }
    }

    /**
     * Creates the order off the UI thread after a network check; the Handler gets the order and
     * TestD pair, NO_DATE_RESULT when the server returns nothing, or 200 when offline.
     */
    class CreateTestOrder extends Thread {

        private TestD testD;

        CreateTestOrder(TestD td) {
            this.testD = td;
        }

        @Override
        public void run() {
            if (NetUtils.checkNetworkConnection(TestWebviewActivity.this)) {
                // The price set from salePrice is sent as a float converted from the BigDecimal.
                ServiceOrder order = WarmApplication.webInterface.getTestOrder(testD.getId(), testD.getPrice().floatValue(), serviceValidTime);
                if (order != null) {
                    Message message = new Message();
                    Object[] objs = new Object[] { order, testD };
                    message.obj = objs;
                    message.what = CREATE_ORDER_SUCCESS;
                    handler.sendMessage(message);
                } else {
                    handler.sendEmptyMessage(NO_DATE_RESULT);
                }
            } else {
                handler.sendEmptyMessage(200);
            }
        }
    }

    /**
     * Renders the full page, not just the visible part: a content height of 2000 at scale 1.5
     * gives a 3000-pixel-tall bitmap the width of the view, saved as testImage.jpg.
     */
    private boolean createBitmap() {
        float scale = webView.getScale();
        webView.getContentHeight();
        int webViewHeight = (int) (webView.getContentHeight() * scale);
        Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), webViewHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        webView.draw(canvas);
        return saveBmpFileByName(getFilePath(), "testImage.jpg", bitmap);
    }

    private String getFilePath() {
        // Ends with "/", which saveBmpFileByName relies on when it appends the file name directly.
        return FileUtils.getSDPath() + "/" + Constant.warmFile + "/" + Constant.testImage + "/";
    }

    /**
     * Creates the directory if needed and returns the path unchanged; a null path yields "".
     */
    private String createFileDir(String dirPath) {
        if (dirPath != null) {
            File dir = new File(dirPath);
            if (!dir.exists())
                dir.mkdirs();
            return dirPath;
        }
        return "";
    }

    private boolean saveBmpFileByName(String dir, String filename, Bitmap bitmap) {
        String realPath = createFileDir(dir);
        File dirFile = new File(realPath);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }

        // Any earlier image with the same name is deleted so the new one replaces it.
        File file = new File(realPath + filename);
        if (file.exists()) {
            file.delete();
        }
        return writeBitmapToFile(bitmap, file);
    }

    private boolean writeBitmapToFile(Bitmap bitmap, File file) {
        if (file.exists()) {
            file.delete();
        }

        String filename = file.getName();
        // The type includes the dot, so "testImage.jpg" gives ".jpg"; a name with no dot makes
        // lastIndexOf return -1 and substring throw.
        String fileType = filename.substring(filename.lastIndexOf('.'), filename.length());
        FileOutputStream fileOffputStream = null;
        BufferedOutputStream bufferOutputStream = null;

        try {
            fileOffputStream = new FileOutputStream(file);
            bufferOutputStream = new BufferedOutputStream(fileOffputStream);
            if (bitmap != null) {
                if (".JPEG".equalsIgnoreCase(fileType) || ".JPG".equalsIgnoreCase(fileType)) {
                    // Compressed at quality 50 through the buffered stream, which is flushed and
                    // closed before returning true.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bufferOutputStream);
                    bufferOutputStream.flush();
                    bufferOutputStream.close();
                    return true;
                } else {
                    // 非JPEG文件不写入内容
                    return true;
                }
            } else {
                bufferOutputStream.close();
                return false;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The underlying file stream is closed here on every path, including after an
            // exception, which has already been printed and ends in a false return.
            if (fileOffputStream != null) {
                try {
                    fileOffputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

}
