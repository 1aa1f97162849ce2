/*
 * Shows a five-column grid of icons for the non-system apps installed on the device, and tapping
 * an icon hands that app's package name to the hosting IconDetailActivity. onViewCreated starts a
 * worker thread that reads the package list and labels, then posts back to the UI thread to hide
 * the progress bar and attach MyAdapter. Each of those steps rechecks the cached activity, which
 * onDestroy clears. A lock overlay is shown or hidden from stored preferences through
 * isInstalledAppLock. The watch button runs loadRewardedAds, whose reward callback stores the
 * unlock flag and refreshes the overlay.
 */
package com.app.i2ichanger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.i2ichanger.AdsModule.CustomInterstitialListener;
import com.app.i2ichanger.AdsModule.RewardedAdsModule;
import com.app.i2ichanger.Managers.EventManager;
import com.app.i2ichanger.Managers.SharedPreferenceSettings;
import com.app.i2ichanger.Model.AppPkg;
import com.app.i2ichanger.Util.Common;
import com.app.i2ichanger.Util.Logger;

import java.util.ArrayList;
import java.util.List;

public class FragmentInstalled extends Fragment {

    /**
     * Host activity cached for the worker thread, the adapter and the ad callbacks; it is null
     * before onCreate and after onDestroy, which is why those paths test it before use.
     */
    private Activity activity;
    private RecyclerView.Adapter mAdapter;
    private ProgressBar pbLoading;
    private SharedPreferenceSettings sharedPref;
    private View rlLock;

    public FragmentInstalled() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_detail_installed, container, false);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here so background work can later tell whether the host is still alive.
        activity = getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the reference makes the null checks in the loader thread and
        // isActivityFinishing drop any work that finishes after the fragment is destroyed.
        activity = null;
        }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pbLoading = getView().findViewById(R.id.pbLoading);

        sharedPref = SharedPreferenceSettings.getInstance(activity);
        final RecyclerView rvInstall = getView().findViewById(R.id.rvInstall);
        rlLock = getView().findViewById(R.id.rlLock);
        // Five icons per row.
        rvInstall.setLayoutManager(new GridLayoutManager(activity, 5));

        // The spinner stays visible until the loader's UI post, or one of its catch branches,
        // hides it.
        pbLoading.setVisibility(View.VISIBLE);
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Exits early if the fragment was destroyed before the thread got to run.
                    if (activity == null || activity.isFinishing()) return;
                    try {
                        final ArrayList<AppPkg> appNameList = new ArrayList<>();

                        // Flags 0 request no extra PackageInfo fields; only packageName and
                        // applicationInfo are read below.
                        List<PackageInfo> packs = activity.getPackageManager().getInstalledPackages(0);
                        for (int i = 0; i < packs.size(); i++) {
                            PackageInfo p = packs.get(i);
                            // skip system apps
                            if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                                continue;
                            }
                            // Each label is loaded through the package manager, one query per
                            // package, and all of it runs on the worker thread.
                            String appName = p.applicationInfo.loadLabel(activity.getPackageManager()).toString();
                            // The tag uses i, the index in the full package list including skipped
                            // system apps, so the logged numbers can have gaps.
                            Log.e("App № " + Integer.toString(i), appName);
                            AppPkg apppkg = new AppPkg();
                            apppkg.appName = appName;
                            apppkg.appPkg = p.packageName;
                            appNameList.add(apppkg);
                        }

                        // Checked again because the scan may outlast the activity.
                        if (activity == null || activity.isFinishing()) return;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checked once more because the posted runnable can run after the
                                // activity has started finishing.
                                if (activity == null || activity.isFinishing()) return;
                                try {
                                    pbLoading.setVisibility(View.GONE);
                                    // The adapter keeps the list built on the worker thread; the
                                    // worker no longer touches the list once this runnable is
                                    // posted.
                                    mAdapter = new MyAdapter(appNameList);
                                    rvInstall.setAdapter(mAdapter);
                                } catch (Exception | Error e) {
                                    // If building or attaching the adapter fails, the spinner is
                                    // still hidden and the grid stays empty.
                                    pbLoading.setVisibility(View.GONE);
                                    }
                            }
                        });
                    } catch (Exception e) {
                        // A failure during the scan only hides the spinner, and only if the
                        // activity is still alive.
                        if (activity == null || activity.isFinishing()) return;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pbLoading.setVisibility(View.GONE);
                            }
                        });
                    } catch (Error e) {
                        // Errors thrown during the scan are handled the same way as exceptions.
                        if (activity == null || activity.isFinishing()) return;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pbLoading.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }).start();
        } catch (Exception | Error e){

            }

        // The watch button is looked up in the activity's view hierarchy, not in this fragment's
        // view, so the host layout must contain it.
        activity.findViewById(R.id.btn_watch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRewardedAds();
            }
        });

        // Sets the overlay's starting state from the stored preferences.
        updateLockVisibility();
    }



    /**
     * Uses INVISIBLE rather than GONE, so the overlay keeps its layout space when hidden.
     */
    private void updateLockVisibility() {
        if (isInstalledAppLock(activity))
            rlLock.setVisibility(View.VISIBLE);
        else
            rlLock.setVisibility(View.INVISIBLE);
    }
    /**
     * Decides whether the installed-apps grid is locked behind a rewarded ad. If no rewarded ad
     * unit id is stored, it is never locked. Otherwise it is locked only when the unlock flag is
     * false and Common.isStringValueEnable accepts the need_to_show_reward_apps string. Example:
     * id present, unlock false, string enabled gives true; after a reward sets unlock to true it
     * gives false.
     */
    public static boolean isInstalledAppLock(Context context) {
        SharedPreferenceSettings prefs = SharedPreferenceSettings.getInstance(context);
        if (Common.isEmpty(prefs.getFromSharedPreference("admob_rewarded_id")))
            return false;

        boolean is_app_option_unlock = prefs.getFromSharedPreferenceBoolean("is_app_option_unlock");
        String str = prefs.getFromSharedPreference("need_to_show_reward_apps");
        boolean need_to_show_rewardS_apps = Common.isStringValueEnable(str);
        return !is_app_option_unlock && need_to_show_rewardS_apps;
    }

    /**
     * Binds each AppPkg to a grid cell that shows the app's icon; it stores the given list as is.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
        private ArrayList<AppPkg> mDataset;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView ivAppicon;

            public MyViewHolder(View v) {
                super(v);
                ivAppicon = v.findViewById(R.id.ivAppicon);
            }
        }

        public MyAdapter(ArrayList<AppPkg> myDataset) {
            mDataset = myDataset;
        }

        @Override
        public MyAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent,
                                                         int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_install_list, parent, false);
            MyViewHolder vh = new MyViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            // The position indexes straight into the list, so the list must not shrink while
            // bound.
            final AppPkg pkg = mDataset.get(position);
            Log.i("Adapter", "onBindViewHolder :: " + position);
            try {
                // The icon is fetched from the package manager on every bind. A failed lookup,
                // such as for a package removed since the scan, leaves the ImageView as it was.
                Drawable icon = activity.getPackageManager().getApplicationIcon(pkg.appPkg);
                holder.ivAppicon.setImageDrawable(icon);
            } catch (Exception e) {
            }

            // The listener is set again on every bind so that it captures this position's pkg. The
            // click casts activity to IconDetailActivity, so any other host would throw
            // ClassCastException.
            holder.ivAppicon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventManager.sendEvent(EventManager.LBL_DETAIL_PAGE, EventManager.ATR_KEY_ICON_SELECTION, "From Installed");
                    ((IconDetailActivity) activity).setUpTopIcon(pkg.appPkg);
                }
            });
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return mDataset.size();
        }
    }
    /**
     * Treats a null or finishing activity as finishing; ad callbacks use it because they can
     * arrive after the screen is gone.
     */
    private boolean isActivityFinishing() {
        try {
            if (activity == null || activity.isFinishing()) return true;
        } catch (Exception e){}

        return false;
    }
    /**
     * Without a network it shows a toast and loads nothing. Otherwise the load start shows a
     * progress dialog. A loaded ad dismisses the dialog and shows the ad. A failed load dismisses
     * it and shows a toast. A completed reward stores the unlock flag.
     */
    private void loadRewardedAds() {
        if (isActivityFinishing()) return;
        if (!Common.isNetworkAvailable(activity)) {
            Common.displayToastMessageShort(activity, "No internet connection. Please try again later", false);
            return;
        }
        RewardedAdsModule.getInstance(activity).loadAd(activity, new CustomInterstitialListener() {
            @Override
            public void onAdLoadStart() {
                IconDetailActivity.showProgressDialogForReward(activity);
                }

            @Override
            public void onAdLoaded() {
                Logger.i("RewardedAds", "RewardedAds :: onAdLoaded");
                if (isActivityFinishing()) return;
                IconDetailActivity.dismissProgressDialogForReward(activity);
                RewardedAdsModule.showRewardedAds(activity);
                }

            @Override
            public void onAdOpened() {
                Logger.i("RewardedAds", "RewardedAds :: onAdOpened");
                }

            @Override
            public void onAdClosed() {
                Logger.i("RewardedAds", "RewardedAds :: onAdClosed");
                }

            @Override
            public void onRewardedAdCompleted() {
                Logger.i("RewardedAds", "RewardedAds :: onRewardedAdCompleted");
                // Because the flag is stored, isInstalledAppLock returns false from now on, so the
                // overlay also stays hidden on later visits.
                sharedPref.setInSharedPreferenceBoolean("is_app_option_unlock", true);
                // Hides the overlay straight away; this relies on rlLock having been found in
                // onViewCreated.
                updateLockVisibility();
                }

            @Override
            public void onAdCloseAndRedirect(Intent intent, int requestCode, boolean isTop, Activity activity) {

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Dismissed here as well, because onAdLoadStart showed the dialog before the load
                // failed.
                IconDetailActivity.dismissProgressDialogForReward(activity);
                Common.displayToastMessageShort(activity, "Error in loading Ads. Please try again later", false);
                Logger.i("RewardedAds", "RewardedAds :: onAdFailedToLoad : " + errorCode);
                }

        });
    }
}
