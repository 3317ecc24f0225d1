/*
 * View binding for layout/activity_contact_manager.xml, in the shape the Android build's
 * view-binding generator gives (this Maven build has no generator): one final field per view id,
 * inflate and bind.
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
import com.google.android.material.tabs.TabLayout;
import com.zalledex.ringtone.R;

public final class ActivityContactManagerBinding {
    /**
     * Kept private and reached through getRoot.
     */
    private final CoordinatorLayout rootView;
    public final FrameLayout adContainer;
    public final AppBarLayout appbarLayout;
    public final Button btnCancelSelection;
    public final Button btnSetSelected;
    public final RecyclerView contactList;
    public final FrameLayout contentLayout;
    public final Button emptyActionButton;
    public final TextView emptyHint;
    public final TextView emptyText;
    public final LinearLayout emptyView;
    public final RecyclerView groupList;
    public final ProgressBar loadingView;
    public final Button selectAllButton;
    public final TextView selectedCountText;
    public final LinearLayout selectionBar;
    public final View snackbarAnchor;
    public final TabLayout tabLayout;
    public final MaterialToolbar toolbar;

    /**
     * Private, so instances come only from inflate or bind.
     */
    private ActivityContactManagerBinding(CoordinatorLayout rootView) {
        this.rootView = rootView;
        // Each view is looked up once here. An id absent from the inflated layout leaves its field
        // null, since findViewById returns null when nothing matches.
        this.adContainer = rootView.findViewById(R.id.ad_container);
        this.appbarLayout = rootView.findViewById(R.id.appbar_layout);
        this.btnCancelSelection = rootView.findViewById(R.id.btn_cancel_selection);
        this.btnSetSelected = rootView.findViewById(R.id.btn_set_selected);
        this.contactList = rootView.findViewById(R.id.contact_list);
        this.contentLayout = rootView.findViewById(R.id.content_layout);
        this.emptyActionButton = rootView.findViewById(R.id.empty_action_button);
        this.emptyHint = rootView.findViewById(R.id.empty_hint);
        this.emptyText = rootView.findViewById(R.id.empty_text);
        this.emptyView = rootView.findViewById(R.id.empty_view);
        this.groupList = rootView.findViewById(R.id.group_list);
        this.loadingView = rootView.findViewById(R.id.loading_view);
        this.selectAllButton = rootView.findViewById(R.id.select_all_button);
        this.selectedCountText = rootView.findViewById(R.id.selected_count_text);
        this.selectionBar = rootView.findViewById(R.id.selection_bar);
        this.snackbarAnchor = rootView.findViewById(R.id.snackbar_anchor);
        this.tabLayout = rootView.findViewById(R.id.tab_layout);
        this.toolbar = rootView.findViewById(R.id.toolbar);
    }

    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent, the root's layout_ attributes from the XML are not applied when inflating.
     */
    public static ActivityContactManagerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityContactManagerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Always inflates unattached and then adds the view itself when asked. attachToParent true
        // with a null parent throws NullPointerException.
        View root = inflater.inflate(R.layout.activity_contact_manager, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityContactManagerBinding bind(View rootView) {
        // The root must be a CoordinatorLayout, or this cast throws ClassCastException.
        return new ActivityContactManagerBinding((CoordinatorLayout) rootView);
    }
}
