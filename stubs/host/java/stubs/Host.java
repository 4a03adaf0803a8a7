/*
 * Stand-in for the Android host's part, which Robolectric records but does not carry out: it
 * creates the services the app starts, launches the activities it starts, and hands each result
 * back to the activity that asked for it when the started one finishes.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSensor;

public class Host {
	private static final Field STARTED_FOR_RESULT;
	private static final Field ATTACH_INFO;
	private static final Field DRAWING_TIME;
	static {
		try {
			STARTED_FOR_RESULT = Activity.class.getDeclaredField("mStartedActivity");
			STARTED_FOR_RESULT.setAccessible(true);
			ATTACH_INFO = View.class.getDeclaredField("mAttachInfo");
			ATTACH_INFO.setAccessible(true);
			DRAWING_TIME = Class.forName("android.view.View$AttachInfo").getDeclaredField("mDrawingTime");
			DRAWING_TIME.setAccessible(true);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static final int FRAME_MILLIS = 16;
	private static final int STEP_MILLIS = 250;

	private final Application app = RuntimeEnvironment.getApplication();
	/** The activity stack, the top last. */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	/** For each activity started for a result: the intent and the activity to answer. */
	private final Map<Activity, Object[]> waiting = new HashMap<Activity, Object[]>();
	private final Map<Class<?>, Service> services = new HashMap<Class<?>, Service>();
	private final Deque<Activity> starters = new ArrayDeque<Activity>();
	private boolean verbose;
	private Activity shown;

	/** Grants what the manifest asks for and creates the services the application started. */
	public Host() throws Exception {
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		shadowOf(app).grantPermissions(info.requestedPermissions);
		// the phone's clock shows the time of day: Robolectric's starts at 1970 otherwise
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		// the phone's accelerometer
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// frames come at a display's pace, not all at once: a screen that lays itself out again
		// after each layout then keeps the looper busy only as a phone would
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(FRAME_MILLIS));
		settle();
	}

	/** Prints each screen as it comes. */
	public Host verbose() {
		verbose = true;
		return this;
	}

	public Activity launchLauncher() {
		return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	public Activity launch(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			if (!stack.isEmpty()) {
				// The covered activity is only paused, never stopped, whereas Android also stops
				// an activity that a full-screen one covers; returning to it therefore runs
				// onResume without onRestart and onStart.
				stack.get(stack.size() - 1).windowFocusChanged(false).pause();
			}
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
			if (controller.get().isFinishing()) {
				// finished in onCreate: Android goes straight on to onDestroy
				controller.destroy();
				settle();
				return controller.get();
			}
			stack.add(controller);
			controller.start().postCreate(null).resume().visible().topActivityResumed(true);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MILLIS)); // its first frame
			controller.windowFocusChanged(true);
			settle();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** The topmost live activity of that class, or null. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T find(Class<T> type) {
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (stack.get(i).get().getClass() == type) {
				return (T) stack.get(i).get();
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public <T extends Service> T service(Class<T> type) {
		return (T) services.get(type);
	}

	/** Runs the main looper for the given time, doing the host's part as things happen. */
	public void run(long millis) {
		for (long done = 0; done < millis; done += STEP_MILLIS) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MILLIS));
			settle();
		}
	}

	/** Carries out what the app asked for since the last call. */
	public void settle() {
		for (boolean busy = true; busy;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MILLIS));
			draw();
			shadowOf(Looper.getMainLooper()).idle();
			busy = startServices() | startActivities() | finishActivities();
		}
		if (verbose && top() != shown) {
			shown = top();
			if (shown != null) {
				StringBuilder texts = new StringBuilder();
				collectTexts(shown.getWindow().getDecorView(), texts);
				System.out.println("[screen] " + shown.getClass().getSimpleName() + ":" + texts);
			}
		}
	}

	/** The display's part: drawing the top screen is what moves view animations on to their end. */
	private void draw() {
		if (top() == null) {
			return;
		}
		View decor = top().getWindow().getDecorView();
		try {
			// the frame's time, which Android's own drawing sets before each frame
			Object attachInfo = ATTACH_INFO.get(decor);
			if (attachInfo != null) {
				DRAWING_TIME.setLong(attachInfo, SystemClock.uptimeMillis());
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		Bitmap screen = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(screen));
	}

	private boolean startServices() {
		Intent intent = shadowOf(app).getNextStartedService();
		if (intent == null) {
			return false;
		}
		try {
			Class<?> type = Class.forName(intent.getComponent().getClassName());
			if (!services.containsKey(type)) {
				@SuppressWarnings("unchecked")
				Service service = Robolectric.buildService((Class<Service>) type, intent).create().startCommand(0, 1).get();
				services.put(type, service);
			}
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		return true;
	}

	private boolean startActivities() {
		for (ActivityController<? extends Activity> c : stack) {
			try {
				if (STARTED_FOR_RESULT.getBoolean(c.get())) {
					STARTED_FOR_RESULT.setBoolean(c.get(), false);
					starters.add(c.get());
				}
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		ShadowActivity.IntentForResult next = shadowOf(app).getNextStartedActivityForResult();
		if (next == null) {
			return false;
		}
		Activity starter = next.requestCode >= 0 ? starters.poll() : null;
		Activity started = launch(next.intent);
		if (starter != null) {
			waiting.put(started, new Object[] {next.intent, starter});
		}
		return true;
	}

	private boolean finishActivities() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			Activity activity = c.get();
			if (!activity.isFinishing()) {
				continue;
			}
			boolean wasTop = i == stack.size() - 1;
			stack.remove(i);
			c.pause().stop().destroy();
			Object[] asked = waiting.remove(activity);
			if (asked != null && controllerOf((Activity) asked[1]) != null) {
				ShadowActivity finished = shadowOf(activity);
				shadowOf((Activity) asked[1]).receiveResult((Intent) asked[0], finished.getResultCode(), finished.getResultIntent());
			}
			if (wasTop && !stack.isEmpty()) {
				stack.get(stack.size() - 1).resume().windowFocusChanged(true);
			}
			return true;
		}
		return false;
	}

	private ActivityController<? extends Activity> controllerOf(Activity activity) {
		for (ActivityController<? extends Activity> c : stack) {
			if (c.get() == activity) {
				return c;
			}
		}
		return null;
	}

	private static void collectTexts(View view, StringBuilder out) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(" [").append(((TextView) view).getText()).append("]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
