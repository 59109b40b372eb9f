package fr.dralerix.welcomr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Vibrator;
import android.view.View;

import fr.dralerix.welcomr.activities.MainActivity;
import fr.dralerix.welcomr.holders.ActionViewHolder;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;

import unnamed.FakeDoorController;

/** Job 9: sliding an action to the end opens the door over the BLE stand-in. */
@RunWith(RobolectricTestRunner.class)
public final class OpenDoorTest {
  private static final long[] ONCE = {250};
  private static final long[] TWICE = {0, 150, 75, 150};

  private static int usesLeft(ActionViewHolder row) {
    return row.action.item.first.getActiveKeys().get(row.action.item.second).usageLimit;
  }

  private static String[] feedbackFiles(MainActivity activity) {
    return activity.getDir("rawOperations", 0).list((dir, name) -> name.endsWith(".dat"));
  }

  /** New feedback the stand-in accepted (201) for the invitation code since before. */
  private static String feedbackSince(String before, String code) throws Exception {
    StringBuilder out = new StringBuilder();
    for (String line : Host.recorded().substring(before.length()).split("\n")) {
      if (line.startsWith("feedback " + code + " ")) {
        out.append(line.substring(line.indexOf('{')));
      }
    }
    return out.toString();
  }

  @Test
  public void slidingToTheEndOpensTheDoor() throws Exception {
    String[] seed = Files.readAllLines(Paths.get("stubs/seed.txt")).toArray(new String[0]);
    Host.seed(seed);
    FakeDoorController door = Host.doors(seed).get("a1b2c3d4");
    String code = seed[0].split(" ")[1];
    MainActivity activity = Host.launch("https://w.links.example/?t=" + code);
    Host.settle(2500);
    activity.findViewById(R.id.menu_access).performClick();
    Host.settle(1500);
    ActionViewHolder row = Host.actionRows(activity).get(0);
    assertEquals(10, usesLeft(row));
    String before = Host.recorded();

    Host.slide(row.slider);
    assertEquals(View.VISIBLE, row.viewAnimationComplete.getVisibility());
    assertFalse(row.slider.isEnabled());
    Host.settle(400);
    assertEquals(View.VISIBLE, row.viewAnimationSuccess.getVisibility());
    assertEquals(activity.getColor(R.color.actionSuccess), ((ColorDrawable) row.viewAnimationSuccess.getBackground()).getColor());
    assertArrayEquals(ONCE, shadowOf(activity.getSystemService(Vibrator.class)).getPattern());
    assertEquals(Arrays.asList(2), door.executed);
    Host.settle(1500);
    assertEquals(9, usesLeft(row));
    assertTrue(row.slider.isEnabled());
    assertEquals(0, row.slider.getProgress());
    String feedback = feedbackSince(before, code);
    assertTrue(feedback, feedback.matches("\\{\"a1b2c3d4\":\\{\"401853240\":\\[\\{\"opCode\":2,\"sequence\":1,\"date\":\"[-0-9T:]+Z\",\"status\":\"OK\",\"data\":\"00000001[0-9a-f]{8}\"}]}}"));
    assertEquals(0, feedbackFiles(activity).length);

    // The use charged was saved: the app started again reads 9 from its files.
    Host.service.destroy();
    activity = Host.launch(null);
    Host.settle(1500);
    assertEquals(9, usesLeft(Host.actionRows(activity).get(0)));
  }

  @Test
  public void failuresVibrateTwiceAndOnlyARefusedProofIsCharged() throws Exception {
    String code = "MSTa21RNGnznoBUmlnSG3ygXMIHJVUNuKmamimLVGpM=";
    String until = "2029-06-01T00:00:00Z";
    String seed = Host.invitation(code, Host.key("b2c3d4e5", 11, 2, 1, until) + "," + Host.key("b2c3d4e5", 12, 3, 5, until), "b2c3d4e5", "Lab door");
    Host.seed(seed);
    FakeDoorController door = Host.doors(seed).get("b2c3d4e5");
    MainActivity activity = Host.launch("https://w.links.example/?t=" + code);
    Host.settle(2500);
    activity.findViewById(R.id.menu_access).performClick();
    Host.settle(1500);
    List<ActionViewHolder> rows = Host.actionRows(activity);
    ShadowVibrator vibrator = shadowOf(activity.getSystemService(Vibrator.class));

    // While one row's request runs, the other row is disabled and dimmed.
    door.failConnections = 2;
    Host.slide(rows.get(0).slider);
    Host.settle(50);
    assertFalse(rows.get(1).slider.isEnabled());
    assertEquals(0.6f, rows.get(1).status.getAlpha(), 0.01f);
    // Unreachable door: the connection and its one retry fail; no use charged.
    Host.settle(1500);
    assertArrayEquals(TWICE, vibrator.getPattern());
    assertEquals(activity.getColor(R.color.actionError), ((ColorDrawable) rows.get(0).viewAnimationSuccess.getBackground()).getColor());
    assertTrue(rows.get(1).slider.isEnabled());
    assertEquals(1f, rows.get(1).status.getAlpha(), 0.01f);
    assertEquals(1, usesLeft(rows.get(0)));

    // Dropped connection after the challenge: no use charged.
    door.failConnections = 0;
    door.dropAfterChallenge = true;
    ShadowVibrator.reset();
    Host.slide(rows.get(0).slider);
    Host.settle(1500);
    assertArrayEquals(TWICE, vibrator.getPattern());
    assertEquals(1, usesLeft(rows.get(0)));

    // Wrong key, offline: the door refuses the proof, the use is charged and the feedback waits for the internet.
    door.dropAfterChallenge = false;
    door.addKey(12, new byte[32], 3);
    ShadowVibrator.reset();
    String before = Host.recorded();
    Host.network(false);
    Host.slide(rows.get(1).slider);
    Host.settle(1500);
    assertArrayEquals(TWICE, vibrator.getPattern());
    assertEquals(4, usesLeft(rows.get(1)));
    assertEquals(1, usesLeft(rows.get(0)));
    assertTrue(door.executed.isEmpty());
    assertEquals(1, feedbackFiles(activity).length);
    Host.network(true);
    Host.settle(1500);
    assertEquals(0, feedbackFiles(activity).length);
    assertTrue(feedbackSince(before, code).startsWith("{\"b2c3d4e5\":{\"12\":[{\"opCode\":3,\"sequence\":3,"));
    assertTrue(feedbackSince(before, code).contains("\"status\":\"INVALID_AUTHENTICITY\",\"data\":\"\"}]}}"));

    // The last use of a key: the door opens and the used-up action leaves the list.
    Host.slide(rows.get(0).slider);
    Host.settle(1500);
    assertEquals(Arrays.asList(2), door.executed);
    assertEquals(1, activity.accessFragment.accessAdapter.items.size());
    assertEquals(Integer.valueOf(3), activity.accessFragment.accessAdapter.items.get(0).item.second);
  }
}
