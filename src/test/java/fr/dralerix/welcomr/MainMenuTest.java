package fr.dralerix.welcomr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.dralerix.welcomr.activities.MainActivity;
import fr.dralerix.welcomr.fragments.InfoFragment;
import fr.dralerix.welcomr.fragments.InvitationsFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import unnamed.BaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main menu once an invitation is stored: each item switches the content and shows its pressed icon and colour. */
@RunWith(RobolectricTestRunner.class)
public final class MainMenuTest {
  private static final String CODE = "menuNavigationmenuNavigationmenuNavigationm=";
  /** Item id, plain icon, pressed icon, pressed colour. */
  private static final int[][] ITEMS = {
    {R.id.menu_access, R.drawable.ic_key, R.drawable.ic_key_pressed, R.color.colorText},
    {R.id.menu_invit, R.drawable.ic_invitation, R.drawable.ic_invitation_pressed, R.color.colorText},
    {R.id.menu_scan, R.drawable.ic_qrcode, R.drawable.ic_qrcode_pressed, R.color.colorText},
    {R.id.menu_info, R.drawable.ic_info, R.drawable.ic_info_pressed, R.color.colorGreen}};
  private MainActivity activity;

  private BaseFragment choose(int item) {
    assertTrue(activity.findViewById(item).isShown());
    activity.findViewById(item).performClick();
    Host.settle(300);
    for (int[] each : ITEMS) {
      LinearLayout view = activity.findViewById(each[0]);
      boolean selected = each[0] == item;
      assertEquals(selected, view.isSelected());
      assertEquals(each[selected ? 2 : 1], shadowOf(((ImageView) view.getChildAt(0)).getDrawable()).getCreatedFromResId());
      assertEquals(ContextCompat.getColor(activity, selected ? each[3] : R.color.colorTextLight),
          ((TextView) view.getChildAt(1)).getCurrentTextColor());
    }
    return activity.currentFragment;
  }

  private void launch() throws Exception {
    Host.seed("store fr.dralerix.welcomr 1.5.0", "invitation " + CODE + " {\"visible\":true,\"metadata\":{\"isRenewable\":false,"
        + "\"additionalParameters\":{\"name\":\"Menu\"},\"locations\":[{\"name\":\"Hall\",\"devices\":[{\"phy\":\"0a1b2c3d\",\"name\":\"Door\"}]}]},"
        + "\"keys\":[{\"salt\":7,\"startDate\":\"2020-01-01T00:00:00Z\",\"endDate\":\"2099-01-01T00:00:00Z\",\"sequence\":1,\"keyCombo\":0,"
        + "\"opCode\":2,\"hash\":\"" + "ab".repeat(32) + "\",\"phy\":\"0a1b2c3d\",\"usageLimit\":5,\"proactiveMode\":0}]}");
    activity = Host.launch("https://w.links.example/?t=" + CODE);
  }

  /** How many observers the app's store and session hold. */
  private List<Integer> observers() throws Exception {
    List<Integer> sizes = new ArrayList<>();
    for (Object owner : new Object[] {activity.connection.getRegistry(), activity.connection.getSession()}) {
      Field listeners = owner.getClass().getDeclaredField("listeners");
      listeners.setAccessible(true);
      sizes.add(((List<?>) listeners.get(owner)).size());
    }
    return sizes;
  }

  /** Tabs left and shown again, and the screen paused and resumed, leave the observers as they were. */
  @Test
  public void tabsComingAndGoingKeepTheirObserversOnce() throws Exception {
    launch();
    choose(R.id.menu_scan);
    List<Integer> before = observers();
    for (int i = 0; i < 2; i++) {
      choose(R.id.menu_access);
      choose(R.id.menu_invit);
      choose(R.id.menu_scan);
      Host.activity.pause();
      Host.activity.resume();
    }
    assertEquals(before, observers());
  }

  @Test
  public void menuItemsSwitchContentAndSelection() throws Exception {
    launch();
    assertTrue(activity.findViewById(R.id.main_menu).isShown());

    assertSame(activity.accessFragment, choose(R.id.menu_access));
    assertTrue(choose(R.id.menu_invit) instanceof InvitationsFragment);
    assertSame(activity.scanFragment, choose(R.id.menu_scan));
    InfoFragment info = (InfoFragment) choose(R.id.menu_info);
    assertFalse(activity.findViewById(R.id.arrow_back).isShown());
    assertSame(info, choose(R.id.menu_info));
    assertTrue(activity.findViewById(R.id.action_button).isShown());
  }
}
