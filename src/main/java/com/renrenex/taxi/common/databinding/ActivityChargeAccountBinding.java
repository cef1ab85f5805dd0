/*
 * Looks up the charge-account screen's views by id once, in the constructor, and keeps them as
 * public fields for the activity. Three flags decide whether the progress bar, the empty-balance
 * text and the waiting-for-payment text are shown, and each flag changes only through a setter
 * that requests a rebind. executeBindings applies all three together when the rebind runs.
 * Instances come from inflate, which inflates activity_charge_account, or from bind, which wraps a
 * view inflated elsewhere.
 */
package com.renrenex.taxi.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.renrenex.taxi.common.R;

/**
 * Binding of activity_charge_account, written as data binding would generate it. Its variables
 * show the loading, empty-balance and waiting-for-payment states.
 */
public class ActivityChargeAccountBinding extends ViewDataBinding {
    public final AutoCompleteTextView balanceAutocomplete;
    public final MaterialButton checkoutButton;
    public final LinearLayout layoutMethods;
    public final View paymentToggleLayout;
    public final ProgressBar progressLoading;
    public final EditText textAmount;
    public final TextView textEmptyBalance;
    public final TextView textWaitingForPayment;
    public final TextView titleMethod;
    private boolean mLoadingMode;
    private boolean mEmptyBalance;
    private boolean mWaitingForPayment;

    protected ActivityChargeAccountBinding(View root) {
        // No binding component and no observed fields: the flags are plain fields, so the views
        // follow them only through the setters' requestRebind.
        super(null, root, 0);
        balanceAutocomplete = root.findViewById(R.id.balance_autocomplete);
        checkoutButton = root.findViewById(R.id.checkout_button);
        layoutMethods = root.findViewById(R.id.layout_methods);
        paymentToggleLayout = root.findViewById(R.id.payment_toggle_layout);
        progressLoading = root.findViewById(R.id.progress_loading);
        textAmount = root.findViewById(R.id.text_amount);
        textEmptyBalance = root.findViewById(R.id.text_empty_balance);
        textWaitingForPayment = root.findViewById(R.id.text_waiting_for_payment);
        titleMethod = root.findViewById(R.id.title_method);
    }

    public boolean getLoadingMode() {
        return mLoadingMode;
    }

    /**
     * The view is not changed in this call. Its visibility changes when the pending rebind runs
     * executeBindings.
     */
    public void setLoadingMode(boolean loadingMode) {
        mLoadingMode = loadingMode;
        requestRebind();
    }

    public boolean getEmptyBalance() {
        return mEmptyBalance;
    }

    public void setEmptyBalance(boolean emptyBalance) {
        mEmptyBalance = emptyBalance;
        requestRebind();
    }

    public boolean getWaitingForPayment() {
        return mWaitingForPayment;
    }

    public void setWaitingForPayment(boolean waitingForPayment) {
        mWaitingForPayment = waitingForPayment;
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        // A false flag gives GONE rather than INVISIBLE, so a hidden view takes no room in the
        // layout.
        progressLoading.setVisibility(mLoadingMode ? View.VISIBLE : View.GONE);
        textEmptyBalance.setVisibility(mEmptyBalance ? View.VISIBLE : View.GONE);
        textWaitingForPayment.setVisibility(mWaitingForPayment ? View.VISIBLE : View.GONE);
    }

    public static ActivityChargeAccountBinding inflate(LayoutInflater inflater) {
        // Inflates with no parent and without attaching, so the caller still has to show the root,
        // for example with setContentView.
        return inflate(inflater, null, false);
    }

    public static ActivityChargeAccountBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return bind(inflater.inflate(R.layout.activity_charge_account, root, attachToRoot));
    }

    /**
     * The ids are looked up under view, so view should be the root of activity_charge_account.
     */
    public static ActivityChargeAccountBinding bind(View view) {
        return new ActivityChargeAccountBinding(view);
    }
}
