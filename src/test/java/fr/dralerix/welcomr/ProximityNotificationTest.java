package fr.dralerix.welcomr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.BleScanner;
import unnamed.FakeDoorController;

/** Job 11: proximity notifications of the service, its Exit action, screen on/off. */
@RunWith(RobolectricTestRunner.class)
public final class ProximityNotificationTest {
  private static final String LINK = "https://w.links.example/?t=";

  /** Launches with the link of a variant invitation for one door, out of range at first. */
  private static FakeDoorController launch(String token, String phy, int proactiveMode) throws Exception {
    String line = Host.invitation(token, phy, proactiveMode);
    Host.seed(line);
    FakeDoorController door = Host.doors(line).get(phy);
    door.inRange = false;
    Host.launch(LINK + token);
    Host.settle(1500);
    return door;
  }

  /** Runs the main looper clock only (BLE stand-in and service timers). */
  static void idle(long ms) {
    shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
  }

  static Notification notification(String phy) {
    NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    return shadowOf(manager).getNotification("fr.dralerix.welcomr.action.device." + phy, 0);
  }

  private static View content(Notification n) {
    Application app = RuntimeEnvironment.getApplication();
    return n.contentView.apply(app, new FrameLayout(app));
  }

  /** Title and text the notification's view shows. */
  static List<String> shown(Notification n) {
    View v = content(n);
    return Arrays.asList(((TextView) v.findViewById(R.id.title)).getText().toString(), ((TextView) v.findViewById(R.id.text)).getText().toString());
  }

  static void tap(Notification n) {
    content(n).findViewById(R.id.notification_content).performClick();
    idle(0);
  }

  @Test
  public void backgroundShortRangeNotificationRunsCommandWhenTapped() throws Exception {
    FakeDoorController door = launch("Prox1aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa=", "a1b2c3d4", 1);
    Host.activity.pause();
    door.inRange = true;
    idle(1500);

    assertEquals(Arrays.asList("Door nearby", "Tap to open Main entrance"), shown(notification("a1b2c3d4")));
    tap(notification("a1b2c3d4"));
    assertEquals(Arrays.asList("Running the command…", "Tap to open Main entrance"), shown(notification("a1b2c3d4")));
    idle(1000);
    assertEquals(Collections.singletonList(2), door.executed);
    assertEquals(Arrays.asList("Running the command…", "Command done"), shown(notification("a1b2c3d4")));
    idle(2000);
    assertNull(notification("a1b2c3d4"));
  }

  @Test
  public void longRangeNotificationOnlyInBackgroundWithItsTimeoutsAndChecks() throws Exception {
    FakeDoorController door = launch("Prox2aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa=", "b1b2c3d4", 2);
    door.rssi = -80;
    door.inRange = true;
    idle(1500);
    assertNull(notification("b1b2c3d4")); // in front: the service is suspended
    door.inRange = false;
    idle(11000);
    Host.activity.pause();
    door.inRange = true;
    idle(1500);
    assertEquals(Arrays.asList("Door nearby", "Tap to open Main entrance"), shown(notification("b1b2c3d4")));
    idle(10000);
    assertNull(notification("b1b2c3d4")); // untouched: gone after 10 s

    door.inRange = false;
    idle(11000);
    door.inRange = true;
    idle(1500);
    Notification shown = notification("b1b2c3d4");
    RuntimeEnvironment.getApplication().sendBroadcast(new Intent("fr.dralerix.welcomr.action.EXEC_LONG_RANGE")
        .putExtra("phy", "b1b2c3d4").putExtra("name", "Main entrance").putExtra("code", 2).putExtra("token", "stale"));
    idle(1500);
    assertEquals(Arrays.asList("Door nearby", "Tap to open Main entrance"), shown(notification("b1b2c3d4")));
    door.failConnections = 2;
    tap(shown);
    idle(1500);
    assertEquals(Arrays.asList("Running the command…", "Command failed"), shown(notification("b1b2c3d4")));
    assertTrue(door.executed.isEmpty());
    idle(2000);
    assertNull(notification("b1b2c3d4"));

    // A door lost while its command runs takes its notification along; the late result is then dropped.
    door.inRange = false;
    idle(11000);
    door.failConnections = 0;
    door.silent = true;
    door.inRange = true;
    idle(1500);
    tap(notification("b1b2c3d4"));
    idle(500);
    door.inRange = false;
    idle(5000);
    assertEquals(Arrays.asList("Running the command…", "Tap to open Main entrance"), shown(notification("b1b2c3d4")));
    idle(6000);
    assertNull(notification("b1b2c3d4"));
    idle(5000);

    // Coming to the front clears what is shown.
    door.silent = false;
    door.inRange = true;
    idle(1500);
    assertNotNull(notification("b1b2c3d4"));
    Host.activity.resume();
    idle(500);
    assertNull(notification("b1b2c3d4"));
  }

  @Test
  public void eachLongRangeNotificationRunsItsOwnDoor() throws Exception {
    String keys = (Host.key("f1b2c3d4", 41, 2, 0, "2030-01-01T00:00:00Z") + "," + Host.key("f2b2c3d4", 42, 4, 0, "2030-01-01T00:00:00Z"))
        .replace("\"proactiveMode\":0", "\"proactiveMode\":2");
    String line = Host.invitation("Prox4aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa=", keys, "f1b2c3d4", "Car park barrier", "f2b2c3d4", "Delivery gate");
    Host.seed(line);
    Map<String, FakeDoorController> doors = Host.doors(line);
    for (FakeDoorController door : doors.values()) {
      door.rssi = -80;
      door.inRange = false;
    }
    Host.launch(LINK + "Prox4aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa=");
    Host.settle(1500);
    Host.activity.pause();
    doors.get("f1b2c3d4").inRange = true;
    idle(1500);
    doors.get("f2b2c3d4").inRange = true;
    idle(1500);
    tap(notification("f1b2c3d4"));
    idle(1000);
    assertEquals(Collections.singletonList(2), doors.get("f1b2c3d4").executed);
    assertTrue(doors.get("f2b2c3d4").executed.isEmpty());
  }

  @Test
  public void longRangeDoorFirstSeenNearIsOffered() throws Exception {
    FakeDoorController door = launch("Prox5aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa=", "f3b2c3d4", 2);
    Host.activity.pause();
    door.inRange = true; // at the door already, RSSI -50
    idle(1500);
    assertEquals(Arrays.asList("Door nearby", "Tap to open Main entrance"), shown(notification("f3b2c3d4")));
  }

  @Test
  public void shortRangeRunsAtOnceInFrontScreenStopsScanAndExitStopsService() throws Exception {
    FakeDoorController door = launch("Prox3aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa=", "c1b2c3d4", 1);
    Application app = RuntimeEnvironment.getApplication();
    Display display = app.getSystemService(WindowManager.class).getDefaultDisplay();
    shadowOf(display).setState(Display.STATE_OFF);
    app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
    door.inRange = true;
    idle(3000);
    assertTrue(door.executed.isEmpty()); // no scan while the screen is off
    shadowOf(display).setState(Display.STATE_ON);
    app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
    Host.settle(1500); // with the heartbeat that the command sends
    assertEquals(Collections.singletonList(2), door.executed); // in front: run at once, no notification
    assertNull(notification("c1b2c3d4"));

    Notification service = shadowOf(Host.service.get()).getLastForegroundNotification();
    assertEquals("Exit", service.actions[0].title.toString());
    service.actions[0].actionIntent.send();
    idle(500);
    assertTrue(Host.activity.get().isFinishing()); // 2010 reached the app
    assertTrue(shadowOf(Host.service.get()).isForegroundStopped());
    assertNotNull(shadowOf(app).getNextStoppedService());
    assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
    try {
      BleScanner.getInstance();
      throw new AssertionError("BLE scanner still running");
    } catch (RuntimeException e) {
      assertEquals("BLE not initialized", e.getMessage());
    }
  }
}
