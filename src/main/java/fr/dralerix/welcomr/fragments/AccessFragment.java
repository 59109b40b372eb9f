package fr.dralerix.welcomr.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import fr.dralerix.welcomr.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AccessAdapter;
import unnamed.AccessEmptyCallback;
import unnamed.AccessIntentClickListener;
import unnamed.AccessRequirementsListener;
import unnamed.AccessRefreshListener;
import unnamed.BaseFragment;
import unnamed.PermissionRequirements;
import unnamed.DeviceConnection;
import unnamed.DeviceState;
import unnamed.ServiceRegistry;
import unnamed.FragmentHost;
import unnamed.ItemState;

/** Fragment for controlling the accesses. */
public class AccessFragment extends BaseFragment {
  /** Prerequisites state: -1 unknown, 0 a prerequisite is missing, 1 satisfied. */
  public int prerequisiteStatus;
  /** Access state: -1 unknown, 1 no access, 0 accesses available. */
  public int accessStatus;
  /** Main header. */
  @BindView(R.id.view_header) View viewHeader;
  /** Main header - back button. */
  @BindView(R.id.back_arrow) ImageView arrowBack;
  /** Main header - title. */
  @BindView(R.id.title) TextView title;
  /** Main content - prerequisite. */
  @BindView(R.id.content_prerequisite) View contentPrerequisite;
  /** Main content - prerequisite - mandatory Android requirement. */
  @BindView(R.id.res_mand_android) TextView resMandAndroid;
  /** Main content - prerequisite - mandatory BLE requirement. */
  @BindView(R.id.res_mand_ble) TextView resMandBle;
  /** Main content - prerequisite - BLE permission, forced. */
  @BindView(R.id.res_perm_ble_forced) TextView resPermBleForced;
  /** Main content - prerequisite - BLE permission. */
  @BindView(R.id.res_perm_ble) TextView resPermBle;
  /** Main content - prerequisite - Bluetooth service. */
  @BindView(R.id.res_perm_ble_svc) TextView resSvcBle;
  /** Main content - prerequisite - Location permission, forced. */
  @BindView(R.id.res_perm_loc_forced) TextView resPermLocForced;
  /** Main content - prerequisite - Location permission. */
  @BindView(R.id.res_perm_loc) TextView resPermLoc;
  /** Main content - prerequisite - Location service. */
  @BindView(R.id.res_perm_loc_svc) TextView resSvcLoc;
  /** Main content - prerequisite - Internet service. */
  @BindView(R.id.res_perm_internet_svc) TextView resSvcInternet;
  /** Main content - no activity. */
  @BindView(R.id.content_noactive) View contentNoActive;
  /* Main content - recyclerview listing. */
  @BindView(R.id.recycler_view) RecyclerView recyclerView;
  /* Main content - recyclerview container allowing flip to reload. */
  @BindView(R.id.refresh) public SwipeRefreshLayout swipeRefresh;
  /* Main content - with list. */
  @BindView(R.id.content_access_list) View contentAccessList;
  /** Adapter to populate the views. */
  public AccessAdapter accessAdapter;
  /** Items displayed by the adapter. */
  public List<ItemState> accessItems;
  /** Bluetooth manager. */
  public DeviceConnection connection;
  /** Observer to watch activity. */
  private ServiceRegistry.StartListener stateObserver = new AccessEmptyCallback(this);
  /** Observer refreshing the adapter's rows; one instance, so onStop removes the one onStart added. */
  private ServiceRegistry.StartListener refreshObserver = () -> accessAdapter.refresh();
  /* Observer to watch the requirements. */
  private PermissionRequirements.RequirementsListener prerequisiteListener = new AccessRequirementsListener(this);

  /** @return instance of an access fragment. */
  public static AccessFragment newInstance() {
    return new AccessFragment();
  }

  /** Find a prerequisite in a list; if not present, return an empty prerequisite. */
  private static PermissionRequirements.Requirement findPrerequisite(ArrayList<PermissionRequirements.Requirement> list, int type) {
    // Identify the prerequisite
    for (PermissionRequirements.Requirement p: list) {
      // The first requirement of the matching type wins. A missing type yields a new Requirement
      // of that type, so callers can read status without a null check.
      if (p.type == type) {
        return p;
      }
    }
    // No prerequisite was found on the same type: return an empty
    return new PermissionRequirements.Requirement(type);
  }

  /** @return true if an item matches the name and the value of the given pair. */
  public static boolean hasMatchingAccess(Pair<DeviceState, Integer> scan, List<ItemState> items) {
    boolean found = false;
    for (ItemState state : items) {
      // Names are compared ignoring case and the values must be equal. The loop stops at the first
      // match.
      if (state.item.first.getAddress().equalsIgnoreCase(scan.first.getAddress()) && state.item.second.equals(scan.second)) {
        found = true;
        break;
      }
    }
    return found;
  }

  /** @return true if the specified intent can be handled by the phone. */
  private boolean canHandleIntent(Intent intent) {
    PackageManager manager = getContext().getPackageManager();
    // Only activities matching the default category count. An empty result leaves the related row
    // without an arrow or click listener.
    List<ResolveInfo> info = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    return (!info.isEmpty());
  }

  @Override public final void onStop() {
    super.onStop();
    // Remove listeners
    AccessAdapter adapter = accessAdapter;
    adapter.connection.getRegistry().removeStartListener(refreshObserver);
    connection.getRegistry().removeStartListener(stateObserver);
    connection.getConfig().removeListener(prerequisiteListener);
  }

  /** Show the content matching the prerequisite and access states. */
  public final void updateContentVisibility() {
    // Nothing changes until both states are known, so calls made before onStart() computes them are
    // ignored.
    if (prerequisiteStatus == -1 || accessStatus == -1) {
      return;
    }
    // A missing prerequisite takes priority: the prerequisite rows show even when accesses exist.
    if (prerequisiteStatus == 0) {
      // Show the prerequisites
      viewHeader.setVisibility(View.VISIBLE);
      contentPrerequisite.setVisibility(View.VISIBLE);
      contentNoActive.setVisibility(View.GONE);
      contentAccessList.setVisibility(View.GONE);
    } else if (accessStatus == 1) {
      // Show the no-access message
      viewHeader.setVisibility(View.VISIBLE);
      contentPrerequisite.setVisibility(View.GONE);
      contentNoActive.setVisibility(View.VISIBLE);
      contentAccessList.setVisibility(View.GONE);
    } else if (accessStatus == 0) {
      // Show the access list fragment
      if (accessAdapter.scrollToEnd) {
        recyclerView.scrollToPosition(accessAdapter.getItemCount() - 1);
      }
      // The fragment header is hidden while the list is visible.
      viewHeader.setVisibility(View.GONE);
      contentPrerequisite.setVisibility(View.GONE);
      contentNoActive.setVisibility(View.GONE);
      contentAccessList.setVisibility(View.VISIBLE);
    }
  }

  /** Update the visibility of the prerequisite elements. @return -1 if none is known, 0 if one is missing, else 1. */
  public final int updatePrerequisites() {
    int code = 0;
    ArrayList<PermissionRequirements.Requirement> list = connection.getConfig().getRequirements();
    new StringBuilder("updatePrerequisites ").append(list);
    // An empty requirement list returns -1, which keeps updateContentVisibility from changing
    // anything.
    if (list.isEmpty()) {
      // No required info: discard
      code = -1;
    } else {
      // Reset
      resMandAndroid.setVisibility(View.GONE);
      resMandBle.setVisibility(View.GONE);
      resPermBleForced.setVisibility(View.GONE);
      resPermBle.setVisibility(View.GONE);
      resSvcBle.setVisibility(View.GONE);
      resPermLocForced.setVisibility(View.GONE);
      resPermLoc.setVisibility(View.GONE);
      resSvcLoc.setVisibility(View.GONE);
      resSvcInternet.setVisibility(View.GONE);

      // Update all again
      if (findPrerequisite(list, 0).status == 1) {
        // Android state
        resMandAndroid.setVisibility(View.VISIBLE);
      } else if (findPrerequisite(list, 1).status == 1) {
        // Bluetooth status
        resMandBle.setVisibility(View.VISIBLE);
      } else {
        // Mandatory requirements have been passed
        PermissionRequirements.Requirement prBlePermFixed = findPrerequisite(list, 2);
        PermissionRequirements.Requirement prBlePermGranted = findPrerequisite(list, 3);
        // Types 2 and 3 are checked together. Status 2 on either wins over status 1 on either.
        if (prBlePermFixed.status == 2 || prBlePermGranted.status == 2) {
          // BLE permission must be manually added by user
          resPermBleForced.setVisibility(View.VISIBLE);
          code = 0;
        } else if (prBlePermFixed.status == 1 || prBlePermGranted.status == 1) {
          // BLE permission must be requested
          resPermBle.setVisibility(View.VISIBLE);
          code = 0;
        } else if (findPrerequisite(list, 5).status == 1) {
          // Bluetooth status
          resSvcBle.setVisibility(View.VISIBLE);
          code = 0;
        } else {
          // Passing the Bluetooth checks gives 1, but the location checks below can still bring it
          // back to 0.
          code = 1;
        }
        // Location is checked whatever the Bluetooth result, so a Bluetooth row and a location row
        // can both be visible.
        PermissionRequirements.Requirement prLocPermFixed = findPrerequisite(list, 4);
        if (prLocPermFixed.status == 2) {
          // Location permission must be manually added by user
          resPermLocForced.setVisibility(View.VISIBLE);
          code = 0;
        } else if (prLocPermFixed.status == 1) {
          // Location permission must be requested
          resPermLoc.setVisibility(View.VISIBLE);
          code = 0;
        } else if (findPrerequisite(list, 6).status == 1) {
          // Location status
          resSvcLoc.setVisibility(View.VISIBLE);
          code = 0;
        }
        // The internet row never changes the returned code. For example, only type 7 at status 1
        // still returns 1.
        if (findPrerequisite(list, 7).status == 1) {
          // Internet status
          resSvcInternet.setVisibility(View.VISIBLE);
        }
      }
    }
    return code;
  }

  @Override public final View createView(LayoutInflater inflater, ViewGroup container) {
    View view = inflater.inflate(R.layout.fragment_access, container, false);
    ButterKnife.bind(this, view);

    // The hosting activity must implement FragmentHost, or these casts throw.
    connection = ((FragmentHost) getActivity()).getConnection();
    accessAdapter = new AccessAdapter((FragmentHost) getActivity(), swipeRefresh);
    recyclerView.setAdapter(accessAdapter);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    // With no item animator, item updates are drawn without animation.
    recyclerView.setItemAnimator(null);
    accessItems = new ArrayList<>();
    // Both states start unknown, so updateContentVisibility does nothing until onStart() sets them.
    prerequisiteStatus = -1;
    accessStatus = -1;

    // Hide the header back arrow button
    arrowBack.setVisibility(View.GONE);
    title.setText(R.string.main_title_keys);
    swipeRefresh.setOnRefreshListener(new AccessRefreshListener(this));

    // Handle permissions
    Context context = view.getContext();
    resMandAndroid.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.ic_status_unstable), null, null, null);
    resMandBle.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.ic_status_offline), null, null, null);
    // All three settings intents start a new task. The app-details intent targets this package.
    Intent settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setData(Uri.fromParts("package", getContext().getPackageName(), null));
    Intent bluetooth = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    Intent location = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // A row gets a trailing arrow and a click listener only when some activity can handle its
    // intent. Otherwise it shows only its icon and is not clickable.
    if (canHandleIntent(settings)) {
      // Manually clickable
      resPermBleForced.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.ic_status_offline), null,
          ContextCompat.getDrawable(context, R.drawable.ic_arrow), null);
      resPermBle.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.ic_hand_light), null,
          ContextCompat.getDrawable(context, R.drawable.ic_arrow), null);
      resPermLocForced.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.ic_hand_yellow), null,
          ContextCompat.getDrawable(context, R.drawable.ic_arrow), null);
      resPermLoc.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.ic_hand_light_yellow), null,
          ContextCompat.getDrawable(context, R.drawable.ic_arrow), null);
      // Set the settings to manually clickable intents
      resPermBleForced.setOnClickListener(new AccessIntentClickListener(this, settings));
      // All four permission rows open the same app-details screen.
      resPermBle.setOnClickListener(new AccessIntentClickListener(this, settings));
      resPermLocForced.setOnClickListener(new AccessIntentClickListener(this, settings));
      resPermLoc.setOnClickListener(new AccessIntentClickListener(this, settings));
    } else {
      // Not automatically clickable
      resPermBleForced.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.ic_status_offline), null, null, null);
      resPermBle.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.ic_hand_light), null, null, null);
      resPermLocForced.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.ic_hand_yellow), null, null, null);
      resPermLoc.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.ic_hand_light_yellow), null, null, null);
    }
    if (canHandleIntent(bluetooth)) {
      // Manually clickable
      resSvcBle.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.ic_status_offline_off), null,
          ContextCompat.getDrawable(context, R.drawable.ic_arrow), null);
      resSvcBle.setOnClickListener(new AccessIntentClickListener(this, bluetooth));
    } else {
      // Not automatically clickable
      resSvcBle.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.ic_status_offline_off), null, null, null);
    }
    if (canHandleIntent(location)) {
      // Manually clickable
      resSvcLoc.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.ic_status_location_off), null,
          ContextCompat.getDrawable(context, R.drawable.ic_arrow), null);
      resSvcLoc.setOnClickListener(new AccessIntentClickListener(this, location));
    } else {
      // Not automatically clickable
      resSvcLoc.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.ic_status_location_off), null, null, null);
    }
    resSvcInternet.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.ic_status_no_internet), null, null, null);
    // Show the no-access content until the states are known
    viewHeader.setVisibility(View.VISIBLE);
    contentPrerequisite.setVisibility(View.GONE);
    contentNoActive.setVisibility(View.VISIBLE);
    contentAccessList.setVisibility(View.GONE);
    return view;
  }

  @Override public final void onStart() {
    super.onStart();
    // States are reset to unknown on every start so values from an earlier visit are not reused.
    accessStatus = -1;
    prerequisiteStatus = -1;
    connection.getRegistry().addStartListener(stateObserver);
    connection.getConfig().addListener(prerequisiteListener);

    // Request the updates manually
    accessStatus = connection.getRegistry().getDevices().isEmpty() ? 1 : 0;
    prerequisiteStatus = updatePrerequisites();

    // Update each of them manually
    swipeRefresh.setRefreshing(false);
    AccessAdapter adapter = accessAdapter;
    // Add update observer
    adapter.connection.getRegistry().addStartListener(refreshObserver);
    // Every item is marked selected before the refresh.
    for (ItemState state: adapter.items) {
      state.selected = true;
    }
    adapter.refresh();
    // Set up the display now that items have been tested
    updateContentVisibility();
  }
}
