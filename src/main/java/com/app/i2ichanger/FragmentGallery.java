/*
 * Lets the user take a photo or pick one from the gallery, crops it to a fixed aspect ratio, and
 * hands the result as a bitmap to the hosting IconDetailActivity. Both buttons first request
 * storage permissions through Dexter, and the camera button also requests the camera permission.
 * When every permission is granted, a system activity is launched. Its result returns to
 * onActivityResult, which starts the cropper. When the crop result comes back, mPhotoFile is
 * compressed into a bitmap and passed on. The gallery button can be locked behind a rewarded ad:
 * isGalleryLock reads shared preferences, and loadRewardedAds shows the ad, stores an unlock flag
 * after the reward and refreshes the lock badge. mPhotoFile and isCropFromGallery carry state from
 * the first result to the crop result, so the two results must arrive in that order.
 */
package com.app.i2ichanger;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.app.i2ichanger.AdsModule.CustomInterstitialListener;
import com.app.i2ichanger.AdsModule.RewardedAdsModule;
import com.app.i2ichanger.Managers.EventManager;
import com.app.i2ichanger.Managers.SharedPreferenceSettings;
import com.app.i2ichanger.Util.Common;
import com.app.i2ichanger.Util.FileCompressor;
import com.app.i2ichanger.Util.Logger;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FragmentGallery extends Fragment {

    /**
     * Host activity, cached in onCreate and cleared in onDestroy; isActivityFinishing treats a
     * null value as finishing, so ad callbacks that arrive after destruction stop early.
     */
    private Activity activity;
    /**
     * One compressor serves both the gallery step (compressToFile) and the crop step
     * (compressToBitmap); it is built in onViewCreated, so neither step can run before the view
     * exists.
     */
    private FileCompressor mCompressor;
    /**
     * Holds the file the camera writes into, or the compressed copy of a gallery pick; the cropper
     * writes its output back onto this same file, so it must still be set when the crop result
     * arrives.
     */
    private File mPhotoFile;
    /**
     * Assigned in onViewCreated and used by the reward callback to store the unlock flag.
     */
    private SharedPreferenceSettings sharedPref;

    @Override
    public void onDestroy() {
        super.onDestroy();
        activity = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is cached here because onViewCreated, the click listeners and the ad
        // callbacks all use this field rather than calling getActivity again.
        activity = this.getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_detail_gallery, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCompressor = new FileCompressor(activity);
        // The same compressor, with this max width setting, is used for both the gallery copy and
        // the final cropped bitmap.
        mCompressor.setMaxWidth(600);

        sharedPref = SharedPreferenceSettings.getInstance(activity);

        // The true flag adds the CAMERA permission and routes to takePhotoFromCamera once
        // everything is granted.
        getView().findViewById(R.id.cameraIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestStoragePermission(true);
            }
        });
        // Unlike cameraIcon, GalleryIcon is looked up through the activity, so that id must be
        // reachable from the activity's view hierarchy.
        activity.findViewById(R.id.GalleryIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the gallery is locked, a tap opens the unlock dialog instead of the
                // picker; once the reward sets the unlock flag, taps go straight to the permission
                // request.
                if (isGalleryLock(activity)) {
                    final Dialog dialog = new Dialog(activity);

                    dialog.setContentView(R.layout.dialog_watch_ad_unlock);
                    dialog.setCancelable(true);
                    dialog.show();

                    // Only the watch button gets a listener; because the dialog is cancelable,
                    // back or an outside touch closes it without loading an ad.
                    Button btnWatch = dialog.findViewById(R.id.btn_watch);
                    btnWatch.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            loadRewardedAds();
                        }
                    });
                } else {
                    requestStoragePermission(false);
                }
            }
        });
        // Brings the lock badge in line with the stored preferences each time the view is created.
        updateLockVisibility();
    }

    /**
     * INVISIBLE rather than GONE keeps the badge's space in the layout when the gallery is
     * unlocked.
     */
    private void updateLockVisibility() {
        View ivLocked = getView().findViewById(R.id.ivLock);
        if (isGalleryLock(activity)) {
            ivLocked.setVisibility(View.VISIBLE);
        } else {
            ivLocked.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The gallery counts as locked only when a rewarded-ad id is stored, the gallery has not been
     * unlocked, and need_to_show_reward_gallery is enabled according to
     * Common.isStringValueEnable. An empty ad id means no lock, whatever the other two values are.
     * The method is static so any caller with a Context can check it.
     */
    public static boolean isGalleryLock(Context context) {
        SharedPreferenceSettings sharedPref = SharedPreferenceSettings.getInstance(context);
        String strAdMobRewarded = sharedPref.getFromSharedPreference("admob_rewarded_id");
        if (Common.isEmpty(strAdMobRewarded)) {
            return false;
        } else {
            boolean isGalleryUnlock = sharedPref.getFromSharedPreferenceBoolean("is_gallery_unlock");
            String needToShowForGallery = sharedPref.getFromSharedPreference("need_to_show_reward_gallery");
            return !isGalleryUnlock && Common.isStringValueEnable(needToShowForGallery);
        }
    }

    /**
     * Storage read and write are always requested, and CAMERA is added only for the camera path;
     * all of them must be granted, and a single denial shows a toast and opens nothing.
     */
    private void requestStoragePermission(final boolean isCamera) {
        String[] arrPermission = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (isCamera) {
            arrPermission = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        }
        Dexter.withActivity(activity)
                .withPermissions(arrPermission)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            if (isCamera) {
                                takePhotoFromCamera();
                            } else {
                                choosePhotoFromGallary();
                            }
                        } else {
                            Toast.makeText(activity, "Please allow permission",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continues the request without showing any rationale, so the system
                        // permission dialog appears again directly.
                        token.continuePermissionRequest();
                    }
                }).withErrorListener(new PermissionRequestErrorListener() {
            @Override
            public void onError(DexterError error) {
                Toast.makeText(activity.getApplicationContext(), "Error occurred! ", Toast.LENGTH_SHORT).show();
            }
        })
                .onSameThread()
                .check();
    }

    /**
     * The prefix is JPEG_ plus a timestamp to the second and an underscore; createTempFile adds a
     * unique part before .jpg, so two calls in the same second still get different files in the
     * cache directory.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = activity.getCacheDir();
        File image = File.createTempFile(imageFileName,     /* prefix */
                ".jpg",                           /* suffix */
                storageDir                                      /* directory */
        );
        return image;
    }

    private void takePhotoFromCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Nothing happens when no installed app can handle the capture intent.
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            if (photoFile != null) {
                Uri uri = FileProvider.getUriForFile(activity,
                        "com.arcinfoway.livewallpaper.jesus.provider", photoFile);
                // mPhotoFile is set before the camera starts because the result for code 99 builds
                // the crop input URI from it.
                mPhotoFile = photoFile;

                // With EXTRA_OUTPUT, the camera writes the full image to the file behind the
                // content URI instead of returning a thumbnail in the result intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                // Request codes: 99 is camera, 98 is gallery; the cropper library returns its result
                // under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                startActivityForResult(takePictureIntent, 99);
            }
        }
    }

    /**
     * Opens the system picker over external images; any throwable, including an Error, becomes a
     * toast instead of a crash.
     */
    public void choosePhotoFromGallary() {
        try {
            Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(galleryIntent, 98);
        } catch (Exception | Error e) {
            Common.displayToastMessageShort(activity, "Error in opening Gallery", false);
        }
    }

    /**
     * Records which source fed the current crop, so the crop result can report "From Gallery" or
     * "From Photo".
     */
    boolean isCropFromGallery = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera, gallery or crop step ends here with nothing changed.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        if (requestCode == 99) {
            try {
                // Uses the same provider authority as takePhotoFromCamera, so the cropper reads
                // from and writes to the very file the camera filled.
                Uri photoURI = FileProvider.getUriForFile(activity,
                        "com.arcinfoway.livewallpaper.jesus.provider", mPhotoFile);

                // The crop output is written back to the input URI, so mPhotoFile holds the
                // cropped image when the crop result arrives.
                CropImage.activity(photoURI)
                        .setFixAspectRatio(true)
                        .setOutputUri(photoURI)
                        .start(getContext(), this);
                // The cropper is launched for a later result, so this flag is in place before its
                // result is delivered.
                isCropFromGallery = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 98) {
            // A null result intent on the gallery path ends the flow without any message.
            if (data != null) {
                Uri selectedImageUri = data.getData();
                try {
                    // The picked URI is resolved to a file path, then compressed; the returned
                    // file becomes mPhotoFile, and that file, not the picked original, is cropped
                    // in place.
                    String fileName = getRealPathFromUri(selectedImageUri);

                    File file = new File(fileName);
                    mPhotoFile = mCompressor.compressToFile(file);
                    Uri photoURI = FileProvider.getUriForFile(FragmentGallery.this.activity,
                            "com.arcinfoway.livewallpaper.jesus.provider", mPhotoFile);
                    CropImage.activity(photoURI)
                            .setFixAspectRatio(true)
                            .setOutputUri(photoURI)
                            .start(getContext(), this);
                    isCropFromGallery = true;
                } catch (Exception e1) {
                    e1.printStackTrace();
                    Common.displayToastMessageShort(activity, "Error in loading the picture. Please pick another one", false);
                }
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Counts every crop result that reaches this point, including failed crops, because it
            // runs before the RESULT_OK check.
            IconChangerApplication.increaseRatingCounter();
            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            if (resultCode == Activity.RESULT_OK) {

                Uri resultUri = result.getUri();
                try {
                    // The cropped image is read from mPhotoFile, which was the cropper's output
                    // target in both branches.
                    Bitmap bm = mCompressor.compressToBitmap(mPhotoFile);
                    ((IconDetailActivity) activity).setUpTopIconFromGallery(bm, false);
                    // The event value comes from isCropFromGallery, as set when the crop was
                    // started.
                    EventManager.sendEvent(EventManager.LBL_DETAIL_PAGE, EventManager.ATR_KEY_ICON_SELECTION,
                            (isCropFromGallery ? "From Gallery" : "From Photo"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Log.i("sdsd", "sdsdsd");

            }
        }
    }

    /**
     * Queries only the DATA column and returns the first row's value, closing the cursor on every
     * path. A null cursor or an empty result throws, and the gallery branch turns that into a
     * toast.
     */
    public String getRealPathFromUri(Uri uri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = activity.getContentResolver().query(uri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * A null activity counts as finishing, and an exception from isFinishing counts as not
     * finishing.
     */
    private boolean isActivityFinishing() {
        boolean isFinishing;
        try {
            isFinishing = activity == null || activity.isFinishing();
        } catch (Exception e) {
            isFinishing = false;
        }
        return isFinishing;
    }

    private void loadRewardedAds() {
        // With no host left or no network, no ad request is made; only the network case shows a
        // toast.
        if (isActivityFinishing()) return;
        if (!Common.isNetworkAvailable(activity)) {
            Common.displayToastMessageShort(activity, "No internet connection. Please try again later", false);
            return;
        }
        RewardedAdsModule.getInstance(activity)
                .loadAd(activity, new CustomInterstitialListener() {
                    @Override
                    public void onAdLoadStart() {
                        // The progress dialog shown here is dismissed in onAdLoaded or
                        // onAdFailedToLoad.
                        IconDetailActivity.showProgressDialogForReward(activity);
                    }

                    @Override
                    public void onAdLoaded() {
                        Logger.i("RewardedAds", "RewardedAds :: onAdLoaded");
                        // If the activity finished while the ad was loading, the ad is not shown.
                        if (isActivityFinishing()) return;
                        IconDetailActivity.dismissProgressDialogForReward(activity);
                        RewardedAdsModule.showRewardedAds(activity);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        IconDetailActivity.dismissProgressDialogForReward(activity);
                        Common.displayToastMessageShort(activity, "Error in loading Ads. Please try again later", false);
                        Logger.i("RewardedAds", "RewardedAds :: onAdFailedToLoad : " + errorCode);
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
                    public void onAdCloseAndRedirect(Intent i, int arrivalFrom, boolean setBackResult, Activity fromActivity) {
                    }

                    @Override
                    public void onRewardedAdCompleted() {
                        Logger.i("RewardedAds", "RewardedAds :: onRewardedAdCompleted");
                        // The flag must be saved before the badge refresh, because
                        // updateLockVisibility reads it back through isGalleryLock.
                        sharedPref.setInSharedPreferenceBoolean("is_gallery_unlock", true);
                        updateLockVisibility();
                    }
                });
    }
}
