package fr.dralerix.welcomr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

import fr.dralerix.welcomr.activities.MainActivity;
import fr.dralerix.welcomr.fragments.DiscoverFragment;
import fr.dralerix.welcomr.fragments.InfoFragment;

import unnamed.AppVersion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Jobs 2, 3 and 4: the no-access screen's actions, the Discover pager, the Info screen and its store version check. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public final class NoAccessScreensTest {
  private MainActivity activity;

  private void launch(String storeVersion) throws Exception {
    Host.seed("store fr.dralerix.welcomr " + storeVersion);
    activity = Host.launch(null);
  }

  private void click(int id) {
    View view = activity.findViewById(id);
    assertTrue(view.isShown());
    view.performClick();
    Host.settle(200);
  }

  @Test
  public void noAccessActionsOpenScanDiscoverAndInfo() throws Exception {
    launch("1.5.0");
    click(R.id.action_scan);
    assertSame(activity.scanFragment, activity.currentFragment);
    click(R.id.arrowBack);
    assertSame(activity.noAccessFragment, activity.currentFragment);
    click(R.id.action_discover);
    assertTrue(activity.currentFragment instanceof DiscoverFragment);
    activity.onBackPressed();
    assertSame(activity.noAccessFragment, activity.currentFragment);
    assertTrue(activity.findViewById(R.id.action_info).isShown());
    click(R.id.action_info);
    assertTrue(activity.currentFragment instanceof InfoFragment);
  }

  /** Mean x of the indicator's pixels in the current-page colour. */
  private double filledX(View indicator) {
    Bitmap picture = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
    indicator.draw(new Canvas(picture));
    int fill = ContextCompat.getColor(activity, R.color.main_color);
    double sum = 0;
    int n = 0;
    for (int x = 0; x < picture.getWidth(); x++) {
      for (int y = 0; y < picture.getHeight(); y++) {
        if (picture.getPixel(x, y) == fill) {
          sum += x;
          n++;
        }
      }
    }
    return sum / n;
  }

  @Test
  public void discoverPagesIndicatorWebPageAndClose() throws Exception {
    launch("1.4.1");
    click(R.id.action_discover);
    ViewPager pager = activity.findViewById(R.id.pager);
    View indicator = activity.findViewById(R.id.circle_page_indicator);
    assertEquals(3, pager.getAdapter().getCount());
    double previous = -1;
    for (int page = 0; page < 3; page++) {
      pager.setCurrentItem(page, false);
      Host.settle(100);
      assertTrue(filledX(indicator) > previous);
      previous = filledX(indicator);
    }
    assertEquals(2, pager.getChildCount()); // the first page, out of reach, is removed
    click(R.id.restart_button);
    Intent web = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, web.getAction());
    assertEquals("www.company.example", web.getData().getHost());
    click(R.id.close);
    assertSame(activity.noAccessFragment, activity.currentFragment);
  }

  @Test
  public void infoShowsCachedNewerVersionAndOpensStoreListing() throws Exception {
    launch("1.5.0");
    Host.seed("store fr.dralerix.welcomr 1.4.1");
    click(R.id.action_info);
    InfoFragment info = (InfoFragment) activity.currentFragment;
    assertEquals(activity.getString(R.string.app_name), info.title.getText().toString());
    assertTrue(info.message.getText().length() > 0);
    activity.onBackPressed();
    assertSame(info, activity.currentFragment);
    click(R.id.action_button);
    Intent store = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, store.getAction());
    assertEquals("play.google.com", store.getData().getHost());
    assertEquals(AppVersion.getPackageName(), store.getData().getQueryParameter("id"));
    click(R.id.arrow_back);
    assertSame(activity.noAccessFragment, activity.currentFragment);
  }

  @Test
  public void equalStoreVersionHidesInfoActions() throws Exception {
    launch("1.4.1");
    assertFalse(activity.findViewById(R.id.action_info).isShown());
    assertEquals(View.GONE, activity.actionInfo.getVisibility());
  }
}
