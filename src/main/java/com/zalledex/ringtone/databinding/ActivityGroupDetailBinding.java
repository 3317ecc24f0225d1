/*
 * View binding for layout/activity_group_detail.xml, in the shape the Android build's view-binding
 * generator gives (this Maven build has no generator): one final field per view id, inflate and
 * bind.
 */
package com.zalledex.ringtone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.zalledex.ringtone.R;

public final class ActivityGroupDetailBinding {
    private final CoordinatorLayout rootView;
    public final FrameLayout adContainer;
    public final AppBarLayout appbarLayout;
    public final LinearLayout bottomActionBar;
    public final Button btnSelectAll;
    public final Button btnSetRingtone;
    public final CoordinatorLayout coordinator;
    public final LinearLayout emptyContainer;
    public final ProgressBar progressBar;
    public final RecyclerView rvMembers;
    public final View snackbarAnchor;
    public final MaterialToolbar toolbar;
    public final TextView tvSelectedCount;

    private ActivityGroupDetailBinding(CoordinatorLayout rootView) {
        this.rootView = rootView;
        this.coordinator = rootView;
        this.adContainer = rootView.findViewById(R.id.ad_container);
        this.appbarLayout = rootView.findViewById(R.id.appbar_layout);
        this.bottomActionBar = rootView.findViewById(R.id.bottom_action_bar);
        this.btnSelectAll = rootView.findViewById(R.id.btn_select_all);
        this.btnSetRingtone = rootView.findViewById(R.id.btn_set_ringtone);
        this.emptyContainer = rootView.findViewById(R.id.empty_container);
        this.progressBar = rootView.findViewById(R.id.progress_bar);
        this.rvMembers = rootView.findViewById(R.id.rv_members);
        this.snackbarAnchor = rootView.findViewById(R.id.snackbar_anchor);
        this.toolbar = rootView.findViewById(R.id.toolbar);
        this.tvSelectedCount = rootView.findViewById(R.id.tv_selected_count);
    }

    public CoordinatorLayout getRoot() {
        return rootView;
    }

    public static ActivityGroupDetailBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityGroupDetailBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_group_detail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityGroupDetailBinding bind(View rootView) {
        return new ActivityGroupDetailBinding((CoordinatorLayout) rootView);
    }
}
