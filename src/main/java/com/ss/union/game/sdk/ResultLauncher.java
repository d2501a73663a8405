package com.ss.union.game.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;

/**
 * Starts a screen for a result from the game's activity and hands the result to a listener,
 * through a fragment without a view that it adds to the activity.
 */
public class ResultLauncher {
    /**
     * The tag lets later calls find this fragment again, so one fragment per activity is reused.
     */
    private static final String TAG = "lg_result_launcher";

    public interface ResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    private final Activity activity;

    public ResultLauncher(Activity activity) {
        this.activity = activity;
    }

    public void startForResult(Intent intent, ResultListener listener) {
        FragmentManager manager = activity.getFragmentManager();
        ResultFragment fragment = (ResultFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new ResultFragment();
            // commitAllowingStateLoss lets the fragment be added even after the state is saved.
            // executePendingTransactions attaches it now, before startActivityForResult is called
            // on it.
            manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
        // The code comes from the intent's "requestCode" extra and is 1 when absent. Two launches
        // with the same code replace each other's listener.
        int requestCode = intent.getIntExtra("requestCode", 1);
        fragment.listeners.put(requestCode, listener);
        // Started from the fragment, so the result comes back to the fragment's onActivityResult.
        fragment.startActivityForResult(intent, requestCode);
    }

    /** The fragment that receives the results. */
    public static class ResultFragment extends Fragment {
        final android.util.SparseArray<ResultListener> listeners = new android.util.SparseArray<>();

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // The listener is removed before it is called, so each one runs at most once. Results
            // with an unknown code are dropped.
            ResultListener listener = listeners.get(requestCode);
            listeners.remove(requestCode);
            if (listener != null) {
                listener.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
