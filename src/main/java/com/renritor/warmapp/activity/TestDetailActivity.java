/*
 * Shows one paid psychological test handed over in the "testD" intent extra and lets the user buy
 * it. The pay button starts createTestOrder on a worker thread; it stores the order in so and
 * signals handler, which opens PaymentActivity with the order, status 4 and the test. The payment
 * result comes back in onActivityResult: success opens the test page through goToTest, anything
 * else closes this screen.
 */
package com.renritor.warmapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WLOG;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.common.WebImplement;
import com.renritor.warmapp.entity.TestD;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelleria.lib.util.entity.payment.ServiceOrder;

public class TestDetailActivity extends Activity {
	
	private TestD testD;
	
	private TextView center_title;
	private LinearLayout back_ll;
	private LinearLayout llTitleText,share_LL;

	private ImageView imgTestImage;
	private TextView tvTestName,tvTestCountAndType,tvTestDetail;
	private Button tvPayButton;
	
	private View.OnClickListener myClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.back_ll:
					finish();
					break;
				case R.id.tvPayButton:
					// Disabled before the request so repeated taps cannot create several orders;
					// it is re-enabled only on the failure and no-network branches.
					tvPayButton.setEnabled(false);
					new Thread(createTestOrder).start();
					break;
			}
		}
	};
	
	private static final int CREATE_ORDER_SUCCESS = 1;
	private static final int NO_DATE_RESULT = 2;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case NO_DATE_RESULT:
					StringUtils.makeText(TestDetailActivity.this, "创建订单失败请稍后再试!!");
					tvPayButton.setEnabled(true);
					break;
				case 200:
					StringUtils.makeText(TestDetailActivity.this, getString(R.string.no_net));
					tvPayButton.setEnabled(true);
					break;
				// On success the button stays disabled while PaymentActivity runs under request
				// code 1.
				case CREATE_ORDER_SUCCESS:
					Intent intent = new Intent(TestDetailActivity.this, PaymentActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("so", so);
					bundle.putSerializable("status", 4);
					bundle.putSerializable("testD", testD);
					intent.putExtra("bundle",bundle);
					startActivityForResult(intent,1);
					break;
			}
		}
	};
	
	/**
	 * Written by the worker thread and read on the UI thread only after CREATE_ORDER_SUCCESS is
	 * posted.
	 */
	private ServiceOrder so;
	private Runnable createTestOrder = new Runnable() {
		@Override
		public void run() {
			if (NetUtils.checkNetworkConnection(TestDetailActivity.this)) {
				// The test price is sent as a float; a null order is treated as failure.
				so = WarmApplication.webInterface.getTestOrder(testD.getId(), testD.getPrice().floatValue(), null);
				if (so != null) {
					handler.sendEmptyMessage(CREATE_ORDER_SUCCESS);
				}else {
					handler.sendEmptyMessage(NO_DATE_RESULT);
				}
			}else {
				handler.sendEmptyMessage(200);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_detail);
		// testD must be present in the intent, since initData reads its fields right away.
		testD = (TestD) getIntent().getSerializableExtra("testD");
		initView();
		initData();
	}
	
	private void initData() {
		// The image address is the server base URL followed by the test's relative image path.
		ImageLoader.getInstance().displayImage(WebImplement.BASE_URL+testD.getImg(), imgTestImage);
		tvTestName.setText(testD.getTitle());
		tvTestCountAndType.setText(testD.getTestCount() + "测试过 " + testD.getType());
		tvTestDetail.setText(testD.getDescr());
		tvPayButton.setText("购买 " + testD.getPrice().toString() + "元/永久");
	}
	
	private void initView() {
		center_title = (TextView) findViewById(R.id.center_title);
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		share_LL = (LinearLayout) findViewById(R.id.share_LL);
		
		llTitleText = (LinearLayout) findViewById(R.id.llTitleText);
		imgTestImage = (ImageView) findViewById(R.id.imgTestImage);
		tvTestName = (TextView) findViewById(R.id.tvTestName);
		tvTestCountAndType = (TextView) findViewById(R.id.tvTestCountAndType);
		tvTestDetail = (TextView) findViewById(R.id.tvTestDetail);
		tvPayButton = (Button) findViewById(R.id.tvPayButton);
		
		back_ll.setOnClickListener(myClick);
		tvPayButton.setOnClickListener(myClick);
		
		share_LL.setVisibility(View.GONE);
		center_title.setText("心理测评");
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, cancellation included, simply closes the screen.
		if (resultCode != RESULT_OK) {
			finish();
		}else {
			Toast.makeText(this, "购买成功", Toast.LENGTH_SHORT).show();
			goToTest();
			finish();
		}
	}
	
	private void goToTest() {
        Intent intent = new Intent(this, TestWebviewActivity.class);
        intent.putExtra("title", getResources().getString(R.string.test_list));
        // A user with a stored registered name gets the start URL followed by "&" and the stored
        // token; otherwise the URL ends at the test id. The log line leaves the token out.
        if (StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1,Constant.registName))){
            intent.putExtra("url", Constant.testStart+testD.getId()+"&"+ FileUtils.getMessage(WarmApplication.spf1, Constant.token));
            WLOG.d("url:"+Constant.testStart+testD.getId());
        }else{
            intent.putExtra("url", Constant.testStart+testD.getId());
        }
        startActivity(intent);
        // The caller also calls finish after this returns, so the screen closes once the test page
        // starts.
        finish();
        
	}
}
