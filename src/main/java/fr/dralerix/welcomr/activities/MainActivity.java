/*
 * Hosts the app's content fragments in one container and switches between them from a four-item
 * menu, plus splash, no-access, discover and invitation-detail screens. onCreate builds every
 * fragment once and shows the splash. onStarted registers invitationsObserver and, once resumed,
 * updateMainMenuVisibility chooses the no-access or access screen from the registry's operations.
 * selectMenuItem and showFragment share currentMenuId and currentFragment, so a screen already
 * shown is not replaced. The menu is hidden whenever no invitations are registered, and deep-link
 * URIs from the launching intent are handed to the scan fragment.
 */
package fr.dralerix.welcomr.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import fr.dralerix.welcomr.R;
import fr.dralerix.welcomr.fragments.AccessFragment;
import fr.dralerix.welcomr.fragments.DiscoverFragment;
import fr.dralerix.welcomr.fragments.InfoFragment;
import fr.dralerix.welcomr.fragments.InvitationDetailFragment;
import fr.dralerix.welcomr.fragments.InvitationsFragment;
import fr.dralerix.welcomr.fragments.NoAccessFragment;
import fr.dralerix.welcomr.fragments.ScanFragment;
import fr.dralerix.welcomr.fragments.SplashFragment;

import java.util.TreeMap;

import unnamed.BaseActivity;
import unnamed.BaseFragment;
import unnamed.DeepLinkScanCallback;
import unnamed.AccessNavigationCallback;
import unnamed.UpdateCheckListener;
import unnamed.InvitationDetailCallback;
import unnamed.MainMenuSelector;
import unnamed.MenuClickListener;
import unnamed.Callback;
import unnamed.PairListener;
import unnamed.Reservation;
import unnamed.ServiceRegistry;
import unnamed.SnackbarQueue;

/** Main activity of the app. */
public class MainActivity extends BaseActivity implements InvitationsFragment.InvitationCallback, NoAccessFragment.NoAccessListener {
  /** Menu action - access button. */
  @BindView(R.id.menu_access) LinearLayout actionAccess;
  /** Menu action - invitations button. */
  @BindView(R.id.menu_invit) LinearLayout actionInvit;
  /** Menu action - scan button. */
  @BindView(R.id.menu_scan) LinearLayout actionScan;
  /** Menu action - info button. */
  @BindView(R.id.menu_info) public LinearLayout actionInfo;
  /** Root element of the main menu. */
  @BindView(R.id.main_menu) LinearLayout mainMenu;
  /** Global coordinator. */
  @BindView(R.id.coordinator) View coordinator;

  /**
   * Splash screen shown by onCreate; it is replaced once updateMainMenuVisibility runs.
   */
  private SplashFragment splashFragment;
  /** Fragment shown when there's no registered invitations. */
  public NoAccessFragment noAccessFragment;
  /**
   * Reached through onDiscoverRequested; it has no menu item, so selecting it leaves the menu
   * highlight as it was.
   */
  private DiscoverFragment discoverFragment;
  /** Access fragment. */
  public AccessFragment accessFragment;
  /**
   * Invitation list; a tapped invitation comes back through onInvitationSelected.
   */
  private InvitationsFragment invitationsFragment;
  /** Scan fragment. */
  public ScanFragment scanFragment;
  /**
   * Info screen; its menu item starts hidden in onCreate.
   */
  private InfoFragment infoFragment;
  /** Drawable and color resources of each menu item. */
  public TreeMap<Integer, Integer[][]> menuItemResources;
  /* Id of the content currently shown. */
  private int currentMenuId;
  /* Whether we need to do the initial setup. */
  private boolean pendingInitialSetup;
  /* Whether there were no invitations at the last check. */
  private boolean noInvitations;

  /** Update the menu item selections. @param src the menu item to show as selected. */
  private void updateMenuSelection(LinearLayout src) {
    // A fresh selector is made on each call. Every menu item found selected is passed with false,
    // and then src is passed with true.
    PairListener<LinearLayout, Boolean> menuSelect = new MainMenuSelector(this);
    // Only the ids registered in menuItemResources by onCreate are checked; findViewById returns
    // null for an id not under mainMenu, which is skipped.
    for (Integer menuId : menuItemResources.keySet()) {
      LinearLayout dst = mainMenu.findViewById(menuId);
      if (dst != null && dst.isSelected()) {
        menuSelect.onValues(dst, false);
      }
    }
    menuSelect.onValues(src, true);
  }

  /** Display a content fragment. @return false if already visible. */
  private boolean showFragment(int type, BaseFragment fragment, Callback headerData) {
    boolean updateHeader = false;
    // When type equals currentMenuId nothing is replaced and false is returned, so tapping the
    // item already shown keeps its fragment.
    if (type != currentMenuId) {
      fragment.setBackAction(headerData);
      FragmentManager fm = getSupportFragmentManager();
      if (currentFragment != null) {
        new StringBuilder("setContentFragment: remove ").append(currentFragment);
        // The outgoing fragment's onStop is called explicitly before the replace; AccessFragment's
        // onStop is where it removes its registry and config listeners.
        currentFragment.onStop();
      }
      currentFragment = fragment;
      new StringBuilder("setContentFragment: add ").append(currentFragment);
      // commitNow applies the replacement synchronously, so the fragment is in place before its
      // onStart is called on the next line.
      fm.beginTransaction().replace(R.id.fragment_container, fragment).commitNow();
      fragment.onStart();
      // Recording the id makes a later call with the same type return false without touching the
      // container.
      currentMenuId = type;
      updateHeader = true;
    }
    return updateHeader;
  }

  /** Select the specified menu item (if possible). @return true if the content changed. */
  private boolean selectMenuItem(int menuId, Callback headerData) {
    boolean updateHeader = false;
    // The four menu ids also move the highlight; the discover, no-access and splash ids only swap
    // content. Any other id does nothing and returns false.
    switch (menuId) {
    case R.id.menu_access:
      updateMenuSelection(actionAccess);
      updateHeader = showFragment(menuId, accessFragment, headerData);
      break;
    case R.id.menu_invit:
      updateMenuSelection(actionInvit);
      updateHeader = showFragment(menuId, invitationsFragment, headerData);
      break;
    case R.id.menu_scan:
      updateMenuSelection(actionScan);
      updateHeader = showFragment(menuId, scanFragment, headerData);
      break;
    case R.id.menu_info:
      updateMenuSelection(actionInfo);
      updateHeader = showFragment(menuId, infoFragment, headerData);
      break;
    case R.id.fragment_discover:
      updateHeader = showFragment(menuId, discoverFragment, headerData);
      break;
    case R.id.fragment_noaccess:
      updateHeader = showFragment(menuId, noAccessFragment, headerData);
      break;
    case R.id.fragment_splash:
      updateHeader = showFragment(menuId, splashFragment, headerData);
      break;
    default:
      break;
    }
    return updateHeader;
  }

  /** Update the visibility of the main menu depending on the number of registered invitations. */
  private void updateMainMenuVisibility() {
    // An empty key set means no invitations; the flag is kept so invitationsObserver can compare
    // later changes against it.
    noInvitations = connection.getRegistry().getOperations().keySet().isEmpty();
    if (noInvitations) {
      mainMenu.setVisibility(View.GONE);
      showMenuFragment(R.id.fragment_noaccess);
    } else {
      // pendingInitialSetup makes the switch to the access screen happen once per activity
      // instance, so later calls with invitations leave the current screen alone.
      if (pendingInitialSetup) {
        pendingInitialSetup = false;
        mainMenu.setVisibility(View.VISIBLE);
        showMenuFragment(R.id.menu_access);
      }
    }
  }

  @Override
  public final void onInvitationSelected(Reservation reservation, Integer viewType) {
    // Shows a new detail fragment with InvitationDetailCallback as its back action, bypassing
    // selectMenuItem so the menu highlight does not change.
    showFragment(R.id.fragment_detail_invitation, InvitationDetailFragment.newInstance(reservation, viewType), new InvitationDetailCallback(this));
  }

  @Override
  public final void onExitRequested(boolean manual) {
    super.onExitRequested(manual);
    // Removes the same observer instance that onStarted added.
    connection.getRegistry().removeStartListener(invitationsObserver);
    // Only a manual exit closes the activity; from Lollipop (API 21) finishAndRemoveTask also
    // removes the task from recents, while older versions just finish.
    if (manual) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        finishAndRemoveTask();
      } else {
        finish();
      }
    }
  }

  /** Display a menu fragment accessible from the main menu. */
  public final boolean showMenuFragment(int type) {
    // Uses BaseFragment.EMPTY as the back action and returns whether the content changed.
    return selectMenuItem(type, BaseFragment.EMPTY);
  }

  /* Observer to respond if there are changes in the invitations listing. Only transitions act here.
   * The store becoming empty while invitations were known hides the menu; the reverse shows it. The
   * flag is then updated, so the next change is compared against this state. One instance, so
   * onExitRequested removes the one added here. */
  private final ServiceRegistry.StartListener invitationsObserver = () -> {
    boolean noReservations = connection.getRegistry().getOperations().isEmpty();
    BaseFragment bf = currentFragment;
    if (noReservations && !noInvitations) {
      mainMenu.setVisibility(View.GONE);
      // With a live fragment only its back action changes, so the screen stays; for example, on
      // the detail screen when the last invitation goes away, back then uses
      // AccessNavigationCallback.
      if (bf != null && !bf.isDetached()) {
        bf.setBackAction(new AccessNavigationCallback(this));
      } else {
        showMenuFragment(R.id.fragment_noaccess);
      }
    } else if (!noReservations && noInvitations) {
      mainMenu.setVisibility(View.VISIBLE);
      // Same pattern in reverse: a live fragment keeps its screen and loses its back action; with
      // none, the invitation list is selected.
      if (bf != null && !bf.isDetached()) {
        bf.setBackAction(BaseFragment.EMPTY);
      } else {
        showMenuFragment(R.id.menu_invit);
      }
    }
    this.noInvitations = noReservations;
  };

  @Override public final void onStarted() {
    super.onStarted();
    // Registered here and removed in onExitRequested.
    connection.getRegistry().addStartListener(invitationsObserver);

    // When already resumed, the menu state is evaluated now; otherwise onResume does it once the
    // connection is up.
    if (resumed) {
      updateMainMenuVisibility();
    }
    // Handle deep links
    Uri data = getIntent().getData();
    // The URI goes into scanFragment.pendingCode and is then cleared from the intent, so a later
    // onStarted does not handle the same link twice.
    if (data != null) {
      scanFragment.pendingCode = data.toString();
      getIntent().setData(null);
      // When scan is not current it is selected with DeepLinkScanCallback as back action; when it
      // is, showFragment would do nothing, so processPendingCode is called directly.
      if (currentMenuId != R.id.menu_scan) {
        selectMenuItem(R.id.menu_scan, new DeepLinkScanCallback(this));
      } else {
        scanFragment.processPendingCode();
      }
    }
  }

  /**
   * Handlers from NoAccessListener; each gives the target screen AccessNavigationCallback as its
   * back action.
   */
  @Override public final void onDiscoverRequested() {
    selectMenuItem(R.id.fragment_discover, new AccessNavigationCallback(this));
  }

  @Override public final void onScanRequested() {
    selectMenuItem(R.id.menu_scan, new AccessNavigationCallback(this));
  }

  @Override public final void onInfoRequested() {
    selectMenuItem(R.id.menu_info, new AccessNavigationCallback(this));
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_main);
    ButterKnife.bind(this);
    // Both flags start true: the menu stays hidden, and the first updateMainMenuVisibility that
    // finds invitations switches to the access screen.
    pendingInitialSetup = true;
    noInvitations = true;

    // Each fragment is created once here, and the same instances are reused on every switch.
    splashFragment = SplashFragment.create();
    noAccessFragment = NoAccessFragment.newInstance();
    discoverFragment = DiscoverFragment.newInstance();
    accessFragment = AccessFragment.newInstance();
    invitationsFragment = InvitationsFragment.newInstance();
    scanFragment = ScanFragment.create();
    infoFragment = InfoFragment.newInstance();

    // Keyed by menu item id; each value holds two {drawable, color} pairs, one with the plain icon
    // and one with the _pressed icon. updateMenuSelection iterates these keys.
    menuItemResources = new TreeMap<>();
    menuItemResources.put(R.id.menu_access, new Integer[][]{
        { R.drawable.ic_key, R.color.colorTextLight }, { R.drawable.ic_key_pressed, R.color.colorText }
    });
    menuItemResources.put(R.id.menu_invit, new Integer[][]{
        { R.drawable.ic_invitation, R.color.colorTextLight }, { R.drawable.ic_invitation_pressed, R.color.colorText }
    });
    menuItemResources.put(R.id.menu_scan, new Integer[][]{
        { R.drawable.ic_qrcode, R.color.colorTextLight }, { R.drawable.ic_qrcode_pressed, R.color.colorText }
    });
    // The info item's second pair uses colorGreen rather than colorText.
    menuItemResources.put(R.id.menu_info, new Integer[][]{
        { R.drawable.ic_info, R.color.colorTextLight }, { R.drawable.ic_info_pressed, R.color.colorGreen }
    });

    // Setup the main menu
    MenuClickListener clicker = new MenuClickListener(this);
    // One listener instance serves all four menu items.
    actionAccess.setOnClickListener(clicker);
    actionInvit.setOnClickListener(clicker);
    actionScan.setOnClickListener(clicker);
    actionInfo.setOnClickListener(clicker);
    // The info item starts hidden; the update check reports to UpdateCheckListener, which is given
    // this activity.
    actionInfo.setVisibility(View.GONE);
    InfoFragment.checkForUpdate(new UpdateCheckListener(this));
    // The menu stays hidden until updateMainMenuVisibility finds invitations.
    mainMenu.setVisibility(View.GONE);
    // No content selected yet
    currentMenuId = R.id.unselected;
    showMenuFragment(R.id.fragment_splash);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Returning false keeps the options menu from being shown.
    return false;
  }

  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Storing the new intent makes later getIntent() calls, such as the deep-link check in
    // onStarted, read its URI.
    setIntent(intent);
  }

  @Override protected void onPause() {
    super.onPause();
    // Snackbars have no anchor while paused; onResume sets coordinator back.
    SnackbarQueue.INSTANCE.setAnchorView((View) null);
  }

  @Override protected void onResume() {
    super.onResume();
    SnackbarQueue.INSTANCE.setAnchorView(coordinator);
    // Runs only when connected, since the check reads the registry; otherwise onStarted runs it
    // when the resumed flag is set.
    if (connection.isConnected()) {
      updateMainMenuVisibility();
    }
  }
}
