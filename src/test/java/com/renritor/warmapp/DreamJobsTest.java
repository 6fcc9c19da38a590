package com.renritor.warmapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renritor.warmapp.activity.DescriptionDreamActivity;
import com.renritor.warmapp.activity.IndexActiviy;
import com.renritor.warmapp.activity.MainActivity;
import com.renritor.warmapp.activity.PaymentActivity;
import com.renritor.warmapp.dialog.ChoiceAnswerDialog;
import com.renritor.warmapp.dialog.GetCouponDialog2;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.SystemUtils;
import com.renritor.warmapp.wight.MyListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.pelleria.lib.util.entity.payment.ServiceOrder;
import com.renritor.warmapp.entity.DreamService;

import java.util.List;
import java.io.FileOutputStream;

import stubs.host.Host;

/** The dream jobs: the hub, the question wizard, preview and submit, records, reading and rating, the consultant's side. */
@RunWith(RobolectricTestRunner.class)
public class DreamJobsTest {
	@BeforeClass
	public static void backend() {
		Host.backend();
	}

	/** A saved account (data.json) logs in from the launcher and lands on the hub. */
	static IndexActiviy startAs(String username, String password) throws Exception {
		FileUtils.addMessage(WarmApplication.spf1, Constant.lastVersionName, SystemUtils.getAppVersionName());
		FileUtils.addMessage(WarmApplication.spf1, Constant.mUsername, username);
		FileUtils.addMessage(WarmApplication.spf1, Constant.mPassword, password);
		Host.grantPermissions();
		Robolectric.buildActivity(MainActivity.class).setup();
		IndexActiviy index = Host.runUntilStarted(IndexActiviy.class, 20000);
		assertNotNull(index);
		Host.run(500);
		return index;
	}

	private static Fragment shown(Activity a) {
		return a.getFragmentManager().findFragmentById(R.id.fragment);
	}

	private static void click(Object holder, int id) throws Exception {
		View root = holder instanceof Activity ? ((Activity) holder).getWindow().getDecorView()
				: holder instanceof Dialog ? ((Dialog) holder).getWindow().getDecorView() : ((Fragment) holder).getView();
		root.findViewById(id).performClick();
		Host.run(300);
	}

	private static void type(Fragment f, String text) {
		((EditText) f.getView().findViewById(R.id.edit)).setText(text);
	}

	/** Hub tab 2, the dream entry, the coupon notice, then the wizard (voice first, as the notice opens it). */
	static DescriptionDreamActivity openWizardFromHub(IndexActiviy index) throws Exception {
		index.findViewById(R.id.live_ll).performClick();
		Host.run(1500);
		Fragment interest = index.getFragmentManager().findFragmentByTag("explainDreamFragment");
		MyListView list = (MyListView) interest.getView().findViewById(R.id.interest_list_view);
		list.getChildAt(0).performClick();
		Host.run(1500);
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(String.valueOf(notice), notice instanceof GetCouponDialog2);
		click(notice, R.id.button2);
		DescriptionDreamActivity wizard = Host.runUntilStarted(DescriptionDreamActivity.class, 3000);
		assertNotNull(wizard);
		Host.run(300);
		return wizard;
	}

	/** Records a voice dream through the wizard's recorder; the "microphone" fills the file the recorder was given. */
	static DreamService recordVoice(Fragment voice) throws Exception {
		click(voice, R.id.record_button);
		Host.run(1100);
		click(voice, R.id.record_button);
		List<DreamService> drafts = WarmApplication.dbManager
				.queryAllDreamRecordByUserName(FileUtils.getMessage(WarmApplication.spf1, Constant.mUsername));
		DreamService draft = drafts.get(drafts.size() - 1);
		FileOutputStream out = new FileOutputStream(draft.getContent());
		out.write("#!AMR\n0123456789".getBytes("UTF-8"));
		out.close();
		return draft;
	}

	@Test
	public void describeAVoiceDreamInTheFourQuestionWizardAndSubmitIt() throws Exception {
		IndexActiviy index = startAs("xiaoyu", "warm2024");
		DescriptionDreamActivity wizard = openWizardFromHub(index);
		Fragment step = shown(wizard);
		assertEquals("DescriptionDreamFragmentVoice3_1", step.getClass().getSimpleName());
		recordVoice(step);
		click(step, R.id.next_step_button);
		step = shown(wizard);
		assertEquals("DescriptionDreamFragment3_2", step.getClass().getSimpleName());
		type(step, "梦里我在一条长街上找一家店");
		click(step, R.id.next_step_button);
		Host.run(800);
		step = shown(wizard);
		assertEquals("DescriptionDreamFragment3_3", step.getClass().getSimpleName());
		click(step, R.id.next_step_button);
		step = shown(wizard);
		assertEquals("DescriptionDreamFragment3_4", step.getClass().getSimpleName());
		type(step, "最近工作压力很大");
		click(step, R.id.commit_button);
		Host.run(800);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(String.valueOf(ask), ask instanceof ChoiceAnswerDialog);
		click(ask, R.id.button2);
		PaymentActivity pay = Host.runUntilStarted(PaymentActivity.class, 5000);
		assertNotNull(pay);
		ServiceOrder order = (ServiceOrder) pay.getIntent().getBundleExtra("bundle").getSerializable("so");
		DreamService sent = WarmApplication.webInterface.getDreamDetail(order.getServiceId()).getDreamService();
		assertEquals("voice", sent.getType());
		assertTrue(sent.getContent().startsWith("/upload/dream/"));
		assertEquals("submitted", sent.getState());
	}
}
