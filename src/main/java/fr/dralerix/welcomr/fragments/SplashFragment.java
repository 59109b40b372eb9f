/*
 * Shows the splash layout, whose version label is the update_now string formatted with the local
 * and required app versions.
 */
package fr.dralerix.welcomr.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import fr.dralerix.welcomr.R;

import unnamed.AppVersion;
import unnamed.BaseFragment;

public class SplashFragment extends BaseFragment {

    @BindView(R.id.version)
    public TextView version;

    public static SplashFragment create() {
        return new SplashFragment();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_splash, container, false);
        ButterKnife.bind(this, view);
        String fmt = getString(R.string.update_now);
        // The local version fills the first format specifier of update_now and the required
        // version the second.
        version.setText(String.format(fmt, AppVersion.getLocalVersion(), AppVersion.getRequiredVersion()));
        return view;
    }
}
