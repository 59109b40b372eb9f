/*
 * Acts as the Android system and the backend for the tests. It starts or reuses a separate server
 * process and seeds it over HTTPS, sets device facts and permissions, binds the real Service and
 * starts MainActivity. Between test steps it drives the main looper until pending network and
 * AsyncTask work is done. Launches in one JVM share static state, so a second launch first clears
 * the app's singletons as a new process would. Other helpers build seed lines and key JSON,
 * register fake door controllers by phy, and fake gestures, pulls and connectivity changes.
 */
package fr.dralerix.welcomr;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import fr.dralerix.welcomr.activities.MainActivity;
import fr.dralerix.welcomr.holders.ActionViewHolder;
import fr.dralerix.welcomrcore.internal.service.Service;
import unnamed.AuthManager;
import unnamed.BleManager;
import unnamed.FakeDoorController;
import unnamed.OperationManager;
import unnamed.RequirementsManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import unnamed.SnackbarQueue;

/** What Android does for the app, done under Robolectric: host facts, the bound Service, the launch. */
public final class Host {
  /**
   * Set only when this class started the server; a server started from another sandbox answers
   * without it.
   */
  private static Process server;
  /**
   * Controllers of the latest launch; tests reach the live Service and MainActivity through them.
   */
  public static ServiceController<Service> service;
  public static ActivityController<MainActivity> activity;

  /** Starts the backend stand-in in its own JVM when none answers (port 443 on 127.0.0.1), then sends it seed lines. */
  public static void seed(String... lines) throws Exception {
    // If reading the recorded data fails, no server answers yet.
    if (!answers()) {
      // The child JVM gets this JVM's hosts-file property, so it resolves the server names the
      // same way.
      server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes", "-Djdk.net.hosts.file=" + System.getProperty("jdk.net.hosts.file"),
          "stubs.server.StandInServer").redirectErrorStream(true).start();
      // The child ends with this JVM.
      Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
      BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
      // Blocks until the child prints "ready"; a null line means its output closed first, so
      // startup failed.
      for (String line = out.readLine(); !"ready".equals(line); line = out.readLine()) {
        if (line == null) {
          throw new IllegalStateException("stand-in server did not start");
        }
      }
    }
    HttpURLConnection c = (HttpURLConnection) new URL("https://eu.server.example/admin").openConnection();
    c.setRequestMethod("POST");
    c.setDoOutput(true);
    try (OutputStream o = c.getOutputStream()) {
      // The lines are joined with newlines into one body, so all of them go in a single POST.
      o.write(String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
    }
    if (c.getResponseCode() != 200) {
      throw new IllegalStateException("seed refused: " + String.join(" | ", lines));
    }
  }

  /** Whether a stand-in server already answers (one started by another Robolectric sandbox of this JVM). */
  private static boolean answers() {
    // Reuses recorded(): any exception there, such as a refused connection, counts as no server.
    try {
      recorded();
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  /** What the stand-in server recorded (accounts, sessions, feedback), one entry a line. */
  public static String recorded() throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL("https://eu.server.example/admin").openConnection();
    // A plain GET of the admin endpoint returns everything recorded as text.
    try (InputStream in = c.getInputStream()) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  /** Launches MainActivity (with link as its intent data when given) and binds the real Service to it. */
  public static MainActivity launch(String link) {
    Application app = RuntimeEnvironment.getApplication();
    // A fixed device id, so every launch presents the same phone.
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c2a9d81e4b706");
    shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
    shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false); // Android calls it only when the service dies
    // Bluetooth on and network location enabled, so neither appears switched off to the app.
    shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
    shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    // Controllers from an earlier launch mean its statics are still loaded, so they are cleared
    // before the new Service is created.
    if (service != null) {
      endProcess();
    }
    service = Robolectric.buildService(Service.class).create();
    // Every bindService for this component gets the binder of the Service built just above.
    shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, Service.class),
        service.get().onBind(new Intent(app, Service.class)));
    Intent intent = new Intent(app, MainActivity.class);
    if (link != null) {
      intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
    }
    // setup() takes the activity through create, start, post-create, resume and visible.
    activity = Robolectric.buildActivity(MainActivity.class, intent).setup();
    // Robolectric records startService calls instead of running them, so the start the activity
    // asked for is delivered by hand with startId 1.
    Intent started = shadowOf(app).getNextStartedService();
    if (started != null) {
      service.get().onStartCommand(started, 0, 1);
    }
    settle(1500);
    return activity.get();
  }

  /**
   * Runs the main looper for ms milliseconds of its clock and at least as long in wall time, so background threads can
   * post back, then until the answers the app waits for have come (clock held), however loaded the machine is.
   */
  public static void settle(long ms) {
    // For example, settle(1500) runs at least 75 steps of 20 ms, moving the looper clock 1.5 s. It
    // keeps stepping past that while 1.5 s of wall time have not passed.
    long end = System.currentTimeMillis() + ms;
    for (long run = 0; run < ms || System.currentTimeMillis() < end; run += 20) {
      shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
      pause();
    }
    // Then, with the clock held, idles the looper until no answer is pending, giving up without
    // error after 30 s.
    for (long limit = System.currentTimeMillis() + 30000; waiting() && System.currentTimeMillis() < limit; pause()) {
      shadowOf(Looper.getMainLooper()).idle();
    }
    // A last idle runs whatever the final background callbacks posted.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static void pause() {
    try {
      Thread.sleep(20);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  /** Whether an answer is on its way: a request of the app's Volley queues not yet delivered, or the store page fetch. */
  private static boolean waiting() {
    try {
      // Volley's RequestQueue keeps the requests it has not finished in this private set.
      Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
      current.setAccessible(true);
      for (Class<?> owner : new Class<?>[] {AuthManager.class, RequirementsManager.class, OperationManager.class}) {
        Field instance = owner.getDeclaredField("instance");
        Field queue = owner.getDeclaredField("requestQueue");
        instance.setAccessible(true);
        queue.setAccessible(true);
        // Each manager is read through its static instance; a missing manager or queue counts as
        // nothing pending.
        Object manager = instance.get(null);
        Object requests = manager == null || queue.get(manager) == null ? null : current.get(queue.get(manager));
        if (requests != null) {
          // The set is checked under its own lock, since network threads add and remove entries
          // concurrently.
          synchronized (requests) {
            if (!((Collection<?>) requests).isEmpty()) {
              return true;
            }
          }
        }
      }
    } catch (ReflectiveOperationException e) {
      // A renamed field fails loudly here instead of letting settle return early.
      throw new IllegalStateException(e);
    }
    ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
    // Running or queued tasks on the shared AsyncTask pool also count as pending.
    return tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty();
  }

  /** Collects the texts of the shown TextViews below v. */
  public static void visibleTexts(View v, List<String> out) {
    // A hidden view hides its whole subtree, so the walk stops here.
    if (!v.isShown()) {
      return;
    }
    // Empty texts are skipped.
    if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
      out.add(((TextView) v).getText().toString());
    }
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        visibleTexts(((ViewGroup) v).getChildAt(i), out);
      }
    }
  }

  /** Puts in range one door controller per phy of the seed lines' invitation keys, knowing those keys; by phy. */
  public static Map<String, FakeDoorController> doors(String... lines) throws Exception {
    // Peripherals from an earlier call are dropped, so only these doors are in range.
    BleManager.clearPeripherals();
    Map<String, FakeDoorController> doors = new HashMap<>();
    for (String line : lines) {
      // The line is split into at most three parts: kind, code and the JSON rest; lines of another
      // kind or shorter ones give no keys.
      String[] w = line.trim().split("\\s+", 3);
      JSONArray keys = w.length == 3 && w[0].equals("invitation") ? new JSONObject(w[2]).optJSONArray("keys") : null;
      for (int i = 0; keys != null && i < keys.length(); i++) {
        JSONObject key = keys.getJSONObject(i);
        byte[] hash = new byte[32];
        for (int j = 0; j < hash.length; j++) {
          // Two hex digits make one byte, so byte j comes from characters 2j and 2j+1. For
          // example, a hash of 62 zeros then "0b" gives a last byte of 11.
          hash[j] = (byte) Integer.parseInt(key.getString("hash").substring(2 * j, 2 * j + 2), 16);
        }
        String phy = key.getString("phy");
        // Several keys for one phy share one controller, which learns each of them.
        if (!doors.containsKey(phy)) {
          doors.put(phy, new FakeDoorController(phy));
          BleManager.addPeripheral(doors.get(phy));
        }
        doors.get(phy).addKey(key.getInt("salt"), hash, key.getInt("sequence"));
      }
    }
    return doors;
  }

  /** What ends with the last launch's process: the app's singletons, its store version cache and its messages. */
  private static void endProcess() {
    AuthManager.reset();
    RequirementsManager.reset();
    OperationManager.instance = null;
    try {
      // Private statics go back to null, as in a new process: the scanner singleton, the cached
      // store version and the support library's snackbar manager.
      for (String[] field : new String[][] {{"unnamed.BleScanner", "instance"}, {"unnamed.AppVersion", "cachedStoreVersion"},
          {"android.support.design.widget.SnackbarManager", "snackbarManager"}}) {
        Field f = Class.forName(field[0]).getDeclaredField(field[1]);
        f.setAccessible(true);
        f.set(null, null);
      }
      // Queued snackbar messages and the showing flag are cleared too, so no earlier message
      // blocks or appears in the next launch.
      Field queue = SnackbarQueue.class.getDeclaredField("messageQueue");
      queue.setAccessible(true);
      ((Collection<?>) queue.get(SnackbarQueue.INSTANCE)).clear();
      Field showing = SnackbarQueue.class.getDeclaredField("showing");
      showing.setAccessible(true);
      showing.set(SnackbarQueue.INSTANCE, false);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  /** The seed file's invitation line under another token and door phy, its key with another proactiveMode. */
  public static String invitation(String token, String phy, int proactiveMode) throws Exception {
    // The first line of the seed file is split into kind, token and the JSON rest.
    String[] w = Files.readAllLines(Paths.get("stubs/seed.txt")).get(0).split(" ", 3);
    // Swaps in the token, every occurrence of the seed's phy and the given proactiveMode; a line
    // without the exact text for proactiveMode 0 keeps its own value.
    return w[0] + " " + token + " " + w[2].replace("a1b2c3d4", phy).replace("\"proactiveMode\":0", "\"proactiveMode\":" + proactiveMode);
  }

  /** Stops the backend stand-in, whichever sandbox started it (the server is down); the next seed starts it again. */
  public static void stopServer() {
    // Only children of this JVM are matched, by command line; waiting for each exit means the next
    // seed finds no server and starts one.
    ProcessHandle.current().children().filter(p -> p.info().commandLine().orElse("").contains("StandInServer")).forEach(p -> {
      p.destroy();
      p.onExit().join();
    });
  }

  /** What the layout does at the end of a pull gesture (Robolectric runs no view animation): spinner on, listener told. */
  public static void pull(SwipeRefreshLayout layout) throws Exception {
    // setRefreshing shows the spinner but does not notify the listener, so the private listener is
    // called by reflection.
    layout.setRefreshing(true);
    Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
    listener.setAccessible(true);
    ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
  }

  /** A seed line: invitation code, its devices (phy, name pairs) in the location "Lab wing", and the given keys. */
  public static String invitation(String code, String keys, String... devices) {
    StringBuilder list = new StringBuilder();
    // Devices come as phy, name pairs, and an odd count fails on the missing name. For example,
    // "000000b1", "Gate" gives {"phy":"000000b1","name":"Gate"}.
    for (int i = 0; i < devices.length; i += 2) {
      list.append(i > 0 ? "," : "").append("{\"phy\":\"").append(devices[i]).append("\",\"name\":\"").append(devices[i + 1]).append("\"}");
    }
    // keys goes into the array as it is, so several keys are passed already joined by commas.
    return "invitation " + code + " {\"visible\":true,\"metadata\":{\"isRenewable\":false,\"additionalParameters\":{\"name\":\"Lab\","
        + "\"organizer\":\"Ops\",\"start\":\"2026-01-01T00:00:00Z\",\"end\":\"2030-01-01T00:00:00Z\"},\"locations\":[{\"name\":\"Lab wing\","
        + "\"devices\":[" + list + "]}]},\"keys\":[" + keys + "]}";
  }

  /** A key's JSON for the door phy, valid from 2026-01-01 to end (ISO), sequence 3, with its own 32-byte hash. */
  public static String key(String phy, int salt, int opCode, int usageLimit, String end) {
    // The salt is printed twice: once as the salt and once as a 64-digit hex hash, so salt 11
    // gives 62 zeros then "0b", one hash per salt.
    return String.format("{\"salt\":%d,\"startDate\":\"2026-01-01T00:00:00Z\",\"endDate\":\"%s\",\"sequence\":3,\"keyCombo\":0,\"opCode\":%d,"
        + "\"hash\":\"%064x\",\"phy\":\"%s\",\"usageLimit\":%d,\"proactiveMode\":0}", salt, end, opCode, salt, phy, usageLimit);
  }

  /** The slider rows the Access tab shows, top to bottom. */
  public static List<ActionViewHolder> actionRows(MainActivity activity) {
    RecyclerView list = activity.findViewById(R.id.recycler_view);
    List<ActionViewHolder> rows = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      // Only attached children are seen, so rows outside the laid-out area are missing.
      if (list.getChildViewHolder(list.getChildAt(i)) instanceof ActionViewHolder) {
        rows.add((ActionViewHolder) list.getChildViewHolder(list.getChildAt(i)));
      }
    }
    return rows;
  }

  /** A finger puts the thumb down, drags it to the end of the track and lets go. */
  public static void slide(SeekBar bar) {
    Rect thumb = bar.getThumb().getBounds();
    long t = SystemClock.uptimeMillis();
    int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
    // Down at the thumb centre, moves to the middle and to the end of the track, then up at the
    // end, all at the thumb's height.
    float[] xs = {thumb.centerX(), bar.getWidth() / 2f, bar.getWidth(), bar.getWidth()};
    for (int i = 0; i < actions.length; i++) {
      // The events share one down time and are 50 ms apart.
      bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, actions[i], xs[i], thumb.centerY(), 0));
    }
  }

  /** The phone gains or loses its network, as the system reports it. */
  public static void network(boolean on) {
    Application app = RuntimeEnvironment.getApplication();
    // Off means no active network; on means a connected Wi-Fi network.
    shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(!on ? null
        : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    // The broadcast lets the app's connectivity receivers react at once.
    app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
  }
}
