/*
 * Settings screen showing the current save folder, with rows that open the folder picker, an about
 * dialog with the app version, the store page and a feedback email. The folder shown comes from
 * the "local_save_file" setting. A receiver refreshes it live on the "action_choose_folder"
 * broadcast, which FolderSelectFragment sends when a folder is saved. The receiver is registered
 * in setupViews and unregistered in onDestroy.
 */
package app.audio.list;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dallavan.core.AdBannerLoader;
import com.dallavan.videoeditorv2.utils.StorageUtils;
import com.dallavan.videoeditorv2.utils.Logger;
import com.dallavan.videoeditorv2.utils.SettingsManager;
import com.editor.video.videomaker.std.R;

public class SettingsFragment extends BaseFragment {
    private TextView pathText;

    /**
     * Writes the "path_save_file" extra into the label; null intents and other actions are
     * ignored.
     */
    private BroadcastReceiver folderChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                String action = intent.getAction();
                switch (action) {
                    case "action_choose_folder":
                        Logger.log("xxx    " + intent.getStringExtra("path_save_file"));
                        pathText.setText(intent.getStringExtra("path_save_file"));
                        break;
                }
            }
        }
    };

    /**
     * A missing or empty setting shows the default folder under external storage instead.
     */
    private void restoreSavePath() {
        String path = SettingsManager.getInstance().get("local_save_file", String.class, "");
        if (TextUtils.isEmpty(path))
            pathText.setText(Environment.getExternalStorageDirectory().getAbsolutePath() + "/BsVideoEditor/");
        else
            pathText.setText(path);
    }

    private void registerPathReceiver() {
        IntentFilter intents = new IntentFilter();
        intents.addAction("action_choose_folder");
        getContext().registerReceiver(folderChangeReceiver, intents);
    }

    private void bindViews() {
        pathText = findView(R.id.tv_show_path);
        findView(R.id.view_path).setOnClickListener(v -> onPathClicked(v));
        findView(R.id.view_version).setOnClickListener(v -> onVersionClicked(v));
        findView(R.id.view_share).setOnClickListener(v -> onShareClicked(v));
        findView(R.id.view_rate).setOnClickListener(v -> onRateClicked(v));
        // Under scoped storage the path row is hidden, so the folder picker cannot be reached.
        if (StorageUtils.isScopedStorage()) {
            findView(R.id.view_path).setVisibility(View.GONE);
        } else {
            findView(R.id.view_path).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting;
    }

    private void onBackClicked(View v) {
        getFragmentManager().popBackStack();
    }

    private void onPathClicked(View v) {
        openFolderPicker();
    }

    private void onVersionClicked(View v) {
        showAboutDialog();
    }

    private void onShareClicked(View v) {
        openStoreListing();
    }

    /**
     * The rate row opens the feedback email, not the store.
     */
    private void onRateClicked(View v) {
        sendFeedbackEmail();
    }

    public static SettingsFragment newInstance() {
        Bundle args = new Bundle();
        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds and shows the dialog, then fills in the version. Any failure, such as the package
     * lookup, is printed, and the dialog stays as far as it got.
     */
    private void showAboutDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            LayoutInflater inflater = getLayoutInflater();
            View alertlayout = inflater.inflate(R.layout.dialog_about, null);
            builder.setView(alertlayout);
            final AlertDialog alert = builder.create();
            alert.show();
            alertlayout.findViewById(R.id.tv_ok).setOnClickListener(v -> alert.dismiss());

            TextView tv_version = alertlayout.findViewById(R.id.tv_version);
            PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            tv_version.setText(getString(R.string.version) + ": " + info.versionName);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openFolderPicker() {
        // Pushes the picker on top; it reports the chosen folder back through the broadcast above.
        addWithAnimation(FolderSelectFragment.newInstance(), paused);
    }

    /**
     * Opens an app chooser for a mailto intent with a subject built from the app name and no body.
     */
    private void sendFeedbackEmail() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "feedback@mail.example", null));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + ": " + getString(R.string.feedback));
        startActivity(Intent.createChooser(intent, getString(R.string.feedback)));
    }

    private void openStoreListing() {
        // Tries the store app's market scheme first; if no activity handles it, the same package
        // id opens the store web page instead.
        Uri marketUri = Uri.parse("market://details?id=" + getContext().getPackageName());
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            getContext().startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getContext().getPackageName())));
        }
    }

    @Override
    public void initToolbar() {
        super.initToolbar();
        getToolbar().getMenu().clear();
        getToolbar().setTitle(getString(R.string.setting));
        getToolbar().setNavigationIcon(R.drawable.ic_back);
        getToolbar().setNavigationOnClickListener(view -> onBackClicked(view));
    }

    @Override
    public void setupViews() {
        FrameLayout frameLayout = findView(R.id.fl_ad_banner);
        // Loads a banner ad into its frame before the rows are bound.
        AdBannerLoader.with(getActivity(), frameLayout).setAdUnitId(getString(R.string.admod_banner_id)).load();

        // pathText must be bound first, since both the receiver and restoreSavePath write to it.
        bindViews();
        registerPathReceiver();
        restoreSavePath();
    }

    @Override
    public void onDestroy() {
        // Guarded because unregistering a receiver that is not registered throws, for example when
        // setupViews never ran.
        try {
            getContext().unregisterReceiver(folderChangeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
