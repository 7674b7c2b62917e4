/*
 * Robolectric tests drive MainActivity from a launcher intent through its 3-second splash, the
 * privacy dialog, and the chain of init, update check, sign-in and player lookup, ending when
 * AppActivity starts. Each test writes the consent flag to shared preferences before launch. To
 * make one step fail, a test queues a status code on that step's per-activity HMS client, because
 * the clients' tasks finish as soon as they are created. Results are read from Robolectric
 * shadows: started intents, the latest dialog or alert, and main-looper time, which must be
 * advanced before the splash ends.
 */
package org.cocos2dx.javascript;

import static android.app.AlertDialog.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.huawei.hms.jos.JosApps;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.openalliance.ad.inter.HiAd;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.kyapk.snyly.huawei.R;

import java.io.ByteArrayInputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Kept so that a test can pause and resume the activity it launched; each launch replaces it.
	 */
	private ActivityController<MainActivity> controller;

	/** Starts MainActivity from the launcher, with the privacy consent stored or not. */
	private MainActivity launch(boolean agreed) {
		// commit() writes synchronously, so the flag is already stored when onCreate reads the
		// preferences.
		prefs().edit().putBoolean("AGREE", agreed).commit();
		controller = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup();
		return controller.get();
	}

	private static Intent launcherIntent() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("file", Context.MODE_PRIVATE);
	}

	/**
	 * Three seconds of main-looper time run the splash's delayed post, which the privacy dialog
	 * test pins to 3000 ms.
	 */
	private static void passSplash() {
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	/** Whether the activity started AppActivity and finished. */
	private static boolean inGame(MainActivity activity) {
		// Each call removes one intent from the shadow's queue, so an intent read here is gone for
		// any later call. Other started activities, such as the sign-in page, are skipped.
		for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
			if (next.getComponent() != null && next.getComponent().getClassName().equals(AppActivity.class.getName())) {
				// Starting the game counts only if the activity has also finished.
				return activity.isFinishing();
			}
		}
		return false;
	}

	private static String text(Window window, int id) {
		return ((TextView) window.findViewById(id)).getText().toString();
	}

	/**
	 * Joins the texts of the visible buttons in the fixed order agree, disagree, confirm, so a
	 * single string shows which buttons are visible.
	 */
	private static String visibleButtons(Dialog dialog) {
		StringBuilder texts = new StringBuilder();
		for (int id : new int[] {R.id.btn_agree, R.id.btn_disagree, R.id.btn_Confirm}) {
			if (dialog.findViewById(id).getVisibility() == View.VISIBLE) texts.append(text(dialog.getWindow(), id));
		}
		return texts.toString();
	}

	private static String latestAlertTitle() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	@Test
	public void splashShowsCopyrightAndASecondLauncherIntentFinishes() {
		MainActivity activity = launch(false);
		assertEquals("著作权人：" + SdkConfig.zzqr, text(activity.getWindow(), R.id.text_zzqr));
		assertEquals("登记号：" + SdkConfig.rzdjh, text(activity.getWindow(), R.id.text_rzdjh));

		// The test expects a second launcher start in a task that already has a root to finish
		// during create, before any splash.
		ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class, launcherIntent());
		shadowOf(second.get()).setIsTaskRoot(false);
		assertTrue(second.create().get().isFinishing());
	}

	@Test
	public void privacyDialogFollowsTheSplashWithThePolicyAndItsButtons() {
		long created = SystemClock.uptimeMillis();
		MainActivity activity = launch(false);
		// setup() moves the clock on while the window is drawn: count from onCreate's post
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(created + 2999 - SystemClock.uptimeMillis()));
		// There is no dialog at 2999 ms after onCreate, and there is one 1 ms later, so the dialog
		// must appear at exactly 3000 ms.
		assertNull(ShadowDialog.getLatestDialog());
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("隐私政策", text(dialog.getWindow(), R.id.tv_title));
		String policy = text(dialog.getWindow(), R.id.tv_content);
		// The policy text must have its company, game and contact mail filled in from the
		// settings, with none of the three placeholder labels left.
		assertTrue(policy.contains("示例甲公司") && policy.contains(SdkConfig.GameName) && policy.contains("service-a@mail.example"));
		assertFalse(policy.contains("游戏主体") || policy.contains("游戏名称") || policy.contains("邮箱地址"));
		assertEquals("同意放弃", visibleButtons(dialog));

		// Type 1 reuses the layout with only the confirm button visible, and clicking it closes
		// the dialog.
		activity.showPrivacy(activity, "privacy.txt", 1);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确认", visibleButtons(confirm));
		confirm.findViewById(R.id.btn_Confirm).performClick();
		assertFalse(confirm.isShowing());
	}

	@Test
	public void agreeStoresConsentAndGoesOnToInit() {
		MainActivity activity = launch(false);
		passSplash();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Agreeing closes the dialog, stores AGREE as true, and goes on through the HMS steps,
		// none of which fail here, to the game.
		dialog.findViewById(R.id.btn_agree).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(prefs().getBoolean("AGREE", false));
		assertTrue(inGame(activity));
	}

	@Test
	public void storedConsentGoesThroughInitUpdateSignInAndPlayerToTheGame() {
		// With consent already stored, the splash leads straight to init: no privacy dialog, an
		// update check whose callback was kept, the float window shown, and the game started.
		MainActivity activity = launch(true);
		passSplash();
		assertNull(ShadowDialog.getLatestDialog());
		assertNotNull(JosApps.getAppUpdateClient(activity).callback);
		assertTrue(Games.getBuoyClient(activity).floatWindowShown);
		assertTrue(inGame(activity));
		HiAd hiAd = HiAd.getInstance(activity);
		// The ad SDK is expected to be set to share user info and to log at INFO.
		assertTrue(hiAd.userInfoEnabled && hiAd.logEnabled);
		assertEquals(Log.INFO, hiAd.logLevel);
	}

	private MainActivity initFailingWith(int statusCode) {
		MainActivity activity = launch(true);
		// Queued before the splash ends, because init runs only after the splash and its task
		// takes the code from the queue when init is called.
		JosApps.getJosAppsClient(activity).failures.add(statusCode);
		passSplash();
		return activity;
	}

	@Test
	public void initFailuresShowTheirDialogsOrRetry() {
		// 7401 and 7003 each stop short of the game and show their own alert title.
		assertFalse(inGame(initFailingWith(7401)));
		assertEquals("温馨提示", latestAlertTitle());
		assertFalse(inGame(initFailingWith(7003)));
		assertEquals("网络异常", latestAlertTitle());

		// For 7002, the alert's positive button finishes the activity once the looper has run.
		MainActivity offline = initFailingWith(7002);
		assertEquals("网络异常", latestAlertTitle());
		ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(offline.isFinishing());

		// Of these codes, only 907135003 still leads to the game.
		assertTrue(inGame(initFailingWith(907135003)));
	}

	private static Intent signInResult(String json) {
		return new Intent().putExtra("HUAWEIID_SIGNIN_RESULT", json);
	}

	@Test
	public void failedSilentSignInOpensTheSignInPageAndOnlyAFailedStatusPromptsAgain() {
		MainActivity activity = launch(true);
		// Silent sign-in fails once, so the sign-in page is started for a result with request code
		// 999.
		AccountAuthManager.getService(activity, null).failures.add(2001);
		passSplash();
		assertEquals(999, shadowOf(activity).getNextStartedActivityForResult().requestCode);

		// A missing result, an empty string and text that is not JSON are all dropped, with no
		// alert and no game.
		activity.onActivityResult(999, Activity.RESULT_OK, null);
		activity.onActivityResult(999, Activity.RESULT_OK, signInResult(""));
		activity.onActivityResult(999, Activity.RESULT_OK, signInResult("not json"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(inGame(activity));

		// A parsed status other than 0, here 2002, prompts sign-in again. The sign-in service's
		// queue is empty by then, so confirming leads to the game.
		activity.onActivityResult(999, Activity.RESULT_OK, signInResult("{\"statusCode\":2002}"));
		assertEquals("登录提醒", latestAlertTitle());
		ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(inGame(activity));
	}

	@Test
	public void signInResultWithStatusZeroGoesOnToThePlayer() {
		MainActivity activity = launch(true);
		// Without passing the splash, a status-0 result alone stores the account's authorization
		// code and goes on to the game.
		activity.onActivityResult(999, Activity.RESULT_OK,
				signInResult("{\"statusCode\":0,\"account\":{\"displayName\":\"P\",\"authorizationCode\":\"code-1\"}}"));
		assertEquals("code-1", activity.authorizationCode);
		assertTrue(inGame(activity));
	}

	@Test
	public void playerFailureRestartsInitOnlyFor7400And7018() {
		// The test expects 7400 and 7018 to lead to the game after init runs again, since each
		// queue held only one code. 7001 keeps the activity out of the game.
		for (int statusCode : new int[] {7400, 7018, 7001}) {
			MainActivity activity = launch(true);
			Games.getPlayersClient(activity).failures.add(statusCode);
			passSplash();
			assertEquals(statusCode != 7001, inGame(activity));
		}
		// The latest alert comes from the last round, which used 7001.
		assertEquals("登录提醒", latestAlertTitle());
	}

	@Test
	public void updateDialogOnlyForAResultWithUpgradeInfo() {
		MainActivity activity = launch(true);
		passSplash();
		JosApps.AppUpdateClient updates = JosApps.getAppUpdateClient(activity);
		// The first answer from the update client carries only a status, so no update dialog is
		// shown.
		assertNull(updates.shownUpgrade);
		ApkUpgradeInfo info = new ApkUpgradeInfo();
		// A result carrying ApkUpgradeInfo under updatesdk_update_info is passed to the update
		// dialog as the same object.
		updates.callback.onUpdateInfo(new Intent().putExtra("updatesdk_update_info", info));
		assertSame(info, updates.shownUpgrade);
	}

	@Test
	public void floatWindowHidesOnPauseAndShowsOnResumeOnlyAfterInitAndBackDoesNothing() {
		MainActivity activity = launch(true);
		Games.BuoyClient buoy = Games.getBuoyClient(activity);
		// Before init, resuming leaves the float window hidden, and back does not finish the
		// activity.
		controller.pause().resume();
		assertFalse(buoy.floatWindowShown);
		activity.onBackPressed();
		assertFalse(activity.isFinishing());

		// 7001 on the player lookup keeps the activity on screen after init instead of moving to
		// the game.
		Games.getPlayersClient(activity).failures.add(7001);
		passSplash();
		controller.pause();
		assertFalse(buoy.floatWindowShown);
		controller.resume();
		assertTrue(buoy.floatWindowShown);
	}

	@Test
	@Config(qualifiers = "w400dp-h600dp-xxhdpi")
	public void helpersScaleMeasureAndReadOnGivenInput() {
		Context context = RuntimeEnvironment.getApplication();
		// The expected sizes fit a density of 3 with truncation: 10.5 dp gives 31.5, so 31, and
		// 400 and 600 dp give 1200 and 1800 px. A null context gives 10, as a density of 1 would.
		assertEquals(31, MainActivity.dp2px(context, 10.5f));
		assertEquals(10, MainActivity.dp2px(null, 10.5f));
		assertEquals(1200, MainActivity.getScreenWidth(context));
		assertEquals(1800, MainActivity.getScreenHeight(context));
		// Each line read is followed by a newline, including the last line, which had none.
		assertEquals("著作\n权\n", MainActivity.getString(new ByteArrayInputStream("著作\n权".getBytes(UTF_8))));
	}
}
