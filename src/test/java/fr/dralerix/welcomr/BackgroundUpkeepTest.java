/*
 * Drives the app's periodic background work and its offline behaviour. One test withdraws an
 * invitation on the server and moves the main looper four hours on while the activity is paused,
 * then checks the entrance is gone. The other cuts the network, lets a door in range run an
 * operation, then restores the network and looks for the resulting feedback among what the server
 * recorded.
 */
package fr.dralerix.welcomr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.FakeDoorController;

/** Job 12: the 4-hourly update against the backend stand-in, pending feedback sent when the internet comes back. */
@RunWith(RobolectricTestRunner.class)
public final class BackgroundUpkeepTest {
  /**
   * Texts of every shown view in the current activity's window, in depth-first order.
   */
  private static List<String> screen() {
    List<String> texts = new ArrayList<>();
    Host.visibleTexts(Host.activity.get().getWindow().getDecorView(), texts);
    return texts;
  }

  @Test
  public void fourHourlyUpdateDropsInvitationWithdrawnOnServer() throws Exception {
    String token = "Upkeep1aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa=";
    String line = Host.invitation(token, "d1b2c3d4", 0);
    Host.seed(line);
    Host.doors(line);
    Host.launch("https://w.links.example/?t=" + token);
    Host.settle(1500);
    Host.activity.get().findViewById(R.id.menu_access).performClick();
    Host.settle(500);
    assertTrue(screen().contains("Main entrance"));

    // This changes the server only; the app keeps showing the entrance until its own update runs.
    Host.seed("withdraw " + token);
    Host.activity.pause();
    // Moves the main looper clock past the four-hour period so the scheduled update fires; settle
    // then lets its requests get their answers.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(4));
    Host.settle(2000);
    Host.activity.resume();
    Host.settle(500);
    assertFalse(screen().contains("Main entrance"));
  }

  @Test
  public void pendingFeedbackSentWhenConnectivityReturns() throws Exception {
    String token = "Upkeep2aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa=";
    String line = Host.invitation(token, "e1b2c3d4", 1);
    Host.seed(line);
    FakeDoorController door = Host.doors(line).get("e1b2c3d4");
    door.inRange = false;
    Host.launch("https://w.links.example/?t=" + token);
    Host.settle(1500);
    ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
    NetworkInfo network = connectivity.getActiveNetworkInfo();
    // A null active network, announced by the connectivity broadcast, makes the phone look offline
    // to the app's receivers.
    shadowOf(connectivity).setActiveNetworkInfo(null);
    RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    Host.settle(500);

    door.inRange = true;
    Host.settle(2500);
    // With proactiveMode 1 on its key, the door runs opCode 2 once in range, although this test
    // makes no tap.
    assertEquals(Collections.singletonList(2), door.executed);
    assertFalse(Host.recorded().contains("feedback " + token));

    shadowOf(connectivity).setActiveNetworkInfo(network);
    RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    Host.settle(2500);
    // The saved network is restored and broadcast again, and the pending feedback goes out; only
    // the start of its JSON is matched.
    assertTrue(Host.recorded().contains("feedback " + token + " {\"e1b2c3d4\":{\"401853240\":[{\"opCode\":2,"));
  }
}
