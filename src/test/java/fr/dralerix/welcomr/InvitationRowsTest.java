/*
 * Seeds two invitations built to reach edge cases of the invitation rows, then checks what the
 * Invitations tab and its detail screens show. The cases are a blank guest name, joined location
 * names, a range within one day, keys not yet started or ending today, an undated invitation, row
 * icons and slot border colours. A second test makes the refresh fail for lack of a connection and
 * checks that the spinner stops and an error shows. The tall screen qualifier keeps every row laid
 * out, so rows can be read by child index.
 */
package fr.dralerix.welcomr;

import static fr.dralerix.welcomr.InvitationsTabTest.border;
import static fr.dralerix.welcomr.InvitationsTabTest.texts;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import fr.dralerix.welcomr.activities.MainActivity;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

/** The rules the invitation rows rest on: names, titles, date intervals, icons, slot periods and borders; the sync error. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public final class InvitationRowsTest {
  static final String B = "zL0QjZQv4nz9RFE7kpW986cSi5M8mdriPwLeXi6feJM=";
  static final String C = "lemDAmBV0qSCnJ0v-qM7WotAAa2esoPEhe--5_X4spI=";
  /**
   * A key template filled with salt, start, end, opCode and phy; every key shares one hash and a
   * usage limit of 5.
   */
  static final String KEY = "{\"salt\":%d,\"startDate\":\"%s\",\"endDate\":\"%s\",\"sequence\":1,\"opCode\":%d,\"phy\":\"%s\",\"usageLimit\":5,"
      + "\"hash\":\"5dd6d50506ba454b2a86933e8e1c0e921d97fc4e41a5571201a0d4560a1a0a37\"}";
  /**
   * A location template filled with name, street, zip code, device phy and device name; the city
   * is always Lyon.
   */
  static final String PLACE = "{\"name\":\"%s\",\"address\":{\"street\":\"%s\",\"zipCode\":\"%s\",\"city\":\"Lyon\"},\"devices\":[{\"phy\":\"%s\",\"name\":\"%s\"}]}";

  /** B: no guest name nor organizer, one day, a door key not yet started and a status key ending today; C: renewable. */
  static String[] seed() {
    // The status key's end comes from today's UTC date, so it ends on whatever day the test runs.
    String today = LocalDate.now(ZoneOffset.UTC) + "T23:59:59Z";
    // B's name is a single space, and the expected rows show that a blank name counts as missing;
    // C has neither start nor end in its parameters.
    return new String[] {
      "invitation " + B + " {\"visible\":true,\"metadata\":{\"additionalParameters\":{\"name\":\" \",\"start\":\"2027-01-20T10:00:00Z\",\"end\":\"2027-01-20T14:00:00Z\"},"
          + "\"locations\":[" + String.format(PLACE, "Dock 4", "Quai Perrache", "69002", "000000b1", "Gate") + ","
          + String.format(PLACE, "Annex", "Rue Neuve", "69001", "000000c1", "Printer") + "]},\"keys\":["
          + String.format(KEY, 11, "2027-01-20T10:00:00Z", "2027-01-20T14:00:00Z", 2, "000000b1") + ","
          + String.format(KEY, 12, "2026-01-01T00:00:00Z", today, 5, "000000c1") + "]}",
      "invitation " + C + " {\"visible\":true,\"metadata\":{\"isRenewable\":true,\"additionalParameters\":{\"name\":\"Cleaning crew\"},\"locations\":["
          + String.format(PLACE, "Warehouse", "Rue de Gerland", "69007", "000000d1", "Back door") + "]},\"keys\":["
          + String.format(KEY, 13, "2026-01-01T00:00:00Z", "2030-01-01T00:00:00Z", 2, "000000d1") + "]}"};
  }

  /** Stops the service, so its statics (OperationManager, BleScanner...) do not outlive the test. */
  static int icon(View row) {
    // Reads the resource id the row's icon drawable was created from.
    return shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId();
  }

  @Test
  public void cardsAndDetailsFollowTheRules() throws Exception {
    // With UTC as the default zone, the times print as seeded.
    TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    Host.seed(seed());
    MainActivity activity = Host.launch("https://w.links.example/?t=" + B);
    // Leaves the screen reached through B's link; C's link is then typed into the field and
    // validated, so both invitations are stored.
    activity.findViewById(R.id.arrowBack).performClick();
    Host.settle(300);
    ((EditText) activity.findViewById(R.id.editLink)).setText("https://w.links.example/?t=" + C);
    activity.findViewById(R.id.validQrCode).performClick();
    Host.settle(1500);
    activity.findViewById(R.id.menu_invit).performClick();
    Host.settle(300);
    RecyclerView list = activity.findViewById(R.id.recycler_view);
    // Child 0 is the list header; the undated C row comes first and says it has no dates.
    assertEquals(asList("Access without dates", "Warehouse"), texts(list.getChildAt(1)));
    assertEquals(R.drawable.ic_help_outline_black, icon(list.getChildAt(1)));
    // The range falls within one day, so the date is printed once and followed by the start and
    // end times; the location names are joined with commas.
    assertEquals(asList("Guest not specified", "Dock 4, Annex", "1/20/27, 10:00 AM – 2:00 PM"), texts(list.getChildAt(2)));
    assertEquals(R.drawable.ic_work_place, icon(list.getChildAt(2)));

    list.getChildAt(2).performClick();
    Host.settle(300);
    RecyclerView detail = activity.findViewById(R.id.recycler_view);
    // Gate's key starts later, so only its start shows; Printer's key ends today, so only its end
    // time shows.
    assertEquals(asList("Invitation details", "Guest not specified", "Dock 4, Annex", "1/20/27, 10:00 AM – 2:00 PM",
        "Dock 4", "Quai Perrache\n69002 LYON", "Gate", "From 1/20/27 10:00 AM", "Map",
        "Annex", "Rue Neuve\n69001 LYON", "Printer", "Until 11:59 PM", "Map"), texts(detail));
    View gate = ((ViewGroup) detail.getChildAt(2).findViewById(R.id.contentAccess)).getChildAt(0);
    View printer = ((ViewGroup) detail.getChildAt(3).findViewById(R.id.contentAccess)).getChildAt(0);
    assertEquals(ContextCompat.getColor(activity, R.color.border_open), border(gate));
    // Gate's opCode 2 and Printer's opCode 5 give different border colours.
    assertEquals(ContextCompat.getColor(activity, R.color.border_command), border(printer));

    // The back arrow returns to the list, whose children are then looked up again.
    detail.getChildAt(0).findViewById(R.id.arrow_back).performClick();
    Host.settle(300);
    ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildAt(1).performClick();
    Host.settle(300);
    detail = activity.findViewById(R.id.recycler_view);
    assertEquals(asList("Invitation details", "Access without dates", "Warehouse", "Warehouse", "Rue de Gerland\n69007 LYON",
        "Back door", "Map"), texts(detail));
    View door = ((ViewGroup) detail.getChildAt(2).findViewById(R.id.contentAccess)).getChildAt(0);
    // Back door's key also has opCode 2, yet its border is neutral, unlike Gate's.
    assertEquals(ContextCompat.getColor(activity, R.color.border_neutral), border(door));
  }

  @Test
  public void pullWithoutConnectionStopsSpinnerAndTellsSo() throws Exception {
    Host.seed(seed());
    MainActivity activity = Host.launch("https://w.links.example/?t=" + C);
    activity.findViewById(R.id.menu_invit).performClick();
    Host.settle(300);
    SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh);
    ShadowChoreographer.setPaused(true); // else each animation frame moves the clock on and the message times out unseen
    System.setProperty("https.proxyHost", "127.0.0.5"); // no connection: the backend only through a closed port
    System.setProperty("https.proxyPort", "1");
    try {
      Host.pull(swipe);
      Host.settle(1500);
    } finally {
      // Cleared in finally, so later tests reach the server again even if the pull throws.
      System.clearProperty("https.proxyHost");
      System.clearProperty("https.proxyPort");
    }
    assertFalse(swipe.isRefreshing());
    // The message is looked for anywhere in the window, not only in the list.
    assertTrue(texts(activity.getWindow().getDecorView()).contains("Update failed: no connection to the server"));
  }
}
