/*
 * Final subclass of OnboardingCountries that remembers the view made by the parent's onCreateView,
 * so findViewById can search it. New instances are created through builder().
 */
package com.mi.blab.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class OnboardingCountries_
    extends OnboardingCountries
{

    private View contentView_;

    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void init_(Bundle savedInstanceState) {
    }

    private void afterSetContentView_() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Saved for later lookups. It is null before this point, or if the parent returns no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        afterSetContentView_();
    }

    /**
     * Returns null instead of failing while no content view is held.
     */
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    public static OnboardingCountries_.FragmentBuilder_ builder() {
        return new OnboardingCountries_.FragmentBuilder_();
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public OnboardingCountries build() {
            // Returns the subclass, not OnboardingCountries itself, with a fresh empty argument
            // bundle. Callers see the parent type.
            OnboardingCountries_ fragment_ = new OnboardingCountries_();
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
