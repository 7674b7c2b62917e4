/*
 * Prints what a first-time player sees instead of asserting it, so this test fails only when an
 * expected view or dialog is absent.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kyapk.snyly.huawei.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Robolectric hosts MainActivity as the launcher starts it, the 3-second splash passes,
 * and what the screen shows is printed. Run with mvn -B -q test -Dtest=StartMainActivity
 */
@RunWith(RobolectricTestRunner.class)
public class StartMainActivity {
	@Test
	public void start() {
		// Sends android.util.Log output to the console along with the printed texts.
		ShadowLog.stream = System.out;
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		// Runs the splash's 3-second delay, after which the latest dialog is expected to be the
		// privacy dialog. If there is none, getWindow is called on null and throws.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		System.out.println("\n== Splash ==");
		print(activity.findViewById(R.id.mainFrameLayout));
		System.out.println("\n== Privacy dialog ==");
		print(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	private static void print(View view) {
		// An invisible view is skipped together with all its children, so hidden buttons and
		// layouts print nothing.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
		}
	}
}
