/*
 * Seeds the first line of the seed file, opens its invitation through a link and walks the
 * Invitations tab. It covers the list card, a pull that picks up a renamed invitation from the
 * server, the detail with its location slot and map button, and the back arrow to the list. The
 * helpers read shown texts and a slot's border colour, and the rows test uses them too.
 */
package fr.dralerix.welcomr;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import fr.dralerix.welcomr.activities.MainActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 10: the Invitations tab lists the fetched invitation, a pull brings the stand-in's change, a tap opens the detail, back returns. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public final class InvitationsTabTest {
  /**
   * Shown, non-empty texts under v, in depth-first order.
   */
  static List<String> texts(View v) {
    List<String> texts = new ArrayList<>();
    Host.visibleTexts(v, texts);
    return texts;
  }

  static int border(View slot) {
    // The border view's background must be a plain colour drawable; anything else fails the cast.
    return ((ColorDrawable) slot.findViewById(R.id.vertical_border).getBackground()).getColor();
  }

  /** Stops the service, so its statics (OperationManager, BleScanner...) do not outlive the test. */
  @Test
  public void listRefreshDetailMapAndBack() throws Exception {
    // With UTC as the default zone, the dates print as seeded.
    TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    List<String> seed = Files.readAllLines(Paths.get("stubs/seed.txt"));
    Host.seed(seed.get(0));
    MainActivity activity = Host.launch("https://w.links.example/?t=LjSDU591PWaBgii5mLDnVX5rErkPW_uMDnWcfdATjRY=");
    activity.findViewById(R.id.menu_invit).performClick();
    Host.settle(300);
    RecyclerView list = activity.findViewById(R.id.recycler_view);
    // The header, then the card's name, organizer and date range.
    assertEquals(asList("Invitations", "Team offsite", "By Dralerix Events", "12/14/26 8:00 AM – 12/14/27 6:00 PM"), texts(list));

    // Only the name changes on the server; the app keeps the old name until it refreshes.
    Host.seed(seed.get(0).replace("Team offsite", "Board meeting"));
    SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh);
    // Fakes the end of a pull gesture; settle then waits for the fetch to answer.
    Host.pull(swipe);
    Host.settle(1500);
    assertFalse(swipe.isRefreshing());
    assertEquals("Board meeting", texts(list.getChildAt(1)).get(0));

    list.getChildAt(1).performClick();
    Host.settle(300);
    RecyclerView detail = activity.findViewById(R.id.recycler_view);
    assertTrue(detail.getChildAt(0).findViewById(R.id.arrow_back).isShown());
    assertEquals(asList("Invitation details", "Board meeting", "By Dralerix Events", "Two-day workshop, badge at the front desk",
        "12/14/26 8:00 AM – 12/14/27 6:00 PM", "Riverside office", "Rue des Lilas\n69002 LYON", "Main entrance",
        "Until 12/15/27 12:00 AM", "Map"), texts(detail));
    // The first access slot of the location row at child 2.
    View slot = ((android.view.ViewGroup) detail.getChildAt(2).findViewById(R.id.contentAccess)).getChildAt(0);
    assertEquals(ContextCompat.getColor(activity, R.color.border_open), border(slot));

    detail.getChildAt(2).findViewById(R.id.gps).performClick();
    // The map button starts an outside activity, which Robolectric records instead of opening.
    Intent map = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, map.getAction());
    // The location's coordinates, with its street, zip code and city as the query.
    assertEquals("geo:45.7578,4.832?q=Rue+des+Lilas,69002,Lyon", map.getDataString());

    detail.getChildAt(0).findViewById(R.id.arrow_back).performClick();
    Host.settle(300);
    // Back shows the list again, with the renamed card.
    assertEquals(asList("Invitations", "Board meeting", "By Dralerix Events", "12/14/26 8:00 AM – 12/14/27 6:00 PM"),
        texts(activity.findViewById(R.id.recycler_view)));
  }
}
