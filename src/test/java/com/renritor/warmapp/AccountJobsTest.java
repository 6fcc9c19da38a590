/*
 * Drives the app's account screens under Robolectric against the server from stubs.backend,
 * checking both what each screen shows and what the app saved or the server accepted. Each test
 * reaches the hub through hub(), which walks the launcher, an optional guide screen and
 * IndexActiviy. registeredHub() first builds a phone account through WarmApplication.webInterface
 * and saves its credentials, so the app starts logged into it. After a tap, tests pick up the next
 * screen with Host.followNext() or Host.runUntilStarted(), and wait with Host.run() or polling
 * loops capped near 5 seconds. Results are read back from the preferences in WarmApplication.spf1
 * through stored(), and by calling the web interface directly.
 */
package com.renritor.warmapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.pelleria.lib.util.entity.user.User;
import com.renritor.warmapp.activity.BindPhoneNumberActivity;
import com.renritor.warmapp.activity.ChangeNickNameActivity;
import com.renritor.warmapp.activity.ChangePasswordActivity;
import com.renritor.warmapp.activity.ChangePhotoActivity1;
import com.renritor.warmapp.activity.ChangeSynopsisActivity;
import com.renritor.warmapp.activity.ModifyUserInfoActivity;
import com.renritor.warmapp.activity.UserInfoUserActivity;
import com.renritor.warmapp.activity.ForgetPassWordActivity;
import com.renritor.warmapp.activity.GuideActivity;
import com.renritor.warmapp.activity.IndexActiviy;
import com.renritor.warmapp.activity.LoginActivity;
import com.renritor.warmapp.activity.MainActivity;
import com.renritor.warmapp.activity.MyHomeActivity;
import com.renritor.warmapp.activity.NickNameActivity;
import com.renritor.warmapp.activity.RegistActivity;
import com.renritor.warmapp.activity.UserModelActivity;
import com.renritor.warmapp.activity.UserNeedKnowActivity;
import com.renritor.warmapp.activity.WebviewActivity;
import com.renritor.warmapp.dialog.OutLoginDialog;
import com.renritor.warmapp.dialog.PrivateMessageDialog;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.SystemUtils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Random;

import stubs.backend.BackendServer;
import stubs.host.Host;

/** The account jobs: privacy notice, login, third-party sign-in, register, reset password, profile, logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * Shared by every test for newPhone(); it is not seeded, so the phone numbers differ from run
	 * to run.
	 */
	private static final Random RANDOM = new Random();

	/**
	 * Called once before any test; tests later call Host.backend() again to read the image and SMS
	 * codes the server issued.
	 */
	@BeforeClass
	public static void backend() {
		Host.backend();
	}

	/**
	 * JUnit runs this after every test, failed ones included, passing a 10000 ms limit to
	 * Host.settle.
	 */
	@After
	public void settle() throws Exception {
		Host.settle(10000);
	}

	/**
	 * Reads one saved value from the preference store spf1; the tests compare it with "" to mean
	 * nothing is saved, as the privacy and logout checks do.
	 */
	private static String stored(String key) {
		return FileUtils.getMessage(WarmApplication.spf1, key);
	}

	/**
	 * Builds an 11-digit number: nextInt(100000000) gives 0 to 99999999 and %08d left-pads it, so
	 * 42 becomes "139" + "00000042" = "13900000042".
	 */
	private static String newPhone() {
		return "139" + String.format("%08d", RANDOM.nextInt(100000000));
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * Taps the view, then gives the app 100 ms through Host.run, so a toast or screen started by
	 * the tap is there when the test checks; callers add longer waits for server replies.
	 */
	private static void click(Activity screen, int id) throws Exception {
		screen.findViewById(id).performClick();
		Host.run(100);
	}

	/** Runs the looper until the latest toast reads the given text. */
	private static void awaitToast(String text) throws Exception {
		// At most 100 rounds of 50 ms, about 5 seconds, stopping early once the text shows; if it
		// never does, the assertEquals after the loop reports the last toast seen.
		for (int i = 0; i < 100 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
			Host.run(50);
		}
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Looks up an app string resource, so the expectations follow the strings the screens use
	 * instead of copies of them.
	 */
	private static String text(int id) {
		return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
	}

	/** From the launcher to the hub; the privacy notice was accepted on an earlier start unless asked otherwise. */
	private static IndexActiviy hub(boolean privacyAccepted) throws Exception {
		// Stores the same "1" that the privacy dialog's OK button saves, so the notice counts as
		// already accepted.
		if (privacyAccepted) {
			FileUtils.addMessage(WarmApplication.spf1, "privatetext", "1");
		}
		Host.grantPermissions();
		Robolectric.buildActivity(MainActivity.class).setup();
		Host.run(200);
		Activity guide = Host.followNext();
		// The launcher's first screen may or may not be the guide; when it is, its button is
		// tapped and the launcher is awaited again before the hub.
		if (guide instanceof GuideActivity) {
			guide.findViewById(R.id.button).performClick();
			Host.runUntilStarted(MainActivity.class, 5000);
		}
		// The hub only appears after the launcher's startup has run, so this wait of 20000 ms is
		// the longest used here.
		IndexActiviy index = Host.runUntilStarted(IndexActiviy.class, 20000);
		assertNotNull(index);
		return index;
	}

	/** Taps a row of the hub's side menu. */
	private static void menu(IndexActiviy index, int row) throws Exception {
		// The side menu lives in the fragment held in R.id.menu_frame by the support fragment
		// manager, so the row is looked up in that fragment's view, not in the activity's.
		index.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView().findViewById(row).performClick();
		Host.run(100);
	}

	/** A phone account with a nickname made through the app's own calls; the app starts with it saved. */
	private static IndexActiviy registeredHub(String phone, String password) throws Exception {
		// Works on the guest account the web interface already holds: it logs the guest in,
		// requests an SMS code with a fresh image code, registers the guest's username with this
		// password and phone, then sets nickname "小暖", sex "F" and "90".
		User guest = WarmApplication.webInterface.getUser();
		assertEquals("true", WarmApplication.webInterface.login(guest.getUsername(), guest.getPassword()));
		// Must run before lastImageCode() is read, because that call returns the code this request
		// made the server issue.
		assertEquals(200, WarmApplication.webInterface.getImageCode().getCode());
		assertEquals("success", WarmApplication.webInterface.sendCode(phone, Host.backend().lastImageCode()));
		assertEquals("true", WarmApplication.webInterface.fakeRegist(guest.getUsername(), password, phone, false, null,
				null, Host.backend().smsCodeFor(phone)));
		assertEquals("true", WarmApplication.webInterface.finishUserInfo(guest.getUsername(), "小暖", "F", "90", null,
				null, null, null));
		// Saves the running version as the last one seen, plus the guest's username and this
		// password, for the next start; the account keeps the guest's username, and the phone
		// becomes its registName.
		FileUtils.addMessage(WarmApplication.spf1, Constant.lastVersionName, SystemUtils.getAppVersionName());
		FileUtils.addMessage(WarmApplication.spf1, Constant.mUsername, guest.getUsername());
		FileUtils.addMessage(WarmApplication.spf1, Constant.mPassword, password);
		return hub(true);
	}

	@Test
	public void theHubAsksForThePrivacyPolicyUntilAcceptedAndOpensBothNotices() throws Exception {
		hub(false);
		PrivateMessageDialog dialog = null;
		// Scans every dialog shown so far; if several are PrivateMessageDialog, the last one is
		// used.
		for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
			if (shown instanceof PrivateMessageDialog) {
				dialog = (PrivateMessageDialog) shown;
			}
		}
		dialog.findViewById(R.id.tv_user_need).performClick();
		assertTrue(Host.followNext() instanceof UserNeedKnowActivity);
		dialog.findViewById(R.id.tv_private).performClick();
		Activity page = Host.followNext();
		assertTrue(page instanceof WebviewActivity);
		assertTrue(page.getIntent().getStringExtra("url").endsWith("/warm/privacyPolicy.html"));
		// Opening either notice does not count as accepting: privatetext stays empty until the OK
		// button stores "1".
		assertEquals("", stored("privatetext"));

		dialog.findViewById(R.id.ok_button).performClick();
		Host.run(100);
		assertEquals("1", stored("privatetext"));
	}

	@Test
	public void aGuestRegistersWithPhoneImageCodeAndSmsCode() throws Exception {
		IndexActiviy index = hub(true);
		// Captured before registering, to show that registering a phone keeps the guest's username
		// as the saved account name while the phone goes to registName.
		String guest = stored(Constant.mUsername);
		menu(index, R.id.user_info_RL);
		LoginActivity login = (LoginActivity) Host.followNext();
		click(login, R.id.login_regist_button);
		RegistActivity regist = (RegistActivity) Host.followNext();
		// Gives the register screen time to load its image code, so lastImageCode() returns the
		// code this screen asked for.
		Host.run(500);
		String phone = newPhone();
		type(regist, R.id.usernameET, phone);
		type(regist, R.id.etImageCode, Host.backend().lastImageCode());
		click(regist, R.id.get_code_button);
		// Lets the SMS request reach the server before smsCodeFor(phone) is read.
		Host.run(500);
		type(regist, R.id.codeET, Host.backend().smsCodeFor(phone));
		type(regist, R.id.passwordET, "secret66");
		click(regist, R.id.regist_button);

		assertNotNull(Host.runUntilStarted(NickNameActivity.class, 5000));
		assertEquals(phone, stored(Constant.registName));
		assertEquals(guest, stored(Constant.mUsername));
		// A server login with the phone proves the server took the password, not only that the app
		// saved its state.
		assertEquals("true", WarmApplication.webInterface.login(phone, "secret66"));
	}

	@Test
	public void aWrongSmsCodeOrAnEmptyFieldShowsTheCodesMessage() throws Exception {
		IndexActiviy index = hub(true);
		menu(index, R.id.user_info_RL);
		LoginActivity login = (LoginActivity) Host.followNext();
		// With both fields empty, the login button only shows the empty-username toast.
		click(login, R.id.login_button);
		assertEquals(text(R.string.username_null), ShadowToast.getTextOfLatestToast());
		click(login, R.id.login_regist_button);
		RegistActivity regist = (RegistActivity) Host.followNext();
		Host.run(500);
		String phone = newPhone();
		type(regist, R.id.usernameET, phone);
		click(regist, R.id.get_code_button);
		// Asking for an SMS code without an image code is refused with a toast.
		assertEquals("请输入图形验证码!", ShadowToast.getTextOfLatestToast());
		type(regist, R.id.etImageCode, Host.backend().lastImageCode());
		click(regist, R.id.get_code_button);
		Host.run(500);
		// Picks a code that surely differs from the one sent: "111111" when the real code is
		// "000000", otherwise "000000".
		type(regist, R.id.codeET, "000000".equals(Host.backend().smsCodeFor(phone)) ? "111111" : "000000");
		type(regist, R.id.passwordET, "secret66");
		click(regist, R.id.regist_button);
		// Only the server finds the wrong code, so the toast is polled for; nothing is saved as
		// registName.
		awaitToast("短信验证码错误");
		assertEquals("", stored(Constant.registName));
	}

	@Test
	public void aRegisteredUserLogsInWithPhoneAndPassword() throws Exception {
		String phone = newPhone();
		registeredHub(phone, "secret66");
		String account = stored(Constant.mUsername);
		// Clears the saved user, then logs in and saves a fresh guest, so the hub starts as a
		// guest and the login screen does the real login.
		OutLoginDialog.clearUserInfo();
		User guest = WarmApplication.webInterface.getUser();
		WarmApplication.webInterface.login(guest.getUsername(), guest.getPassword());
		FileUtils.addMessage(WarmApplication.spf1, Constant.mUsername, guest.getUsername());
		IndexActiviy index = hub(true);
		menu(index, R.id.user_info_RL);
		LoginActivity login = (LoginActivity) Host.followNext();
		type(login, R.id.usernameET, phone);
		type(login, R.id.passwordET, "secret66");
		click(login, R.id.login_button);
		// Polls for up to 100 × 50 ms for the login screen to finish, which marks a completed
		// login.
		for (int i = 0; i < 100 && !login.isFinishing(); i++) {
			Host.run(50);
		}
		assertTrue(login.isFinishing());
		// After login, the saved username is the account's own name, captured right after
		// registering, not the phone.
		assertEquals(account, stored(Constant.mUsername));
		assertEquals(phone, stored(Constant.registName));
		assertEquals("小暖", stored(Constant.nickName));
	}

	@Test
	public void thirdPartySignInMakesAnAccountThenLogsIntoItAgain() throws Exception {
		IndexActiviy index = hub(true);
		menu(index, R.id.user_info_RL);
		LoginActivity login = (LoginActivity) Host.followNext();
		click(login, R.id.login_regist_button);
		RegistActivity regist = (RegistActivity) Host.followNext();
		// The third-party button on the register screen makes an account and leads to the nickname
		// screen, with a registName beginning "ThirdParty|" and Constant.QQ.
		click(regist, R.id.qq_LL);
		assertNotNull(Host.runUntilStarted(NickNameActivity.class, 5000));
		String thirdId = stored(Constant.thirdId);
		assertTrue(thirdId.length() > 0);
		String account = stored(Constant.mUsername);
		assertTrue(stored(Constant.registName).startsWith("ThirdParty|" + Constant.QQ));

		// Clears only thirdId and signs in again from a fresh login screen; getting back the same
		// thirdId and username shows the second sign-in reused the account.
		FileUtils.addMessage(WarmApplication.spf1, Constant.thirdId, "");
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(again, R.id.qq_LL);
		for (int i = 0; i < 100 && !again.isFinishing(); i++) {
			Host.run(50);
		}
		assertEquals(thirdId, stored(Constant.thirdId));
		assertEquals(account, stored(Constant.mUsername));
	}

	@Test
	public void aForgottenPasswordIsResetWithAnSmsCode() throws Exception {
		String phone = newPhone();
		registeredHub(phone, "secret66");
		OutLoginDialog.clearUserInfo();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.forget_password_button);
		ForgetPassWordActivity forget = (ForgetPassWordActivity) Host.followNext();
		Host.run(500);
		type(forget, R.id.usernameET, phone);
		type(forget, R.id.etImageCode, Host.backend().lastImageCode());
		click(forget, R.id.get_code_button);
		Host.run(500);
		type(forget, R.id.codeET, Host.backend().smsCodeFor(phone));
		type(forget, R.id.passwordET, "newpass77");
		click(forget, R.id.regist_button);
		// Success shows only as a toast, so it is polled for; the new password is then checked
		// with a server login.
		awaitToast(text(R.string.reset_success));
		assertEquals("true", WarmApplication.webInterface.login(phone, "newpass77"));
	}

	@Test
	public void aNewAccountGivesItsNicknameSexDecadeAndModel() throws Exception {
		IndexActiviy index = hub(true);
		String phone = newPhone();
		// Registers the hub's guest directly, so the menu tap leads to the nickname screen of an
		// account that has a phone but no nickname yet.
		WarmApplication.webInterface.getImageCode();
		WarmApplication.webInterface.sendCode(phone, Host.backend().lastImageCode());
		assertEquals("true", WarmApplication.webInterface.fakeRegist(stored(Constant.mUsername), "secret66", phone,
				false, null, null, Host.backend().smsCodeFor(phone)));
		menu(index, R.id.user_info_RL);
		NickNameActivity nick = (NickNameActivity) Host.followNext();
		// The nickname is checked before sex: an empty nickname gives one toast, and a nickname
		// with no sex chosen gives another.
		click(nick, R.id.next_step_button);
		assertEquals(text(R.string.nick_name_null), ShadowToast.getTextOfLatestToast());
		type(nick, R.id.nick_name_ET, "夜航船");
		click(nick, R.id.next_step_button);
		assertEquals(text(R.string.sex_null), ShadowToast.getTextOfLatestToast());
		click(nick, R.id.man_img);
		click(nick, R.id.TV90);
		click(nick, R.id.next_step_button);
		UserModelActivity model = Host.runUntilStarted(UserModelActivity.class, 5000);
		// The chosen sex reaches the model screen as the "sex" extra, "M" after man_img.
		assertEquals("M", model.getIntent().getStringExtra("sex"));
		click(model, R.id.enthusiast_RL);
		click(model, R.id.finish_button);
		for (int i = 0; i < 100 && !model.isFinishing(); i++) {
			Host.run(50);
		}
		assertEquals("true", WarmApplication.webInterface.getUserInfo());
		assertEquals("夜航船", stored(Constant.nickName));
		assertEquals("M", stored(Constant.sex));
		assertEquals(text(R.string.enthusiast), stored(Constant.model));
	}

	@Test
	public void theSideMenuChangesThePassword() throws Exception {
		String phone = newPhone();
		IndexActiviy index = registeredHub(phone, "secret66");
		menu(index, R.id.change_password_rl);
		ChangePasswordActivity change = (ChangePasswordActivity) Host.followNext();
		type(change, R.id.password_et, "newpass77");
		// A confirmation that does not match is rejected with a toast before the password is sent.
		type(change, R.id.password_confirm_et, "other88");
		click(change, R.id.finish_button);
		assertEquals(text(R.string.change_password_not_same), ShadowToast.getTextOfLatestToast());
		type(change, R.id.password_confirm_et, "newpass77");
		click(change, R.id.finish_button);
		for (int i = 0; i < 100 && !change.isFinishing(); i++) {
			Host.run(50);
		}
		assertTrue(change.isFinishing());
		// The change must show both in the saved password and in a server login with the phone.
		assertEquals("newpass77", stored(Constant.mPassword));
		assertEquals("true", WarmApplication.webInterface.login(phone, "newpass77"));
	}

	@Test
	public void theSideMenuBindsAPhoneNumber() throws Exception {
		IndexActiviy index = hub(true);
		// The third-party id is "wx" plus a fresh phone number, registered directly as
		// Constant.weixin with no password or phone, so the bind screen has a phone to add.
		String thirdId = "wx" + newPhone();
		assertEquals("true", WarmApplication.webInterface.fakeRegist(stored(Constant.mUsername), null, null, true,
				thirdId, Constant.weixin, null));
		// Logs in by thirdId with no password, so the client acts as this account before the menu
		// is used.
		assertEquals("true", WarmApplication.webInterface.login(thirdId, null));
		WarmApplication.webInterface.finishUserInfo(stored(Constant.mUsername), "小暖", "F", "90", null, null, null, null);
		WarmApplication.webInterface.getUserInfo();
		menu(index, R.id.bind_phone_number_rl);
		BindPhoneNumberActivity bind = (BindPhoneNumberActivity) Host.followNext();
		Host.run(500);
		String phone = newPhone();
		type(bind, R.id.phone_et, phone);
		type(bind, R.id.etImageCode, Host.backend().lastImageCode());
		click(bind, R.id.get_code_button);
		Host.run(500);
		type(bind, R.id.code_et, Host.backend().smsCodeFor(phone));
		click(bind, R.id.commit_button);
		Host.run(1000);
		assertTrue(WarmApplication.webInterface.isBindingPhoneNumber().contains(phone));
		// The screen shows the phone label, a full-width colon and then the bound number.
		assertEquals(bind.getString(R.string.phone) + "：" + phone, ((TextView) bind.findViewById(R.id.phone_tv)).getText().toString());
	}

	@Test
	public void loggingOutLogsInAgainAsANewGuest() throws Exception {
		IndexActiviy index = registeredHub(newPhone(), "secret66");
		String account = stored(Constant.mUsername);
		menu(index, R.id.out_login_RL);
		OutLoginDialog dialog = (OutLoginDialog) ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.out_login).performClick();
		// Logout clears the account and then signs in a new guest, so the loop waits until both a
		// different username and a non-empty token are saved.
		for (int i = 0; i < 100 && (account.equals(stored(Constant.mUsername)) || stored(Constant.token).isEmpty()); i++) {
			Host.run(50);
		}
		assertTrue(!account.equals(stored(Constant.mUsername)));
		assertEquals("", stored(Constant.registName));
		assertTrue(stored(Constant.token).contains("sid="));
	}

	@Test
	public void myHomePageShowsMyNameAndOpensTheAboutPage() throws Exception {
		IndexActiviy index = registeredHub(newPhone(), "secret66");
		menu(index, R.id.user_info_RL);
		MyHomeActivity home = (MyHomeActivity) Host.followNext();
		Host.run(1000);
		// Host.shownTexts collects the texts on screen; the nickname set at registration must be
		// among them.
		assertTrue(Host.shownTexts(home).contains("小暖"));
		click(home, R.id.about_rl);
		assertTrue(Host.followNext() instanceof WebviewActivity);
	}

	/** A new user's avatar screen with a photo taken with the camera and cropped, ready to save. */
	private static ChangePhotoActivity1 croppedPhoto() throws Exception {
		IndexActiviy index = registeredHub(newPhone(), "secret66");
		menu(index, R.id.user_info_RL);
		MyHomeActivity home = (MyHomeActivity) Host.followNext();
		click(home, R.id.image);
		ChangePhotoActivity1 photo = (ChangePhotoActivity1) Host.followNext();
		click(photo, R.id.take_photo_button);
		ShadowActivity shadow = shadowOf(photo);
		// The take-photo tap starts the camera for a result; its EXTRA_OUTPUT Uri gives the path
		// where the app looks for the picture.
		Intent camera = shadow.getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A 40×40 blue bitmap is saved as JPEG at quality 90 to that path; the file must exist
		// before RESULT_OK is delivered.
		Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(shot.getPath())) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Delivering the camera result makes the app start its crop intent, which is checked next
		// by its action.
		shadow.receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// the host's content resolver reads the cropped file back, as the device's would
		shadowOf(photo.getContentResolver()).registerInputStream(shot, new FileInputStream(shot.getPath()));
		// The crop result carries no data intent; after it, the screen is ready for save_button.
		shadow.receiveResult(crop, Activity.RESULT_OK, null);
		return photo;
	}

	@Test
	public void theAvatarIsTakenWithTheCameraCroppedAndUploaded() throws Exception {
		ChangePhotoActivity1 photo = croppedPhoto();
		click(photo, R.id.save_button);
		for (int i = 0; i < 100 && !photo.isFinishing(); i++) {
			Host.run(50);
		}
		assertEquals("true", WarmApplication.webInterface.getUserInfo());
		// Once the profile is read again, the uploaded avatar's stored path must start with
		// /upload/photo/.
		assertTrue(stored(Constant.photo).startsWith("/upload/photo/"));
	}

	@Test
	public void anAvatarTheServerDidNotTakeIsReportedAndTheScreenStays() throws Exception {
		ChangePhotoActivity1 photo = croppedPhoto();
		// Stopping the server makes the upload fail; the finally block calls Host.backend() again,
		// as @BeforeClass does, so later tests find a server.
		BackendServer.current().stop();
		try {
			click(photo, R.id.save_button);
			Host.run(1500);
			assertEquals(photo.getString(R.string.commit_fail), ShadowToast.getTextOfLatestToast());
			// A failed upload leaves the avatar screen open.
			assertFalse(photo.isFinishing());
		} finally {
			Host.backend();
		}
	}

	@Test
	public void myHomePageEditsNicknameSexEmailAndSignature() throws Exception {
		IndexActiviy index = registeredHub(newPhone(), "secret66");
		menu(index, R.id.user_info_RL);
		MyHomeActivity home = (MyHomeActivity) Host.followNext();
		click(home, R.id.nick_name_text);
		ChangeNickNameActivity nick = (ChangeNickNameActivity) Host.followNext();
		// Clearing the field first checks the empty-nickname toast on this edit screen as well.
		type(nick, R.id.nick_name_ET, "");
		click(nick, R.id.right_button);
		assertEquals(text(R.string.nick_name_null), ShadowToast.getTextOfLatestToast());
		type(nick, R.id.nick_name_ET, "月光");
		click(nick, R.id.right_button);
		awaitToast(text(R.string.finish));

		click(home, R.id.my_info_rl);
		UserInfoUserActivity info = (UserInfoUserActivity) Host.followNext();
		click(info, R.id.userinfo_reset_img_ll);
		ModifyUserInfoActivity modify = (ModifyUserInfoActivity) Host.followNext();
		// The sex row opens a dialog; man_RL in it picks "M", checked at the end.
		click(modify, R.id.sex_RL);
		ShadowDialog.getLatestDialog().findViewById(R.id.man_RL).performClick();
		Host.run(500);
		click(modify, R.id.user_email_RL);
		ChangeNickNameActivity email = (ChangeNickNameActivity) Host.followNext();
		type(email, R.id.nick_name_ET, "yue@warm");
		click(email, R.id.right_button);
		assertEquals(text(R.string.email_form_error), ShadowToast.getTextOfLatestToast());
		type(email, R.id.nick_name_ET, "yue@warm.example");
		click(email, R.id.right_button);
		awaitToast(text(R.string.finish));
		click(info, R.id.synopsis_reset_img_ll);
		ChangeSynopsisActivity synopsis = (ChangeSynopsisActivity) Host.followNext();
		type(synopsis, R.id.edit_text, "爱做梦的人");
		// The last edit's toast already shows the finish text, so without this reset awaitToast
		// would pass before the signature is saved.
		ShadowToast.reset();
		click(synopsis, R.id.right_button);
		awaitToast(text(R.string.finish));

		// All four edits are read back from the profile the server returns.
		assertEquals("true", WarmApplication.webInterface.getUserInfo());
		assertEquals("月光", stored(Constant.nickName));
		assertEquals("M", stored(Constant.sex));
		assertEquals("yue@warm.example", stored(Constant.email));
		assertEquals("爱做梦的人", stored(Constant.descr));
	}
}
