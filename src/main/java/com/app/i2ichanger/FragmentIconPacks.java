/*
 * Shows icon packs as tabs above a five-column grid of icons and lets the user choose one for the
 * hosting IconDetailActivity. One second after the view is created, it parses the cached icon pack
 * response on a new thread. When no cache exists, it fetches the list through ApiManager, and it
 * also does so once if parsing the cache fails. On either path the list is sorted by folder name,
 * and setTabInList builds the tabs on the UI thread. Selecting a tab swaps iconList to that pack's
 * icons and refreshes the single adapter, which highlights the icon equal to the activity's
 * selected pack path. The static fragmentIconPacks field points to this instance from
 * onViewCreated until onDestroyView.
 */
package com.app.i2ichanger;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.i2ichanger.ApiCommunications.APIcall;
import com.app.i2ichanger.ApiCommunications.ApiManager;
import com.app.i2ichanger.ApiCommunications.WebServices.GetIconPacksOperation;
import com.app.i2ichanger.Managers.EventManager;
import com.app.i2ichanger.Managers.SharedPreferenceSettings;
import com.app.i2ichanger.Model.IModel;
import com.app.i2ichanger.Model.IconPckInfo;
import com.app.i2ichanger.Model.IconPckList;
import com.app.i2ichanger.Util.Common;
import com.app.i2ichanger.interfaces.ApiCallListner;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FragmentIconPacks extends Fragment {

    private TabLayout tabLayout;
    private RecyclerView rvInstall;
    private ProgressBar pbLoading;
    /**
     * Icons of the selected tab; the adapter reads this list directly, so it must be replaced
     * before the adapter is notified.
     */
    private List<String> iconList = new ArrayList<>();
    private RecyclerView.Adapter mAdapter;
    /**
     * Packs sorted by folder name; tab position i maps to element i, which setAdapterFromPos
     * relies on.
     */
    private List<IconPckList> iconPckList = new ArrayList<>();
    /**
     * Keeps a failed parse of the cached response from triggering more than one API call per
     * fragment instance.
     */
    private boolean apiCallFromFail = false;

    /**
     * Static handle to the instance whose view currently exists; it is null before onViewCreated
     * and after onDestroyView, so outside callers must check it.
     */
    public static FragmentIconPacks fragmentIconPacks = null;

    public FragmentIconPacks() {
    }

    @Override
    public void onDestroyView() {
        fragmentIconPacks = null;
        // A recreated view gets a new RecyclerView, which needs its own adapter.
        mAdapter = null;
        super.onDestroyView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_detail_icon_packs, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        fragmentIconPacks = FragmentIconPacks.this;

        tabLayout = getView().findViewById(R.id.tabs);
        rvInstall = getView().findViewById(R.id.rvInstall);
        pbLoading = getView().findViewById(R.id.pbLoading);

        // Five icons per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 5);
        rvInstall.setLayoutManager(gridLayoutManager);

        pbLoading.setVisibility(View.VISIBLE);

        // Loading is deferred by 1000 ms, and the delayed task does nothing if the activity is
        // gone or finishing by then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                try {
                    startGettingData();
                } catch (Exception | Error e) {
                }
            }
        }, 1000);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment,
     * which is where the delayed load runs.
     */
    private Handler handler = new Handler();

    /**
     * An empty cache goes straight to the API; otherwise the cached text is parsed on a new
     * thread, and all view work is posted back with runOnUiThread.
     */
    private void startGettingData() {

        String icon_packs_list_response = SharedPreferenceSettings.getInstance(getActivity()).
                getFromSharedPreference(SharedPreferenceSettings.ICON_PACKS_LIST_RESPONSE);

        if (Common.isEmpty(icon_packs_list_response)) {
            callAPI();
        } else {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null || getActivity().isFinishing())
                        return;
                    try {
                        // The parser is built with a null listener and used only to turn the
                        // cached text into an IModel.
                        GetIconPacksOperation iconPacksOperation = new GetIconPacksOperation(getActivity(), null);
                        IModel iModel = iconPacksOperation.parseResponse(0, icon_packs_list_response);

                        if (iModel != null) {
                            IconPckInfo iconPckInfo = (IconPckInfo) iModel;
                            if (iconPckInfo != null) {
                                iconPckList = iconPckInfo.getList();
                                // Sorting fixes the tab order; for example, folders "b_Two" and
                                // "a_One" yield the tabs One, then Two.
                                Collections.sort(iconPckList, new Comparator<IconPckList>() {
                                    @Override
                                    public int compare(IconPckList o1, IconPckList o2) {
                                        return o1.getFolderName().compareTo(o2.getFolderName());
                                    }
                                });
                                // Checked again because the activity may have finished while the
                                // thread was parsing.
                                if (getActivity() == null || getActivity().isFinishing())
                                    return;
                                // Tabs and the RecyclerView are changed only on the UI thread.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            setTabInList();
                                        } catch (Exception | Error e) {
                                        }
                                    }
                                });
                            }

                        } else {
                            if (getActivity() == null || getActivity().isFinishing())
                                return;
                            // Cached response could not be parsed; fall back to the API once
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!apiCallFromFail) {
                                        apiCallFromFail = true;
                                        callAPI();
                                    }
                                }
                            });
                        }
                    } catch (Exception | Error e) {
                    }
                }
            });
            t.start();
        }

    }

    private void callAPI() {


        if (getActivity() == null || getActivity().isFinishing())
            return;

        // Without a network, the spinner is hidden and a toast is shown; no request is made.
        if (!Common.isNetworkAvailable(getActivity())) {
            try {
                pbLoading.setVisibility(View.GONE);
                Common.displayToastMessageShort(getActivity(), "Network error. Please try again later.", false);
            } catch (Exception | Error e) {
            }
            return;
        }

        ApiManager.getInstance(getActivity()).getIconPacksList(new ApiCallListner() {
            @Override
            public void onStartLoading(int operationId) {

            }

            @Override
            public void onProgress(int operationId, int progress) {

            }

            @Override
            public void onSuccess(int operationId, IModel iModel) {
                try {
                    if (iModel == null || getActivity() == null || getActivity().isFinishing())
                        return;
                    // Only the OPERATION_ID_GET_DATA result is handled, and other operation ids
                    // are ignored.
                    if (operationId == APIcall.OPERATION_ID_GET_DATA) {

                        IconPckInfo iconPckInfo = (IconPckInfo) iModel;

                        if (iconPckInfo != null) {
                            iconPckList = iconPckInfo.getList();
                            Collections.sort(iconPckList, new Comparator<IconPckList>() {
                                @Override
                                public int compare(IconPckList o1, IconPckList o2) {
                                    return o1.getFolderName().compareTo(o2.getFolderName());
                                }
                            });
                            if (getActivity() == null || getActivity().isFinishing())
                                return;
                            // The thread that runs the listener is not fixed here, so view work
                            // goes through runOnUiThread, which runs at once when already on the
                            // UI thread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        setTabInList();
                                    } catch (Exception | Error e) {
                                    }
                                }
                            });


                        }
                    }
                } catch (Exception | Error e) {
                }
            }

            @Override
            public void onFail(int operationId, IModel iModel) {
                if (getActivity() == null || getActivity().isFinishing())
                    return;
                // On failure the spinner is hidden and an error toast is shown; no tabs are built.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            pbLoading.setVisibility(View.GONE);
                            Common.displayToastMessageShort(getActivity(), "Error in server. Please try again later.", false);
                        } catch (Exception | Error e) {
                        }
                    }
                });
            }
        });
    }

    /**
     * Each tab title is the part of the folder name between the first and second underscore, so
     * "01_Neon_v2" gives "Neon"; every folder name therefore needs at least one underscore.
     */
    private void setTabInList() {
        pbLoading.setVisibility(View.GONE);
        if (iconPckList != null && iconPckList.size() > 0) {
            for (int i = 0; i < iconPckList.size(); i++) {
                String folderName = iconPckList.get(i).getFolderName();
                String[] s = folderName.split("_");
                String tabTitle = s[1];
                TabLayout.Tab tab = tabLayout.newTab();
                tab.setText(tabTitle);
                tabLayout.addTab(tab);
            }
        }
        // The listener is added after the tabs, so the automatic selection of the first added tab
        // does not fire it; the explicit call below loads that tab's icons.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setAdapterFromPos(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        setAdapterFromPos(0);
    }

    /**
     * The first call creates and attaches the adapter, and later calls keep it and only notify it,
     * because it reads iconList directly.
     */
    private void setAdapterFromPos(int pos) {

        iconList = iconPckList.get(pos).getIcns();
        if (mAdapter == null) {
            mAdapter = new MyAdapter();
            rvInstall.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_icon_pack_list, parent, false);

            MyViewHolder vh = new MyViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {

            // The icon string is both Glide's load model and the key compared with the activity's
            // selected pack path.
            final String icon = iconList.get(position);


            Glide.with(getActivity())
                    .load(icon)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(new RequestOptions().placeholder(R.drawable.placeholder_transparent))
                    .into(holder.ivAppicon);


            // The background is set on both branches because a recycled holder may still carry the
            // highlight of another icon.
            if (getActivity() != null && getActivity() instanceof IconDetailActivity) {
                String selectedPackPath = ((IconDetailActivity) getActivity()).getSelectedPackPath();
                if (!Common.isEmpty(selectedPackPath) && selectedPackPath.equals(icon)) {
                    holder.rlIcon.setBackgroundResource(R.drawable.icon_selection_bg);
                } else {
                    holder.rlIcon.setBackgroundColor(Color.TRANSPARENT);
                }
            }

            holder.ivAppicon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((IconDetailActivity) (getActivity())).setUpTopIconFromIconPacks(icon);
                    // Rebinds every item, so the old highlight clears and the new one follows the
                    // path the activity now reports.
                    mAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return iconList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView ivAppicon;
            RelativeLayout rlIcon;

            public MyViewHolder(View itemView) {
                super(itemView);
                ivAppicon = itemView.findViewById(R.id.ivAppicon);
                rlIcon = itemView.findViewById(R.id.rlIcon);
            }
        }

    }


    // SEND EVENT
    public void sendEvent() {
        // Reports the selected tab's title; if no tab exists, the lookup throws and the catch
        // means no event is sent.
        try {
            int currentTabPos = tabLayout.getSelectedTabPosition();
            String currentTabName = tabLayout.getTabAt(currentTabPos).getText().toString();
            EventManager.sendEvent(EventManager.LBL_DETAIL_PAGE, EventManager.ATR_KEY_ICON_SELECTION, "IconPacks : " + currentTabName);
        } catch (Exception | Error e) {
        }
    }

    /**
     * Refresh hook for when the selected pack changes elsewhere; it does nothing until the adapter
     * exists.
     */
    public void updateList() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
