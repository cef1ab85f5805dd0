/*
 * Holds the saved-places screen's add button and list, each looked up once by id from the inflated
 * root; the binding has no variables to bind.
 */
package com.renrenex.taxi.rider.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.renrenex.taxi.common.components.StatefulRecyclerView;
import com.renrenex.taxi.rider.R;

/**
 * Binding of activity_addresses, written as data binding would generate it.
 */
public class ActivityAddressesBinding extends ViewDataBinding {
    public final FloatingActionButton buttonAdd;
    public final StatefulRecyclerView recyclerView;

    protected ActivityAddressesBinding(View root) {
        // null is the binding component and 0 the count of observed fields, since there is nothing
        // to observe or rebind.
        super(null, root, 0);
        buttonAdd = root.findViewById(R.id.button_add);
        recyclerView = root.findViewById(R.id.recycler_view);
    }

    @Override
    protected void executeBindings() {
    }

    public static ActivityAddressesBinding inflate(LayoutInflater inflater) {
        // Inflates without a parent, so the root gets no layout params from one and is not
        // attached anywhere.
        return inflate(inflater, null, false);
    }

    public static ActivityAddressesBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return bind(inflater.inflate(R.layout.activity_addresses, root, attachToRoot));
    }

    public static ActivityAddressesBinding bind(View view) {
        return new ActivityAddressesBinding(view);
    }
}
