/*
 * Home screen that binds four feature tiles to permission-gated navigation, loads an adaptive
 * banner and a batch of native ads, and sends toolbar items to an interstitial or the settings
 * screen. Each open method first checks storage permission. When permission is missing, it asks
 * through EasyPermissions with its own request code, and the matching @AfterPermissionGranted
 * annotation runs that same method again once the grant arrives; that is why
 * onRequestPermissionsResult forwards results to EasyPermissions. The list-based features pass an
 * action code under the "actrion" key, which VideoListFragment reads to pick its title and its
 * processing path.
 */
package app.audio.list;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.dallavan.core.AdHelper;
import com.dallavan.core.AppCore;
import com.dallavan.videoeditorv2.utils.PermissionHelper;
import com.dallavan.videoeditorv2.utils.StorageUtils;
import com.editor.video.videomaker.std.R;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class HomeFragment extends BaseFragment implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

    /**
     * Equals the batch size asked for in loadNativeAd (3); a load failure writes this value into
     * adLoadCount instead of incrementing it.
     */
    private static final int AD_STATE_FAILED = 3;

    /**
     * These codes also index the title array in VideoListFragment.initToolbar (0 editor, 1 speed,
     * 2 mp3) and select the branch in its probe callback, so they must stay 0..2 in this order.
     */
    public static final int ACTION_EDITOR = 0;
    public static final int ACTION_SPEED = 1;
    public static final int ACTION_MP3 = 2;

    private static final int REQUEST_EDITOR = 35;
    private static final int REQUEST_SPEED = 36;
    private static final int REQUEST_MP3 = 37;
    private static final int REQUEST_MERGE = 38;
    private static final int REQUEST_STUDIO = 39;

    /**
     * Counts the native ads delivered by loadNativeAd; it is overwritten with AD_STATE_FAILED when
     * any load fails.
     */
    private int adLoadCount = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void initToolbar() {
        super.initToolbar();

        getToolbar().setTitle(R.string.video_editor);

        getToolbar().inflateMenu(R.menu.menu_home);
        getToolbar().setOnMenuItemClickListener(this::onToolbarMenuItemClick);

    }

    @Override
    public void setupViews() {
        bindClickListeners();

        loadNativeAd();
        loadBannerAd(getContext(), findView(R.id.fl_ad_banner));
    }

    public void loadBannerAd(Context context, ViewGroup adBannerContainer) {
        // Builds an anchored adaptive banner size for a 320 dp width in the current orientation;
        // the AdView is created in code and appended to the given container.
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, 320);

        AdView adView = new AdView(context);
        adView.setAdUnitId(context.getString(R.string.admod_banner_id));
        adView.setAdSize(adSize);
        adView.loadAd(new AdRequest.Builder().build());
        adBannerContainer.addView(adView);
    }

    private void bindClickListeners() {
        findView(R.id.iv_video_editor).setOnClickListener(this::onEditorClick);
        findView(R.id.iv_my_studio).setOnClickListener(this::onStudioClick);
        findView(R.id.iv_speed).setOnClickListener(this::onSpeedClick);
        // The merger tile is wired to onMergeClick, which opens the MP3 conversion flow.
        findView(R.id.iv_merger).setOnClickListener(this::onMergeClick);
    }

    private boolean onToolbarMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.item_ads) {
            AdHelper.showInterstitial();
        } else if (item.getItemId() == R.id.item_setting) {
            // Settings is added on top of home, so home stays underneath; video lists instead
            // replace home.
            addWithAnimation(SettingsFragment.newInstance(), paused);

            AdHelper.showAd(20);
        }
        // Returning false leaves the menu click unconsumed by this listener.
        return false;
    }

    private void onEditorClick(View view) {
        openVideoEditor();
    }

    private void onStudioClick(View view) {
        openStudio();
    }

    private void onSpeedClick(View view) {
        openVideoSpeed();
    }

    private void onMergeClick(View view) {
        openMp3Convert();
    }

    /**
     * Runs once for each delivered native ad and hands the ad to the app-wide AppCore store.
     */
    private void onNativeAdLoaded(UnifiedNativeAd ad) {
        AppCore.getInstance().addNativeAd(ad);
        adLoadCount++;
    }

    private void loadNativeAd() {
        AdLoader adLoader = new AdLoader.Builder(requireContext(), getString(R.string.admod_native_id))
                .forUnifiedNativeAd(this::onNativeAdLoaded)
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        adLoadCount = AD_STATE_FAILED;
                    }
                })
                .build();

        // Asks for up to three native ads in one call; each success runs onNativeAdLoaded, and a
        // failure runs onAdFailedToLoad.
        adLoader.loadAds(new AdRequest.Builder().build(), 3);
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Some permissions have been denied
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // The settings dialog appears only when at least one permission is permanently denied,
            // because a fresh runtime request would no longer prompt the user; request code 1
            // marks the return from settings.
            new AppSettingsDialog.Builder(this)
                    .setRequestCode(1)
                    .build()
                    .show();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public void onRationaleAccepted(int requestCode) {

    }

    @Override
    public void onRationaleDenied(int requestCode) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private void openVideoList(int action) {
        Bundle bundle = new Bundle();
        // VideoListFragment reads this key in initToolbar; the list replaces home instead of
        // stacking on top of it.
        bundle.putInt("actrion", action);
        replaceWithAnimation(VideoListFragment.newInstance(bundle), paused);
        AdHelper.showAd(20);
    }

    /**
     * The arguments bundle is empty, so home takes no input.
     */
    public static HomeFragment newInstance() {

        Bundle args = new Bundle();

        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Every open method uses the same three-way branch. With storage permission it proceeds. Where
     * StorageUtils allows a read-only request, it asks for READ_EXTERNAL_STORAGE alone. Otherwise
     * it asks for both WRITE and READ. After a grant, EasyPermissions calls the method again and
     * the first branch runs.
     */
    @AfterPermissionGranted(REQUEST_MP3)
    private void openMp3Convert() {
        if (PermissionHelper.hasStoragePermission(requireContext())) {
            Bundle bundle = new Bundle();
            bundle.putInt("actrion", ACTION_MP3);
            openVideoList(ACTION_MP3);
        } else if (StorageUtils.canRequestReadOnly()) {
            EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.msg_need_permission),
                    REQUEST_MP3,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            );
        } else {
            EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.msg_need_permission),
                    REQUEST_MP3,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            );
        }
    }

    /**
     * Studio opens MediaTabFragment on top of home through openFragment rather than through a
     * video list.
     */
    @AfterPermissionGranted(REQUEST_STUDIO)
    private void openStudio() {
        if (PermissionHelper.hasStoragePermission(requireContext())) {
            openFragment(MediaTabFragment.newInstance(), 0);
        } else if (StorageUtils.canRequestReadOnly()) {
            EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.msg_need_permission),
                    REQUEST_STUDIO,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            );
        } else {
            EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.msg_need_permission),
                    REQUEST_STUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            );
        }
    }

    /**
     * Same permission flow under REQUEST_EDITOR; the granted path opens the list with
     * ACTION_EDITOR.
     */
    @AfterPermissionGranted(REQUEST_EDITOR)
    private void openVideoEditor() {
        if (PermissionHelper.hasStoragePermission(requireContext())) {
            Bundle bundle = new Bundle();
            bundle.putInt("actrion", ACTION_EDITOR);
            openVideoList(ACTION_EDITOR);
        } else if (StorageUtils.canRequestReadOnly()) {
            EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.msg_need_permission),
                    REQUEST_EDITOR,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            );
        } else {
            EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.msg_need_permission),
                    REQUEST_EDITOR,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            );
        }
    }

    /**
     * Unlike the list-based features, merge adds VideoChooserFragment directly on top of home and
     * then shows an ad.
     */
    @AfterPermissionGranted(REQUEST_MERGE)
    private void openVideoMerge() {
        if (PermissionHelper.hasStoragePermission(requireContext())) {
            addWithAnimation(VideoChooserFragment.newInstance(), paused);
            AdHelper.showAd(20);
        } else if (StorageUtils.canRequestReadOnly()) {
            EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.msg_need_permission),
                    REQUEST_MERGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            );
        } else {
            EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.msg_need_permission),
                    REQUEST_MERGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            );
        }
    }

    /**
     * Same permission flow under REQUEST_SPEED; the granted path opens the list with ACTION_SPEED.
     */
    @AfterPermissionGranted(REQUEST_SPEED)
    private void openVideoSpeed() {
        if (PermissionHelper.hasStoragePermission(requireContext())) {
            Bundle bundle = new Bundle();
            bundle.putInt("actrion", ACTION_SPEED);
            openVideoList(ACTION_SPEED);
        } else if (StorageUtils.canRequestReadOnly()) {
            EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.msg_need_permission),
                    REQUEST_SPEED,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            );
        } else {
            EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.msg_need_permission),
                    REQUEST_SPEED,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            );
        }
    }

    /**
     * Adds the given fragment above the current one with animation, then calls
     * AdHelper.showAd(20).
     */
    private void openFragment(BaseFragment fragment, int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("open_fragment", type);
        addWithAnimation(fragment, paused);
        AdHelper.showAd(20);
    }
}
