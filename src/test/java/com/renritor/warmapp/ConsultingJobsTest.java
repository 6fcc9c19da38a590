package com.renritor.warmapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renritor.warmapp.entity.ConsultantUser;
import com.renritor.warmapp.activity.BookServiceActivity;
import com.renritor.warmapp.activity.ConsultantSearchActivity;
import com.renritor.warmapp.activity.HomeActivity;
import com.renritor.warmapp.activity.IndexActiviy;
import com.renritor.warmapp.activity.MainActivity;
import com.renritor.warmapp.activity.PaymentActivity;
import com.renritor.warmapp.dialog.IMConsultingNeedKnowDialog;
import com.renritor.warmapp.fragment.ConsultingFragment;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.SystemUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubs.host.Host;

/** The consulting jobs: consultant lists and search, home page, booking, records, times, summary, chat, call. */
@RunWith(RobolectricTestRunner.class)
public class ConsultingJobsTest {
	private static final String CUSTOMER = "xiaoyu";
	private static final String CONSULTANT = "zixun_lin";

	@BeforeClass
	public static void backend() {
		Host.backend();
	}

	/** A saved account starts the app from the launcher and lands on the hub. */
	private static IndexActiviy startAs(String username) throws Exception {
		FileUtils.addMessage(WarmApplication.spf1, Constant.lastVersionName, SystemUtils.getAppVersionName());
		FileUtils.addMessage(WarmApplication.spf1, Constant.mUsername, username);
		FileUtils.addMessage(WarmApplication.spf1, Constant.mPassword, "warm2024");
		Host.grantPermissions();
		Robolectric.buildActivity(MainActivity.class).setup();
		IndexActiviy index = Host.runUntilStarted(IndexActiviy.class, 20000);
		assertNotNull(index);
		return index;
	}

	/** Hub tab 3, the consultant list. */
	private static ConsultingFragment consultingTab(IndexActiviy index) throws Exception {
		index.findViewById(R.id.consulting_ll).performClick();
		Host.run(1500);
		return (ConsultingFragment) index.getFragmentManager().findFragmentByTag("consultingFragment");
	}

	private static List<View> viewsWithId(View root, int id) {
		List<View> out = new ArrayList<View>();
		if (root.getId() == id) {
			out.add(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				out.addAll(viewsWithId(((ViewGroup) root).getChildAt(i), id));
			}
		}
		return out;
	}

	/** The row of the list whose consultant user has the given name, clicked as a user taps it. */
	private static void clickConsultant(ListView list, String username) {
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			Object item = a.getItem(i);
			if (item instanceof ConsultantUser && ((ConsultantUser) item).getUser() != null
					&& username.equals(((ConsultantUser) item).getUser().getUsername())) {
				list.performItemClick(a.getView(i, null, list), i, a.getItemId(i));
				return;
			}
		}
		throw new AssertionError(username + " is not in the list");
	}

	private static ListView listOf(View root, int id) {
		return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
	}

	private static List<String> consultantNames(ListView list) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			Object item = a.getItem(i);
			if (item instanceof ConsultantUser && ((ConsultantUser) item).getUser() != null) {
				out.add(((ConsultantUser) item).getUser().getUsername());
			}
		}
		return out;
	}

	/** The customer opens a consultant's home page from the hub's consultant list. */
	private static HomeActivity homeOf(String consultant) throws Exception {
		ConsultingFragment tab = consultingTab(startAs(CUSTOMER));
		ListView list = listOf(tab.getView(), R.id.collect_list_view);
		clickConsultant(list, consultant);
		HomeActivity home = Host.runUntilStarted(HomeActivity.class, 5000);
		assertNotNull(home);
		Host.run(2500);
		return home;
	}

	/** The service row's button whose text is given (one row per service). */
	private static View serviceButton(Activity activity, String text) {
		for (View v : viewsWithId(activity.getWindow().getDecorView(), R.id.btnConsultant)) {
			if (v.getVisibility() == View.VISIBLE && text.equals(((android.widget.TextView) v).getText().toString())) {
				return v;
			}
		}
		throw new AssertionError("no service button " + text);
	}

	@Test
	public void theConsultingTabListsTheConsultantsAndTheExperts() throws Exception {
		ConsultingFragment tab = consultingTab(startAs(CUSTOMER));
		ListView list = listOf(tab.getView(), R.id.collect_list_view);
		assertEquals("[" + CONSULTANT + "]", consultantNames(list).toString());
		tab.getView().findViewById(R.id.btnButton1).performClick();
		Host.run(1500);
		assertTrue(Host.shownTexts(tab.getActivity()).contains("周明"));
	}

	@Test
	public void searchFindsAConsultantByKeyword() throws Exception {
		IndexActiviy index = startAs(CUSTOMER);
		consultingTab(index);
		index.findViewById(R.id.share_LL).performClick();
		ConsultantSearchActivity search = Host.runUntilStarted(ConsultantSearchActivity.class, 3000);
		assertNotNull(search);
		EditText et = (EditText) search.findViewById(R.id.etSearch);
		et.setText("失眠");
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Host.run(1500);
		ListView list = listOf(search.getWindow().getDecorView(), R.id.ptrConsultantSearchList);
		assertEquals("[" + CONSULTANT + "]", consultantNames(list).toString());
		clickConsultant(list, CONSULTANT);
		assertNotNull(Host.runUntilStarted(HomeActivity.class, 3000));
	}

	@Test
	public void theHomePageShowsTheConsultantsServicesAndPrices() throws Exception {
		HomeActivity home = homeOf(CONSULTANT);
		List<String> texts = Host.shownTexts(home);
		assertTrue(texts.toString(), texts.contains("林晓暖"));
		assertTrue(texts.toString(), texts.contains("文字+语音咨询"));
		assertTrue(texts.toString(), texts.contains("面对面咨询"));
	}

	@Test
	public void bookingAMixSlotSubmitsAnOrderAndGoesToPayment() throws Exception {
		HomeActivity home = homeOf(CONSULTANT);
		serviceButton(home, home.getString(R.string.begin_consulting)).performClick();
		Host.run(1500);
		IMConsultingNeedKnowDialog notice = (IMConsultingNeedKnowDialog) ShadowDialog.getLatestDialog();
		notice.findViewById(R.id.button).performClick();
		BookServiceActivity book = Host.runUntilStarted(BookServiceActivity.class, 3000);
		assertNotNull(book);
		Host.run(2000);
		book.findViewById(R.id.next_img).performClick();
		GridView grid = (GridView) book.findViewById(R.id.gird_view);
		ListAdapter a = grid.getAdapter();
		a.getView(2, null, grid).performClick();
		Host.run(300);
		book.findViewById(R.id.commit_button).performClick();
		PaymentActivity pay = Host.runUntilStarted(PaymentActivity.class, 5000);
		assertNotNull(pay);
	}
}
