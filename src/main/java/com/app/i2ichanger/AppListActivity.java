/*
 * Lists the device's launchable apps in a four-column grid, lets the user filter them by label,
 * and opens a detail screen for the chosen app. Each search runs a LongOperation task that scans
 * the package manager off the main thread and hands a sorted list to MyAdapter; on 3.0 and above a
 * newer search cancels the older task. When started to create a launcher shortcut, the detail
 * screen is opened for a result, and onActivityResult passes that result back to this activity's
 * caller. A package name passed in the start extras is opened automatically once a scan finds it.
 * On start it also compares a stored version code with the installed one to show a blinking update
 * tag or a forced update dialog, and it fetches a custom ad video into the cache.
 */
package com.app.i2ichanger;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.i2ichanger.AdsModule.AdsModule;
import com.app.i2ichanger.AdsModule.CustomAds.CustomAdsHelper;
import com.app.i2ichanger.Managers.SharedPreferenceSettings;
import com.app.i2ichanger.Model.AppPkg;
import com.app.i2ichanger.Model.CustomAdvertisement;
import com.app.i2ichanger.Util.Common;
import com.app.i2ichanger.Util.Logger;
import com.app.i2ichanger.Widgets.IconWidget;
import com.huxq17.download.DownloadConfig;
import com.huxq17.download.Pump;
import com.huxq17.download.message.DownloadListener;
import com.skydoves.powermenu.PowerMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppListActivity extends BaseActivity {

    private RecyclerView recyclerView;
    /**
     * Created when the first scan finishes; later scans replace its contents through updateList,
     * so it stays null until then.
     */
    private MyAdapter mAdapter;
    TextView tvPleaseWait;
    /**
     * The most recent search task; on 3.0 and above setSearchAppList cancels it before starting
     * another, and onDestroy cancels it.
     */
    private LongOperation longOperation;
    PowerMenu powerMenu;
    /**
     * True when the launcher asked for a shortcut, either by the create-shortcut action or by an
     * isFromShortCut extra; it makes detail screens open for a result.
     */
    boolean isFromShortCut = false;
    /**
     * Read from the appWidgetId extra only when no pkg_name extra is present; stays 0 otherwise.
     */
    int appWidgetId = 0;

    /**
     * Shared by every caller of showUpgradeDialog; the buttons and onDestroy set it back to null,
     * which onResume reads as no dialog on screen.
     */
    public static AlertDialog alertDialog;
    /**
     * Holds whichever fade step is running so that onDestroy can stop the blink loop.
     */
    private ObjectAnimator objectAnimator;
    /**
     * Set only by a forced showUpgradeDialog call; together with desc and link it lets onResume
     * rebuild the forced dialog after it has closed.
     */
    public static boolean isForce;
    public static String desc, link;
    /**
     * Set in onCreate and cleared in onDestroy.
     */
    public static AppListActivity Instance;

    /**
     * Package name from the pkg_name extra; the scan that finds it moves the match into
     * appPkgFromNotification and sets this to null.
     */
    private String pkgNameFromNotification = "";
    /**
     * App to open automatically after the scan; the delayed runnable in onPostExecute clears it
     * once the detail screen is started.
     */
    private AppPkg appPkgFromNotification;

    @Override
    protected void onResume() {
        super.onResume();
        // A forced update with no dialog on screen, for example after its button opened the store
        // and the user came back, gets its dialog rebuilt from the static fields; otherwise a
        // rating prompt may run.
        if (isForce && alertDialog == null) {
            showUpgradeDialog(this, isForce, desc, link);
        } else {
            try {
                if (IconChangerApplication.isRatingShow()) {
                    // Posting defers the rating prompt until onResume has returned; any failure
                    // inside it is only printed.
                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Common.rateUs(AppListActivity.this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_app_list);

        View ivMore = findViewById(R.id.iv_more);

        // A shortcut request arrives either as the platform's create-shortcut action or as an
        // explicit isFromShortCut extra.
        if (Intent.ACTION_CREATE_SHORTCUT.equals(getIntent().getAction())) {
            isFromShortCut = true;
        } else {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null && bundle.containsKey("isFromShortCut")) {
                isFromShortCut = bundle.getBoolean("isFromShortCut", false);
            }
        }
        Instance = this;

        AdsModule.clearObjects();

        Common.startWatcherService(getApplicationContext());

        // pkg_name wins over appWidgetId when both are present, since the widget id is read only
        // in the else branch.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("pkg_name")) {
            pkgNameFromNotification = bundle.getString("pkg_name", "");
            Logger.i("PKG_NAME", "PKG_NAME" + pkgNameFromNotification);
        } else if (bundle != null && bundle.containsKey("appWidgetId")) {
            appWidgetId = bundle.getInt("appWidgetId", 0);
        }

        tvPleaseWait = findViewById(R.id.tvPleaseWait);
        // Hidden until a search task starts; onPreExecute shows it and onPostExecute hides it
        // again.
        tvPleaseWait.setVisibility(View.GONE);

        Common.changeNavigationBarColor(AppListActivity.this);

        ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AppListActivity.this, SettingActivity.class);
                startActivity(i);
            }
        });

        final EditText etAppName = findViewById(R.id.etAppName);
        ImageView ivSearch = findViewById(R.id.ivSearch);
        // The search button and the keyboard's search action both rerun the scan with the current
        // text; an empty box lists every launchable app.
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = etAppName.getText().toString();
                setSearchAppList(s);

                Common.hideKeyBoard(AppListActivity.this);
            }
        });

        etAppName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; returning false lets other editor actions
                // get their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String s = etAppName.getText().toString();
                    setSearchAppList(s);

                    Common.hideKeyBoard(AppListActivity.this);
                    return true;
                }
                return false;
            }
        });

        recyclerView = findViewById(R.id.rvApplist);
        recyclerView.setHasFixedSize(true);
        IconChangerApplication.increaseRatingCounter();

        GridLayoutManager manager = new GridLayoutManager(AppListActivity.this, 4);
        recyclerView.setLayoutManager(manager);
        // The first scan runs with no filter.
        setSearchAppList("");

        // Must run before the visibility check below, because it decides whether the update tag
        // stays visible; the rounded ad is shown only when the tag is hidden.
        checkForUpdate();

        TextView tvUpdate = findViewById(R.id.tvUpdateNow);
        if (tvUpdate.getVisibility() == View.GONE) {
            CustomAdsHelper.showRoundedAds(AppListActivity.this, findViewById(R.id.rlMainRoundAds), findViewById(R.id.ivBubbleAds),
                    null, "APP_LISTING");
        } else {
            findViewById(R.id.rlMainRoundAds).setVisibility(View.GONE);
        }

        // Runs on every creation; it returns early when custom ads are off, no video URL is saved,
        // or the file is already cached.
        downloadCustomAdsIfAvailable(AppListActivity.this);
    }

    /**
     * Returns the class name of the first activity that resolves for the package's launch intent,
     * or an empty string if any step throws, such as get(0) on an empty result list.
     */
    private String getLauncherActivityName(String packageName) {
        String act = "";
        try {
            PackageManager pckManager = getPackageManager();
            Intent i = pckManager.getLaunchIntentForPackage(packageName);
            List<ResolveInfo> resolved = pckManager.queryIntentActivities(i, 0);
            ResolveInfo ri = null;
            if (resolved != null) {
                ri = resolved.get(0);
                act = ri.activityInfo.name;
            }
        } catch (Exception e) {
        } catch (Error e) {
        }
        return act;
    }

    private void setSearchAppList(String searchText) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {//Version 3.0 and above
            // The thread pool executor lets a new search start without waiting behind an earlier
            // one on the serial default executor. The earlier task is cancelled so its results
            // can't replace the newer ones. longOperation keeps only the latest one.
            if (longOperation != null) longOperation.cancel(true);
            longOperation = new LongOperation(searchText);
            longOperation.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // On these versions the earlier task is not cancelled before the new one starts.
            longOperation = new LongOperation(searchText);
            longOperation.execute();
        }
    }

    /**
     * Scans the package manager for launchable apps whose label contains searchText, then hands
     * the sorted result to MyAdapter on the main thread. The returned String carries nothing; the
     * data travels in appNameList. doInBackground never checks isCancelled, so a cancelled scan
     * still runs to its end.
     */
    private final class LongOperation extends AsyncTask<Void, Void, String> {
        /**
         * Filled on the background thread and read in onPostExecute; the adapter copies it rather
         * than keeping it.
         */
        ArrayList<AppPkg> appNameList = new ArrayList<>();
        private String searchText;

        public LongOperation(String s) {
            searchText = s;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Emptying the grid at once keeps the previous results off screen while the new scan
            // runs.
            if (mAdapter != null) {
                mAdapter.clearData();
            }
            tvPleaseWait.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {
            appNameList.clear();
            final PackageManager pm = getPackageManager();
            // These are launcher-category MAIN activities, so an app with several of them shows up
            // once per activity; nameList drops the repeats by package name.
            Intent i = new Intent(Intent.ACTION_MAIN, null);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> packages = pm.queryIntentActivities(i, 0);
            ArrayList<String> nameList = new ArrayList<>();
            for (ResolveInfo packageInfo : packages) {
                try {
                    String packageName = packageInfo.activityInfo.packageName;
                    // A package whose info or label can't be read throws here, and the outer catch
                    // skips it.
                    String appName = pm.getApplicationLabel(pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA)).toString();
                    if (nameList.contains(packageName)) {
                        continue;
                    }
                    Intent intent;
                    try {
                        // Apps without a launch intent, or whose lookup throws, are left out of
                        // the list.
                        intent = getPackageManager().getLaunchIntentForPackage(packageName);
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    } catch (Error er) {
                        er.printStackTrace();
                        continue;
                    }
                    if (intent == null) {
                        continue;
                    }
                    // Case-insensitive substring match on the label: searching "CAM" keeps
                    // "Camera" and drops "Clock"; an empty searchText keeps every app.
                    if (!TextUtils.isEmpty(searchText)
                            && !appName.toLowerCase().contains(searchText.toLowerCase())) {
                        continue;
                    }
                    Log.e("App Name", "App Name : " + appName);
                    AppPkg aPkg = new AppPkg();
                    aPkg.appName = appName;
                    aPkg.appPkg = packageName;
                    try {
                        // A missing icon is stored as null; onBindViewHolder then clears the image
                        // view.
                        aPkg.icon = getPackageManager().getApplicationIcon(aPkg.appPkg);
                    } catch (Exception e) {
                        aPkg.icon = null;
                    }
                    // Only the first app whose package matches the extra is captured, because the
                    // name is set to null right after the match.
                    if (!Common.isEmpty(pkgNameFromNotification) && packageName.equals(pkgNameFromNotification)) {
                        appPkgFromNotification = aPkg;
                        pkgNameFromNotification = null;
                    }
                    appNameList.add(aPkg);
                    nameList.add(packageName);
                } catch (Exception e) {
                }
            }
            // Sorted by label ignoring case, so "camera" comes before "Clock", because after the
            // shared c, a sorts before l.
            Collections.sort(appNameList, new Comparator<AppPkg>() {
                @Override
                public int compare(AppPkg lhs, AppPkg rhs) {
                    return lhs.appName.compareToIgnoreCase(rhs.appName);
                }
            });
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Skipped when the activity is finishing, so no views of a closing screen are
                // touched.
                if (isFinishing()) {
                    return;
                }
                tvPleaseWait.setVisibility(View.GONE);
                if (appNameList == null) {
                    appNameList = new ArrayList<>();
                }
                // The first scan creates and attaches the adapter; later scans swap in a copy of
                // the new list and redraw.
                if (mAdapter == null) {
                    mAdapter = new MyAdapter(appNameList);
                    recyclerView.setAdapter(mAdapter);
                } else {
                    mAdapter.updateList(appNameList);
                    mAdapter.notifyDataSetChanged();
                }

                // A package named by the start extras opens its detail screen after a one-second
                // wait behind a progress dialog, without the shared-element transition since no
                // icon view is passed.
                if (appNameList != null && appNameList.size() > 0 && appPkgFromNotification != null) {
                    if (isFinishing()) {
                        return;
                    }
                    showProgressDialog(false, "Please wait...");
                    // The runnable checks isFinishing again because the activity may close during
                    // the 1000 ms wait.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (isFinishing()) {
                                    return;
                                }
                                // The target is cleared after opening so that a later scan's
                                // onPostExecute does not open it again.
                                hideProgressDialog();
                                redirectToDetailPage(appPkgFromNotification,null);
                                appPkgFromNotification = null;
                            } catch (Exception e) {
                            } catch (Error e) {
                            }
                        }
                    }, 1000);
                }

                // The banner is loaded only when the scan found at least one app.
                if (appNameList != null && appNameList.size() > 0) {
                    loadBanner(AppListActivity.this);
                }
            } catch (Exception e) {
            } catch (Error e) {
            }
        }

    }

    /**
     * Binds AppPkg entries to grid cells; it keeps its own copy of each list it is given, so later
     * changes to the task's list do not reach it.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
        private ArrayList<AppPkg> mDataset;

        /**
         * Replaces the data with a copy but does not notify; the caller must call
         * notifyDataSetChanged afterwards.
         */
        public void updateList(ArrayList<AppPkg> appNameList) {
            mDataset = new ArrayList<>(appNameList);
        }

        /**
         * Empties the grid while a new scan runs.
         */
        public void clearData() {
            mDataset.clear();
            notifyDataSetChanged();
        }

        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView tvAppName;
            ImageView ivAppicon;

            public MyViewHolder(View v) {
                super(v);
                tvAppName = v.findViewById(R.id.tvAppName);
                ivAppicon = v.findViewById(R.id.ivAppicon);
            }
        }

        public MyAdapter(ArrayList<AppPkg> myDataset) {
            mDataset = new ArrayList<>(myDataset);
        }

        // Create new views (invoked by the layout manager)
        @Override
        public MyAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent,
                                                         int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_app_list, parent, false);
            MyViewHolder vh = new MyViewHolder(v);
            return vh;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element
            final AppPkg pkg = mDataset.get(position);
            final String name = pkg.appName;
            Log.i("Adapter", "onBindViewHolder :: " + position);
            Log.i("Adapter", "onBindViewHolder :: Value : " + name);
            holder.tvAppName.setText(name);
            // Views are recycled, so a null icon has to clear the image, or the icon of the app
            // that last used this cell would stay.
            if (pkg.icon != null) {
                holder.ivAppicon.setImageDrawable(pkg.icon);
            } else {
                holder.ivAppicon.setImageDrawable(null);
            }
            // The icon view goes along for a shared-element transition into the detail screen.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    redirectToDetailPage(pkg, holder.ivAppicon);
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
     * Opens IconDetailActivity for pkg. In shortcut mode it starts the screen for request code
     * 1000 so that onActivityResult can pass the built shortcut back. With an icon view it adds a
     * scene transition that shares that view under the name "profile", which the detail screen's
     * view must use too.
     */
    private void redirectToDetailPage(AppPkg pkg, ImageView ivAppicon){
        Intent i = new Intent(AppListActivity.this, IconDetailActivity.class);
        i.putExtra("pkg", pkg);
        // The widget id comes from IconWidget's static field, not from this activity's
        // appWidgetId.
        i.putExtra("appWidgetId", IconWidget.appWidgetId);
        i.putExtra("isFromShortCut", isFromShortCut);
        if (ivAppicon == null) {
            if (isFromShortCut) {
                startActivityForResult(i, 1000);
            } else {
                startActivity(i);
            }
        } else {
            ActivityOptionsCompat options = ActivityOptionsCompat.
                    makeSceneTransitionAnimation(AppListActivity.this, ivAppicon, "profile");
            if (isFromShortCut) {
                startActivityForResult(i, 1000, options.toBundle());
            } else {
                startActivity(i, options.toBundle());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the shortcut request started by redirectToDetailPage is handled; a successful
        // result is forwarded to whoever started this activity, and this activity then finishes.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            Bitmap icon = null;
            Bundle bundle = data.getExtras();
            // The icon comes from the result extras first, then from the application's icon field;
            // with neither, nothing is returned and the activity stays open.
            if (bundle != null && bundle.containsKey("icon")) {
                icon = (Bitmap) bundle.get("icon");
            } else if (IconChangerApplication.getApplication() != null && IconChangerApplication.getApplication().icon != null) {
                icon = IconChangerApplication.getApplication().icon;
            } else {
                return;
            }
            // Name and package fall back to empty strings when the result had no extras.
            String appName = bundle != null ? bundle.getString("app_name", "") : "";
            String pkgName = bundle != null ? bundle.getString("pkg_name", "") : "";
            Intent returnIntent = new Intent();
            // A recycled bitmap can't be parcelled for the caller, so it is left out and only the
            // name and package are returned.
            if (icon != null && !icon.isRecycled()) {
                returnIntent.putExtra("icon", icon);
            }
            returnIntent.putExtra("app_name", appName);
            returnIntent.putExtra("pkg_name", pkgName);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
    }

    /**
     * Compares the version code saved in shared preferences with the installed one. For example, a
     * saved "42" with 40 installed means an update exists; needToForceUpdate "1" then hides the
     * tag, opens the forced dialog and returns true, while any other value shows the blinking tag.
     * No saved code, or a saved code not above the installed one, hides the tag and returns false.
     */
    private boolean checkForUpdate() {
        TextView tvUpdate = findViewById(R.id.tvUpdateNow);
        SharedPreferenceSettings preferenceSettings = SharedPreferenceSettings.getInstance(this);
        String version_code = preferenceSettings.getFromSharedPreference("version_code");
        if (!TextUtils.isEmpty(version_code)) {
            int thisVersionCode = Integer.parseInt(version_code);
            try {
                int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                if (thisVersionCode > versionCode) {
                    String needToForcUpdate = preferenceSettings.getFromSharedPreference("needToForceUpdate");
                    String versionUpdateMsg = preferenceSettings.getFromSharedPreference("version_update_msg");
                    String redirectLink = preferenceSettings.getFromSharedPreference("update_redirect_link");
                    boolean forceUpdate = needToForcUpdate.equals("1");
                    if (forceUpdate) {
                        tvUpdate.setVisibility(View.GONE);
                        showUpgradeDialog(AppListActivity.this, forceUpdate, versionUpdateMsg, redirectLink);
                        return true;
                    } else {
                        showUpdateTag(redirectLink);
                        return false;
                    }
                } else {
                    tvUpdate.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            tvUpdate.setVisibility(View.GONE);
        }
        return false;
    }

    /**
     * Builds and shows the update dialog on ctx and keeps it in the static alertDialog. A forced
     * dialog offers Cancel, which finishes ctx, and its text and link are saved in static fields
     * for onResume; a normal dialog offers Later, which only closes it.
     */
    public static AlertDialog showUpgradeDialog(final Activity ctx, final boolean isForce, final String desc, final String link) {
        if (isForce) {
            // The parameter shadows the static field, so the class name is needed to reach it.
            AppListActivity.isForce = isForce;
            AppListActivity.desc = desc;
            AppListActivity.link = link;
        }
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(ctx, R.style.AlertDialogCustom));
            builder.setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String pkgName;
                    try {
                        pkgName = ctx.getPackageName();
                        // A link that contains this app's package name is treated as a store link:
                        // the store app is opened by package, falling back to the web store page
                        // when no activity handles the market scheme.
                        if (link.contains(pkgName)) {
                            try {
                                ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName)));
                            } catch (ActivityNotFoundException anfe) {
                                ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkgName)));
                            }
                            alertDialog = null;
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        alertDialog = null;
                        return;
                    }
                    // Any other link is opened as it is; if that fails, the store app and then the
                    // web store page are tried.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(link));
                        ctx.startActivity(intent);
                    } catch (Exception e) {
                        try {
                            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName)));
                        } catch (Exception e2) {
                            try {
                                ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkgName)));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    // Clearing the field lets onResume rebuild a forced dialog when the user
                    // returns without updating.
                    alertDialog = null;
                }
            });

            if (!isForce) {
                builder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        alertDialog = null;
                    }
                });
            } else {
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        alertDialog = null;
                        ctx.finish();
                    }
                });
            }
            alertDialog = builder.create();
            alertDialog.setTitle("App Update Alert");
            alertDialog.setMessage(desc);
            // A forced dialog ignores back presses and outside taps, so only its two buttons close
            // it.
            alertDialog.setCancelable(!isForce);

            // The buttons are looked up in onShow, after the dialog has built them, so their
            // colours can be set there.
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    AlertDialog alert = (AlertDialog) dialog;
                    Button cancel = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
                    Button neutral = alert.getButton(AlertDialog.BUTTON_NEUTRAL);
                    Button okButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                    neutral.setTextColor(ctx.getResources().getColor(R.color.color_dark_gray));
                    okButton.setTextColor(ctx.getResources().getColor(R.color.color_primary));
                    cancel.setTextColor(ctx.getResources().getColor(R.color.color_dark_gray));
                    cancel.invalidate();
                    neutral.invalidate();
                    okButton.invalidate();

                }
            });
            alertDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return alertDialog;
    }

    /**
     * Length of each half of the blink in milliseconds; one full fade out and back in takes 2000
     * ms.
     */
    private long fadeDuration = 1000;

    /**
     * fadeIn and fadeOut start each other from onAnimationEnd, so the view blinks until onDestroy
     * removes the listeners and cancels. Each step replaces objectAnimator, so only the running
     * one is kept.
     */
    private void fadeIn(final View view) {
        objectAnimator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        objectAnimator.setDuration(fadeDuration);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                fadeOut(view);
            }
        });
        objectAnimator.start();
    }

    private void fadeOut(final View view) {
        objectAnimator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        objectAnimator.setDuration(fadeDuration);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                fadeIn(view);
            }
        });
        objectAnimator.start();
    }

    /**
     * Shows the update tag blinking and makes a tap open link, with the same store fallbacks as
     * the update dialog's Update Now button.
     */
    private void showUpdateTag(final String link) {
        final TextView tvUpdateNow = findViewById(R.id.tvUpdateNow);
        tvUpdateNow.setVisibility(View.VISIBLE);
        // Posting starts the fade after the current main-thread work, once the tag has been made
        // visible.
        tvUpdateNow.post(new Runnable() {
            @Override
            public void run() {
                fadeIn(tvUpdateNow);
            }
        });
        tvUpdateNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = AppListActivity.this;
                try {
                    String pkgName = context.getPackageName();
                    // A link containing this app's package goes straight to the store listing; the
                    // returns skip the general link handling below.
                    if (link.contains(pkgName)) {
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName)));
                            return;
                        } catch (ActivityNotFoundException anfe) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkgName)));
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(link));
                    context.startActivity(intent);
                } catch (Exception e) {
                    try {
                        String pkgName = context.getPackageName();
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + pkgName)));
                    } catch (Exception e2) {
                        try {
                            String pkgName = context.getPackageName();
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + pkgName)));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Instance = null;
        // Cancelling keeps a pending result from reaching this destroyed activity's views.
        if (longOperation != null && !longOperation.isCancelled()) {
            longOperation.cancel(true);
            longOperation = null;
        }
        // The static state is reset so that a later instance starts with no pending forced update
        // and no old dialog.
        isForce = false;
        desc = null;
        link = null;
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        try {
            if (objectAnimator != null) {
                // Without its listener, the cancelled fade doesn't start the next one.
                objectAnimator.removeAllListeners();
                objectAnimator.cancel();
            }
        } catch (Exception e) {
        } catch (Error er) {
        }
    }

    /**
     * Builds an ad from the custom_ad_* shared preferences when custom_ad_enable is exactly "1".
     * Returns null when ads are disabled, when there is no application object, or when reading
     * throws. It reads through the application object, so it works without an activity.
     */
    public static CustomAdvertisement getCustomAdvertisement() {
        try {
            if (IconChangerApplication.getApplication() != null) {
                SharedPreferenceSettings preferenceSettings = SharedPreferenceSettings.getInstance(IconChangerApplication.getApplication());
                String adEnable = preferenceSettings.getFromSharedPreference("custom_ad_enable");
                if (!Common.isEmpty(adEnable) && adEnable.equals("1")) {
                    String imgUrl = preferenceSettings.getFromSharedPreference("custom_ad_img_url");
                    String adRedirect = preferenceSettings.getFromSharedPreference("custom_ad_redirect");
                    String adTitle = preferenceSettings.getFromSharedPreference("custom_ad_title");
                    String adVideourl = preferenceSettings.getFromSharedPreference("custom_ad_video_url");
                    CustomAdvertisement customAdvertisement = new CustomAdvertisement();
                    customAdvertisement.setAd_img_url(imgUrl);
                    customAdvertisement.setAd_title(adTitle);
                    customAdvertisement.setAd_redirect(adRedirect);
                    customAdvertisement.setAd_video_url(adVideourl);
                    return customAdvertisement;
                }
            }
        } catch (Exception e) {
        } catch (Error er) {
        }
        return null;
    }

    /**
     * True only when custom ads are enabled and a non-empty video URL is saved; false when there
     * is no application object or on any exception.
     */
    public static boolean isVideoAvailableInCustomAds() {
        try {
            if (IconChangerApplication.getApplication() != null) {
                SharedPreferenceSettings preferenceSettings = SharedPreferenceSettings.getInstance(IconChangerApplication.getApplication());
                String adEnable = preferenceSettings.getFromSharedPreference("custom_ad_enable");
                if (!Common.isEmpty(adEnable) && adEnable.equals("1")) {

                    String adVideourl = preferenceSettings.getFromSharedPreference("custom_ad_video_url");
                    if(!Common.isEmpty(adVideourl)){
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Downloads the custom ad video into the cache directory under the file name taken from its
     * URL. It does nothing when ads are off, no video URL is set, or that file already exists.
     */
    public static void downloadCustomAdsIfAvailable(Context context){
        CustomAdvertisement customAdvertisement = getCustomAdvertisement();
        if(customAdvertisement != null){
            String videoURL = customAdvertisement.getAd_Video_url();
            if(!Common.isEmpty(videoURL)){
                String name = Common.getFileNameFromURL(videoURL);
                String path = Common.createBaseDirectoryCacheNew() + "/" + name;
                Logger.e("DownloadCustomAds", "DownloadCustomAds Destination:" + path);
                try {
                    // The video is not fetched again while a file is present at that path.
                    if (new File(path).exists()) {
                        return;
                    }
                    Logger.e("path", "DownloadCustomAds " + videoURL);
                    // Configures the download library for the app: at most two tasks at once and a
                    // minimum usable storage of 10 * 1024 = 10240, in the library's unit.
                    DownloadConfig.newBuilder(context.getApplicationContext())
                            .setMaxRunningTaskNum(2)
                            .setMinUsableStorageSpace(10 * 1024)
                            .build();
                    // Runs the download with three threads and three retries spaced 200 apart; the
                    // listener only logs progress and outcome, and nothing waits for it to finish.
                    Pump.newRequest(videoURL, path)
                            .listener(new DownloadListener() {
                                @Override
                                public void onProgress(int progress) {
                                    Logger.e("path", "DownloadCustomAds Progress : " + progress);
                                }

                                @Override
                                public void onSuccess() {
                                    Logger.e("path", "DownloadCustomAds Download Success");
                                }

                                @Override
                                public void onFailed() {
                                    Logger.e("path", "DownloadCustomAds Download Failed");
                                }
                            })
                            .forceReDownload(true)
                            .threadNum(3)
                            .setRetry(3, 200)
                            .submit();
                }catch (Exception e){
                    e.printStackTrace();
                    Logger.e("path", "DownloadCustomAds Unable to Download");
                }
            }
        }
    }
}
