package com.velvovia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.velvovia.activity.GuidesFromCity_;
import com.velvovia.activity.YopeguStartSyncronization;
import com.velvovia.application.VelvoVia;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Does the host's part for a run of the app under Robolectric: idles the main looper, runs each
 * service the app starts, follows each activity it opens, and reports the location.
 */
public class AppDriver {

	public final List<ActivityController<? extends Activity>> controllers = new ArrayList<ActivityController<? extends Activity>>();
	public final List<Class<?>> servicesRun = new ArrayList<Class<?>>();
	/** The intents the app sent to other apps (no component of its own), such as a browser's. */
	public final List<Intent> otherApps = new ArrayList<Intent>();
	public boolean print;

	public static VelvoVia app() {
		return (VelvoVia) RuntimeEnvironment.getApplication();
	}

	public <T extends Activity> T launch(Class<T> activityClass) {
		return open(activityClass, new Intent(app(), activityClass));
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	<T extends Activity> T open(Class<T> activityClass, Intent intent) {
		ActivityController controller = Robolectric.buildActivity(activityClass, intent).setup();
		controllers.add(controller);
		shadowOf(Looper.getMainLooper()).idle();
		return (T) controller.get();
	}

	public Activity current() {
		for (int i = controllers.size() - 1; i >= 0; i--) {
			Activity activity = controllers.get(i).get();
			if (!activity.isFinishing() && !activity.isDestroyed()) {
				return activity;
			}
		}
		return null;
	}

	/** The located position, as the GPS and the geocoder would report it. */
	public static void locate(double latitude, double longitude, String locality) {
		LocalityGeocoder.locality = locality;
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}

	/** One step of the host: the main looper, the started services, the opened activities. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void step() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		Intent service;
		while ((service = shadowOf(app()).getNextStartedService()) != null) {
			if (service.getComponent() == null) {
				continue;
			}
			Class serviceClass = Class.forName(service.getComponent().getClassName());
			servicesRun.add(serviceClass);
			Robolectric.buildIntentService(serviceClass, service).create().handleIntent().destroy();
		}
		Intent started;
		while ((started = shadowOf(app()).getNextStartedActivity()) != null) {
			if (started.getComponent() == null) {
				otherApps.add(started);
				continue;
			}
			Class activityClass = Class.forName(started.getComponent().getClassName());
			Activity opened = open(activityClass, started);
			if (print) {
				System.out.println(screen(opened));
			}
		}
		for (ActivityController<? extends Activity> controller : controllers) {
			if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
				controller.pause().stop().destroy();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the host until the condition holds; false when the time runs out. */
	/** Starts the app located in Hamburg and runs it until the guides of the city are on show. */
	public GuidesFromCity_ startToGuides() throws Exception {
		launch(YopeguStartSyncronization.class);
		locate(53.5511, 9.9937, "Hamburg");
		runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return current() instanceof GuidesFromCity_
						&& ((GuidesFromCity_) current()).findViewById(R.id.guidesFromCityList) != null
						&& ((AdapterView<?>) current().findViewById(R.id.guidesFromCityList)).getAdapter() != null;
			}
		}, 60000);
		return (GuidesFromCity_) current();
	}

	/** The user leaves the app: every activity still open is closed. */
	public void closeAll() throws Exception {
		for (ActivityController<? extends Activity> controller : controllers) {
			if (!controller.get().isDestroyed()) {
				controller.get().finish();
			}
		}
		step();
	}

	public boolean runUntil(Callable<Boolean> condition, long timeoutMillis) throws Exception {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			step();
			if (condition.call()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(20);
		}
	}

	/** The activity and the texts on show, with a line a list row. */
	public static String screen(Activity activity) {
		StringBuilder text = new StringBuilder("== " + activity.getClass().getSimpleName() + "\n");
		describe(activity.getWindow().getDecorView(), text);
		return text.toString();
	}

	static void describe(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof AdapterView) {
			Adapter adapter = ((AdapterView<?>) view).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				StringBuilder row = new StringBuilder();
				describe(adapter.getView(i, null, (ViewGroup) view), row);
				text.append("  - ").append(row.toString().trim().replace("\n", " | ")).append("\n");
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				describe(group.getChildAt(i), text);
			}
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(((TextView) view).getText()).append("\n");
		}
	}
}
