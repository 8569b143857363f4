package tordador.cow.code.ee.sandscan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Test helpers that move between the app's screens as Android would. */
class Screens {

	/** Starts the activity that the given one last asked for. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName()))
			throw new AssertionError("not started: " + type.getSimpleName() + ", but " + intent);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Hands the finished activity's result back to the one that started it. */
	static void giveResult(Activity to, Activity finished) {
		if (!finished.isFinishing())
			throw new AssertionError(finished.getClass().getSimpleName() + " has not finished");
		shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	/** Runs the main looper, its clock moving on, until done holds. */
	static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 60_000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static SharedPreferences settings() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("SandScansettings", Context.MODE_PRIVATE);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static boolean dialogShown() {
		return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
	}

	static void cancelDialog() {
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts that the screen shows, in order. */
	static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<>();
		for (TextView view : shown(activity.findViewById(android.R.id.content), new ArrayList<>()))
			if (view.length() > 0)
				texts.add(view.getText().toString());
		return texts;
	}

	/** Clicks the shown view whose text is the given one. */
	static void click(Activity activity, String text) {
		for (TextView view : shown(activity.findViewById(android.R.id.content), new ArrayList<>()))
			if (view.getText().toString().equals(text)) {
				view.performClick();
				return;
			}
		throw new AssertionError("no \"" + text + "\" in " + texts(activity));
	}

	/** The text views shown under the given view, in order. */
	private static List<TextView> shown(View view, List<TextView> found) {
		if (view.getVisibility() != View.VISIBLE)
			return found;
		if (view instanceof TextView)
			found.add((TextView) view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				shown(((ViewGroup) view).getChildAt(i), found);
		return found;
	}
}
