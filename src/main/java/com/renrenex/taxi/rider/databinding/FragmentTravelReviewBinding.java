/*
 * Holds the review form's rating bar, text field and save button, found by id once from the
 * inflated root; there is no variable to bind.
 */
package com.renrenex.taxi.rider.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.renrenex.taxi.rider.R;

/**
 * Binding of fragment_travel_review, written as data binding would generate it.
 */
public class FragmentTravelReviewBinding extends ViewDataBinding {
    public final MaterialButton buttonSaveReview;
    public final RatingBar ratingBar;
    public final EditText reviewText;

    protected FragmentTravelReviewBinding(View root) {
        super(null, root, 0);
        buttonSaveReview = root.findViewById(R.id.button_save_review);
        ratingBar = root.findViewById(R.id.rating_bar);
        reviewText = root.findViewById(R.id.review_text);
    }

    @Override
    protected void executeBindings() {
    }

    /**
     * The only inflate takes an explicit parent and attach flag, unlike the other bindings here
     * that also offer an inflater-only form.
     */
    public static FragmentTravelReviewBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return bind(inflater.inflate(R.layout.fragment_travel_review, root, attachToRoot));
    }

    /**
     * Any view can be passed; a view without these ids yields null fields.
     */
    public static FragmentTravelReviewBinding bind(View view) {
        return new FragmentTravelReviewBinding(view);
    }
}
