/*
 * Exposes the trip screen's verification button, slide-to-cancel control, tabs and pager, each
 * found by id once from the inflated root; executeBindings is empty because the binding has no
 * variables.
 */
package com.renrenex.taxi.rider.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.renrenex.taxi.rider.R;

import ng.max.slideview.SlideView;

/**
 * Binding of activity_travel, written as data binding would generate it.
 */
public class ActivityTravelBinding extends ViewDataBinding {
    public final MaterialButton buttonVerification;
    public final SlideView slideCancel;
    public final TabLayout tabLayout;
    public final ViewPager viewPager;

    protected ActivityTravelBinding(View root) {
        // null binding component and zero observed fields, so nothing here is ever rebound.
        super(null, root, 0);
        buttonVerification = root.findViewById(R.id.button_verification);
        slideCancel = root.findViewById(R.id.slide_cancel);
        tabLayout = root.findViewById(R.id.tab_layout);
        // findViewById returns null for an id absent from the layout, so each field may be null
        // without any error here.
        viewPager = root.findViewById(R.id.view_pager);
    }

    @Override
    protected void executeBindings() {
    }

    public static ActivityTravelBinding inflate(LayoutInflater inflater) {
        // Delegates with no parent and no attaching, so the caller places the returned root
        // itself.
        return inflate(inflater, null, false);
    }

    public static ActivityTravelBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return bind(inflater.inflate(R.layout.activity_travel, root, attachToRoot));
    }

    public static ActivityTravelBinding bind(View view) {
        return new ActivityTravelBinding(view);
    }
}
