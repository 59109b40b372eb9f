/*
 * Drives the Access tab under Robolectric with an invitation served through Host: each test
 * launches MainActivity from a token link, opens the tab, reseeds the server and pulls to refresh.
 * The first test checks the added and removed counts, that a quick second pull fetches nothing,
 * and that a key leaves the list at its end date by waiting real time; the second checks a pull
 * answered after leaving the tab. Rows are compared as display name and the pair's second value.
 */
package fr.dralerix.welcomr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fr.dralerix.welcomr.activities.MainActivity;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.ItemState;

/** Pull to refresh on the Access tab (job 8) and the key expiry of job 12. */
@RunWith(RobolectricTestRunner.class)
public final class AccessSyncTest {
  private static final String CODE = "Z2Mp6PPjkQoHN9ZBYO7czy-sqnZKD6PhY2mIPn7P8L4=";
  private static final String UNTIL = "2029-06-01T00:00:00Z";

  /**
   * Both tests use the same two doors; only the comma-joined key list changes between seeds.
   */
  private static String invitation(String keys) {
    return Host.invitation(CODE, keys, "b2c3d4e5", "Lab door", "c3d4e5f6", "Side door");
  }

  /**
   * Each row becomes text such as Lab door/2; in these tests the third argument of Host.key is
   * what follows the slash.
   */
  private static List<String> actions(MainActivity activity) {
    List<String> actions = new ArrayList<>();
    for (ItemState item : activity.accessFragment.accessAdapter.items) {
      actions.add(item.item.first.getDisplayName() + "/" + item.item.second);
    }
    return actions;
  }

  @Test
  public void pullReportsAddedAndRemovedAccessesAndExpiredKeysDropOut() throws Exception {
    // Two keys for the same door give two rows for it.
    Host.seed(invitation(Host.key("b2c3d4e5", 31, 2, 0, UNTIL) + "," + Host.key("b2c3d4e5", 32, 4, 0, UNTIL)));
    MainActivity activity = Host.launch("https://w.links.example/?t=" + CODE);
    Host.settle(2500);
    activity.findViewById(R.id.menu_access).performClick();
    Host.settle(1000);
    assertEquals(Arrays.asList("Lab door/2", "Lab door/4"), actions(activity));

    // The invitation changed on the server: one action added, one removed, and a key for a second door ending soon.
    Instant soon = Instant.now().plusSeconds(6).truncatedTo(ChronoUnit.SECONDS);
    Host.seed(invitation(Host.key("b2c3d4e5", 31, 2, 0, UNTIL) + "," + Host.key("b2c3d4e5", 33, 3, 0, UNTIL) + ","
        + Host.key("c3d4e5f6", 34, 2, 0, soon.toString())));
    Host.pull(activity.accessFragment.swipeRefresh);
    Host.settle(1500);
    assertFalse(activity.accessFragment.swipeRefresh.isRefreshing());
    // Key 32 is gone and keys 33 and 34 are new, hence 2 added and 1 removed.
    assertEquals(Arrays.asList("Lab door/2", "Lab door/3", "Side door/2"), actions(activity));
    List<String> texts = new ArrayList<>();
    Host.visibleTexts(activity.getWindow().getDecorView(), texts);
    assertTrue(texts.toString(), texts.contains("2 accesses added - 1 access removed"));

    // A second pull within 30 s only stops the spinner: the server's new change is not fetched.
    Host.seed(invitation(Host.key("b2c3d4e5", 31, 2, 0, UNTIL)));
    Host.pull(activity.accessFragment.swipeRefresh);
    Host.settle(1000);
    assertFalse(activity.accessFragment.swipeRefresh.isRefreshing());
    // The list still matches the previous pull, which shows the reseeded invitation was not
    // fetched.
    assertEquals(Arrays.asList("Lab door/2", "Lab door/3", "Side door/2"), actions(activity));

    // At its end date the short key drops out and its door leaves the list.
    Host.settle(Math.max(0, soon.toEpochMilli() - System.currentTimeMillis()) + 1000);
    assertEquals(Arrays.asList("Lab door/2", "Lab door/3"), actions(activity));
    texts.clear();
    Host.visibleTexts(activity.getWindow().getDecorView(), texts);
    assertFalse(texts.contains("Side door"));
  }

  /** A pull answered after the user left the tab: no crash, the spinner stops and the message still shows. */
  @Test
  public void pullAnsweredAfterLeavingTheTab() throws Exception {
    Host.seed(invitation(Host.key("b2c3d4e5", 31, 2, 0, UNTIL)));
    MainActivity activity = Host.launch("https://w.links.example/?t=" + CODE);
    activity.findViewById(R.id.menu_access).performClick();
    Host.settle(1000);
    Host.seed(invitation(Host.key("b2c3d4e5", 31, 2, 0, UNTIL) + "," + Host.key("b2c3d4e5", 32, 4, 0, UNTIL)));
    Host.pull(activity.accessFragment.swipeRefresh);
    // Switching tabs right after the pull makes the answer arrive while the Access tab is no
    // longer shown.
    activity.findViewById(R.id.menu_invit).performClick();
    Host.settle(1500);
    assertFalse(activity.accessFragment.swipeRefresh.isRefreshing());
    List<String> texts = new ArrayList<>();
    Host.visibleTexts(activity.getWindow().getDecorView(), texts);
    // Only key 32 is new, so the message reads 1 added and 0 removed, with the plural for zero.
    assertTrue(texts.toString(), texts.contains("1 access added - 0 accesses removed"));
  }
}
