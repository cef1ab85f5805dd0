/*
 * Gives the main screen's views as fields, each found once by id when the binding is made, so a
 * view missing from the layout leaves its field null. searchText alone is looked up inside
 * searchView rather than from the root. No variables exist, so executeBindings has nothing to do.
 */
package com.renrenex.taxi.rider.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.arlib.floatingsearchview.FloatingSearchView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.renrenex.taxi.rider.R;

/**
 * Binding of activity_main, written as data binding would generate it. searchText is the text
 * field of the search bar.
 */
public class ActivityMainBinding extends ViewDataBinding {
    /**
     * Fields are final and set once in the constructor; they keep pointing at the views found
     * then.
     */
    public final LinearLayout bottomSheet;
    public final MaterialButton buttonBookLater;
    public final MaterialButton buttonConfirmLocation;
    public final MaterialButton buttonRequest;
    public final DrawerLayout drawerLayout;
    public final LottieAnimationView expandingMarker;
    public final FrameLayout mapContainer;
    public final FrameLayout mapLayout;
    public final NavigationView navigationView;
    public final EditText searchText;
    public final FloatingSearchView searchView;
    public final ViewPager serviceTypesViewPager;
    public final TabLayout tabCategories;

    protected ActivityMainBinding(View root) {
        super(null, root, 0);
        bottomSheet = root.findViewById(R.id.bottom_sheet);
        buttonBookLater = root.findViewById(R.id.button_book_later);
        buttonConfirmLocation = root.findViewById(R.id.button_confirm_location);
        buttonRequest = root.findViewById(R.id.button_request);
        drawerLayout = root.findViewById(R.id.drawer_layout);
        expandingMarker = root.findViewById(R.id.expanding_marker);
        mapContainer = root.findViewById(R.id.map_container);
        mapLayout = root.findViewById(R.id.map_layout);
        navigationView = root.findViewById(R.id.navigation_view);
        searchView = root.findViewById(R.id.search_view);
        // Must stay after searchView is set: the lookup runs inside searchView's own views and
        // throws NullPointerException if search_view is absent from the layout.
        searchText = searchView.findViewById(R.id.search_bar_text);
        serviceTypesViewPager = root.findViewById(R.id.service_types_view_pager);
        tabCategories = root.findViewById(R.id.tab_categories);
    }

    @Override
    protected void executeBindings() {
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        // Both inflate overloads end in bind, so the fields are always filled the same way.
        return inflate(inflater, null, false);
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return bind(inflater.inflate(R.layout.activity_main, root, attachToRoot));
    }

    /**
     * bind does no check of the view's type or layout; it only runs the id lookups over whatever
     * view it gets.
     */
    public static ActivityMainBinding bind(View view) {
        return new ActivityMainBinding(view);
    }
}
