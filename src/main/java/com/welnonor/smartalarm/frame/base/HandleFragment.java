/*
 * Base for fragments that register with a host activity implementing HandledInterface and track
 * whether they are active. onCreate checks and stores the host, and onStart makes the fragment the
 * host's selected one. Becoming visible after being hidden asks the host to deliver any pending
 * activity result. Subclasses supply back handling, result handling and a service-ready hook,
 * which the host invokes.
 */
package com.welnonor.smartalarm.frame.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.welnonor.smartalarm.frame.view.BaseToolBar;

/**
 * This is the base for fragments tracked in BaseActivity's stack. active is true only between
 * start, resume or unhide and pause, stop, hide or destroy.
 */
public abstract class HandleFragment extends Fragment {
    private boolean active;

    public boolean isActive() {
        return active;
    }

    public void markActive() {
        active = true;
    }

    public void markInactive() {
        active = false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    protected HandledInterface activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 检查Activity是否实现了HandledInterface接口
        if (!(getActivity() instanceof HandledInterface)) {
            // Failing here keeps the fragment from reaching onStart and onHiddenChanged, which
            // call activity, in a host that cannot take those calls.
            throw new ClassCastException("Hosting Activity must implement HandledInterface");
        }

        activity = (HandledInterface) getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        markInactive();
    }

    // Override onHiddenChanged, maintain active
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (hidden) {
            markInactive();
        } else {
            markActive();
            // Runs only on unhide; results that arrive while the fragment is shown are delivered
            // by the host's onResume.
            activity.deliverPendingResult();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        markInactive();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A pause without a stop (a dialog-style activity on top) ends at resume, not at start.
        markActive();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration comes before marking active, and each start makes the host append this
        // fragment to its stack.
        activity.setSelectedFragment2(this);
        markActive();
    }

    @Override
    public void onStop() {
        super.onStop();
        markInactive();
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds annotated views to the created view so subclasses can use them from here on.
        ButterKnife.bind(this, view);
    }

    public BaseToolBar getToolBar() {
        // Defaults to no toolbar; subclasses may return their own.
        return null;
    }

    /**
     * Return true to consume the back press; false lets the host pop this fragment.
     */
    protected abstract boolean handleBackPress();

    protected abstract void handleActivityResult(int requestCode, int resultCode, Intent data);

    protected abstract void onServiceAvailable();
}
