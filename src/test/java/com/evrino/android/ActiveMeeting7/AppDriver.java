package com.evrino.android.ActiveMeeting7;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import server.MeetingServer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.EditText;

/**
 * Test helper: plays Android's part between the app's activities (starts each one the app asks for, hands
 * the result back when it finishes) while the main looper runs in real time.
 */
class AppDriver {
	/**
	 * Parallel to stack: index i holds the request code that the activity at stack index i was
	 * started with. The root uses -1.
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Integer> requestCodes = new ArrayList<>();
	/** Intents the app started for other apps (camera, package installer), in order. */
	final List<IntentForResult> outside = new ArrayList<>();

	/** Starts the meeting server stand-in in this JVM on the app's default port. */
	static MeetingServer startServer() throws Exception {
		// The config path is relative to the working directory. Port 1089 must match the one in
		// enter's link and in boardUnits.
		MeetingServer server = new MeetingServer("stubs/server/meeting.conf", 1089);
		server.start();
		return server;
	}

	/** Starts the app with a login link and runs it until it is in the meeting. */
	static AppDriver enter(String user, String password, int roomId) {
		return enter(ActiveMeeting7Activity.class, user, password, roomId);
	}

	/** Like enter(user, password, roomId), with a subclass of the main activity (e.g. one that notes native calls). */
	static AppDriver enter(Class<? extends ActiveMeeting7Activity> main, String user, String password, int roomId) {
		// User and password are appended unescaped.
		AppDriver app = new AppDriver(main, new Intent(Intent.ACTION_VIEW, Uri.parse("activemeeting:srvip=127.0.0.1&srvtcpport=1089&username="
				+ user + "&password=" + password + "&roomid=" + roomId)));
		assertTrue("entered the meeting", app.runUntil(() -> ActiveMeeting7Activity.isLogined
				&& app.front() instanceof ActiveMeeting7Activity, 20000));
		return app;
	}

	AppDriver(Intent intent) {
		this(ActiveMeeting7Activity.class, intent);
	}

	AppDriver(Class<? extends Activity> main, Intent intent) {
		// The root gets -1. The root is never popped (step needs size > 1), so that code is never
		// handed back.
		push(Robolectric.buildActivity(main, intent), -1);
	}

	Activity front() {
		// The stack is never empty: the constructor pushes the root and step never removes the
		// last entry.
		return stack.get(stack.size() - 1).get();
	}

	/** Runs the app for ms of real time. */
	void run(long ms) {
		runUntil(() -> false, ms);
	}

	/** Runs the app until the condition holds or ms have passed; returns the condition. */
	boolean runUntil(BooleanSupplier condition, long ms) {
		// Uses wall-clock time, not looper time, because the server and the app's own threads run
		// in real time. A condition that already holds returns true without running the app.
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			try {
				// The sleep gives background threads real time. Each pass then advances the looper
				// by the same 10 ms.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return false;
			}
			step();
		}
		return true;
	}

	private void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		Activity top = front();
		// Takes at most one started activity per step; any others are handled on later steps.
		IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
		// Only activities of the app's own package are built here. Intents with no component, or
		// for another package, go to outside.
		if (next != null && next.intent.getComponent() != null
				&& next.intent.getComponent().getPackageName().equals(top.getPackageName())) {
			// The caller is paused and stopped before the new activity is set up, as on a device.
			stack.get(stack.size() - 1).pause().stop();
			try {
				Class<? extends Activity> cls = Class.forName(next.intent.getComponent().getClassName())
						.asSubclass(Activity.class);
				push(Robolectric.buildActivity(cls, next.intent), next.requestCode);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		} else if (next != null) {
			outside.add(next);
		} else if (top.isFinishing() && stack.size() > 1) {
			int resultCode = shadowOf(top).getResultCode();
			Intent data = shadowOf(top).getResultIntent();
			// remove(int) removes by index. It must run before the stack shrinks so both lists
			// stay aligned.
			int requestCode = requestCodes.remove(stack.size() - 1);
			stack.remove(stack.size() - 1).pause().stop().destroy();
			ActivityController<? extends Activity> caller = stack.get(stack.size() - 1);
			// The caller is restarted and receives the result before onResume, in Android's order.
			caller.restart().start();
			shadowOf(caller.get()).callOnActivityResult(requestCode, resultCode, data);
			caller.resume().visible();
		}
	}

	/**
	 * Both lists grow before setup, so they stay aligned even if setup starts another activity.
	 */
	private void push(ActivityController<? extends Activity> controller, int requestCode) {
		stack.add(controller);
		requestCodes.add(requestCode);
		controller.setup();
	}

	/** Writes every window on the screen, dialogs and pop-ups included, to a PNG file. */
	void screenshot(File file) throws Exception {
		DisplayMetrics dm = front().getResources().getDisplayMetrics();
		Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (String name : windows.getViewRootNames()) {
			View root = windows.getRootView(name);
			if (root.getVisibility() != View.VISIBLE || !(root.getLayoutParams() instanceof WindowManager.LayoutParams))
				continue;
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
			if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0)
				canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
			Rect place = new Rect();
			// Gravity 0 means top-left. Example: a 400x300 CENTER dialog on a 1280x800 screen
			// lands at (440, 250).
			Gravity.apply(lp.gravity == 0 ? Gravity.TOP | Gravity.LEFT : lp.gravity, root.getWidth(), root.getHeight(),
					new Rect(0, 0, dm.widthPixels, dm.heightPixels), lp.x, lp.y, place);
			canvas.save();
			canvas.translate(place.left, place.top);
			root.draw(canvas);
			canvas.restore();
		}
		// The file must have a parent directory; a bare file name gives null here.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The view with this id in the front-most window that holds one (pop-ups and dialogs included). */
	@SuppressWarnings("unchecked")
	<T extends View> T find(int id) {
		// A later root overwrites an earlier match, so the last root listed that holds the id
		// wins. Returns null if no root holds it.
		View found = null;
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (String name : windows.getViewRootNames()) {
			View v = windows.getRootView(name).findViewById(id);
			if (v != null)
				found = v;
		}
		return (T) found;
	}

	/** The user's line in the server console's `who` (status, video frames, voice bytes). */
	static String who(MeetingServer server, String user) {
		// \R matches any line break. The user name is put into the regex unquoted. Returns "" when
		// the user is not listed.
		for (String line : server.command("who").split("\\R")) {
			if (line.matches("\\s*\\d+ " + user + " .*"))
				return line;
		}
		return "";
	}

	/** Types the text into the activity's edit field with this id. */
	static void set(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks the views with these ids, one after the other, in the activity in front. */
	void click(int... ids) {
		for (int id : ids) {
			front().findViewById(id).performClick();
			// 50 ms lets each click's effects, such as an opened menu, settle before the next
			// click.
			run(50);
		}
	}

	/** Sends one finger's gesture to a view: down at the first point, a move to each next one, up at the last. */
	static void drag(View view, float... xy) {
		long t = SystemClock.uptimeMillis();
		// Needs at least one point; with none, k becomes -2 and indexing fails. An odd trailing
		// value is ignored. Example: 3 points give down p0, move p1, move p2, up p2. One point
		// gives down and up at the same place.
		int n = xy.length / 2;
		for (int i = 0; i <= n; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == n ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			int k = Math.min(i, n - 1) * 2;
			// Events are 10 ms apart in event time.
			MotionEvent e = MotionEvent.obtain(t, t + i * 10, action, xy[k], xy[k + 1], 0);
			view.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/** Sends one touch event to a view. */
	static void touch(View view, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A private field of an app object, for state the app shows only on a surface. */
	static Object field(Object o, String name) throws Exception {
		// getDeclaredField sees only fields declared on the runtime class itself, so a field
		// inherited from a superclass is not found.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Enters the room as a second participant over the server's protocol and returns its whiteboard units. */
	static List<byte[]> boardUnits(String user, int roomId) {
		try (Socket s = new Socket("127.0.0.1", 1089)) {
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			DataInputStream in = new DataInputStream(s.getInputStream());
			byte[] line = ("&username=" + user + "&password=" + user + "&serverutf8=1").getBytes(StandardCharsets.UTF_8);
			// Packet layout: little-endian length counting the kind and payload, then the kind,
			// then the payload. Example: a 30-byte line gives 38 bytes with a length field of 34.
			out.write(ByteBuffer.allocate(8 + line.length).order(ByteOrder.LITTLE_ENDIAN).putInt(4 + line.length).putInt(1).put(line).array());
			// Length 12 covers the kind, the room id and a trailing zero int.
			out.write(ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).putInt(12).putInt(2).putInt(roomId).putInt(0).array());
			// The socket has no timeout. This waits until the list arrives; a closed connection
			// ends in an EOFException.
			while (true) {
				// readInt is big-endian; reverseBytes yields the little-endian value. The 4
				// subtracted is the kind field.
				byte[] p = new byte[Integer.reverseBytes(in.readInt()) - 4];
				int kind = Integer.reverseBytes(in.readInt());
				in.readFully(p);
				ByteBuffer b = ByteBuffer.wrap(p).order(ByteOrder.LITTLE_ENDIAN);
				if (kind != 104 || b.getInt() != 2)	// S_EWB with the EWB_RCVLAST list
					continue;
				List<byte[]> units = new ArrayList<>();
				// The list is a count, then for each unit a length followed by its bytes.
				for (int i = b.getInt(); i > 0; i--) {
					byte[] u = new byte[b.getInt()];
					b.get(u);
					units.add(u);
				}
				return units;
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Runs the action and the app until the app calls System.exit, which is kept from ending the test JVM; returns its status, or -1 after ms. */
	int runUntilExit(Runnable action, long ms) {
		// -1 means no exit was seen, so an app exiting with -1 cannot be told apart from a
		// timeout.
		int[] status = { -1 };
		SecurityManager before = System.getSecurityManager();
		// The empty checkPermission allows everything else, including restoring the previous
		// manager in finally. This needs a JVM that still permits System.setSecurityManager.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int code) {
				status[0] = code;
				// Throwing stops the exit. On the test thread, whether from action or a looper
				// step, it lands in the catch below with the status already stored.
				throw new SecurityException("System.exit(" + code + ")");
			}
		});
		try {
			action.run();
			runUntil(() -> status[0] != -1, ms);
		} catch (SecurityException e) {
		} finally {
			// Restored even when the action or the run fails.
			System.setSecurityManager(before);
		}
		return status[0];
	}
}
