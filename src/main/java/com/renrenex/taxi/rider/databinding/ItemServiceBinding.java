/*
 * Binds one service row: the three views are found by id once, and the only bound value is the
 * item, whose title fills textTitle. The cost text and root view are left to the caller.
 */
package com.renrenex.taxi.rider.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.renrenex.taxi.common.models.Service;
import com.renrenex.taxi.rider.R;

/**
 * Binding of item_service, written as data binding would generate it: the title shows the item's.
 */
public class ItemServiceBinding extends ViewDataBinding {
    public final LinearLayout rootView;
    public final TextView textCost;
    public final TextView textTitle;
    private Service mItem;

    protected ItemServiceBinding(View root) {
        super(null, root, 0);
        rootView = root.findViewById(R.id.root_view);
        textCost = root.findViewById(R.id.text_cost);
        textTitle = root.findViewById(R.id.text_title);
    }

    public Service getItem() {
        return mItem;
    }

    /**
     * requestRebind schedules executeBindings rather than running it at once, so the title changes
     * on the next rebind pass.
     */
    public void setItem(Service item) {
        mItem = item;
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        // A null item clears the title to empty instead of leaving the previous row's text.
        textTitle.setText(mItem == null ? null : mItem.getTitle());
    }

    public static ItemServiceBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return bind(inflater.inflate(R.layout.item_service, root, attachToRoot));
    }

    public static ItemServiceBinding bind(View view) {
        return new ItemServiceBinding(view);
    }
}
