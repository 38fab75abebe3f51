/*
 * Drives the settings screen's save-folder choice end to end with legacy external storage, so the
 * folder can be chosen at all. One test picks a folder in the tree and then resets to the default.
 * The other creates a subfolder through the add dialog after two refused names. Both start the app
 * through openSettings and reach the folder screen through openFolders. They walk the tree with
 * tapRow, which uses find to locate a shown label by prefix and climbs to its clickable row. Each
 * test checks the stored "local_save_file" setting, the folders on disk and the path shown in the
 * settings row.
 */
package app.audio.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.dallavan.videoeditorv2.utils.SettingsManager;
import com.editor.video.videomaker.std.R;

import app.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FolderSelectFragmentTest {

    @Test
    public void choosingAFolderStoresItAndTheSettingsRowFollows() {
        // Outside scoped storage the save folder can be chosen.
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        // Every expected path is built from this root, ending with a slash after the folder name
        // as the setting stores it.
        String storage = Environment.getExternalStorageDirectory().getAbsolutePath();
        // MyClips must exist before the tree is opened so that a row for it can be tapped below.
        new File(storage, "MyClips").mkdirs();
        View settings = openSettings();
        TextView row = settings.findViewById(R.id.tv_show_path);
        // Before any choice the row shows the default BsVideoEditor folder under the storage root.
        assertEquals(storage + "/BsVideoEditor/", row.getText().toString());

        View folders = openFolders(settings);
        // Internal storage is tapped first so that the MyClips row becomes shown; find skips
        // labels that are not shown.
        tapRow(folders, "Internal storage");
        tapRow(folders, "MyClips");
        // Select stores the highlighted folder and returns to Settings; the row view captured
        // above is expected to show the new path.
        AppRun.tap(folders.findViewById(R.id.tv_select));

        assertEquals(storage + "/MyClips/", SettingsManager.getInstance().get("local_save_file", String.class, ""));
        assertTrue(AppRun.fragmentIn(R.id.view_container) instanceof SettingsFragment);
        assertEquals(storage + "/MyClips/", row.getText().toString());

        // A fresh trip to the folder screen whose default button resets the setting and must leave
        // BsVideoEditor on disk as a directory.
        AppRun.tap(openFolders(settings).findViewById(R.id.tv_default));

        assertEquals(storage + "/BsVideoEditor/", SettingsManager.getInstance().get("local_save_file", String.class, ""));
        assertEquals(storage + "/BsVideoEditor/", row.getText().toString());
        assertTrue(new File(storage, "BsVideoEditor").isDirectory());
    }

    @Test
    public void aNewFolderNeedsAValidNameAndIsThenMadeAndChosen() {
        // The save folder can only be chosen outside scoped storage.
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        String storage = Environment.getExternalStorageDirectory().getAbsolutePath();
        new File(storage, "MyClips").mkdirs();
        View settings = openSettings();
        View folders = openFolders(settings);
        tapRow(folders, "Internal storage");
        tapRow(folders, "MyClips");
        ((Toolbar) folders.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.item_add, 0);
        // Idles the main looper so the dialog opened by the add item is the latest one when it is
        // read.
        AppRun.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.edt_name_file);

        // An empty name is refused with a toast and the dialog stays open.
        name.setText("");
        AppRun.tap(dialog.findViewById(R.id.btn_local_ok));
        assertEquals("Input a folder name", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // A colon counts as a special character: no folder is made and the setting still returns
        // the empty fallback passed to get.
        name.setText("a:b");
        AppRun.tap(dialog.findViewById(R.id.btn_local_ok));
        assertEquals("File name can not contain special characters", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertFalse(new File(storage, "MyClips/a:b").exists());
        assertEquals("", SettingsManager.getInstance().get("local_save_file", String.class, ""));

        // A valid name is made inside the folder selected in the tree, MyClips, and becomes the
        // save folder with a trailing slash.
        name.setText("New");
        AppRun.tap(dialog.findViewById(R.id.btn_local_ok));
        assertFalse(dialog.isShowing());
        assertTrue(new File(storage, "MyClips/New").isDirectory());
        assertEquals(storage + "/MyClips/New/", SettingsManager.getInstance().get("local_save_file", String.class, ""));
        assertEquals(storage + "/MyClips/New/", ((TextView) settings.findViewById(R.id.tv_show_path)).getText().toString());
    }

    /** Starts the app and opens Settings from the home toolbar; returns the Settings screen. */
    private static View openSettings() {
        FragmentActivity screen = AppRun.start();
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.item_setting, 0);
        // Lets the fragment change started by the menu action finish before fragmentIn reads the
        // container.
        AppRun.idle();
        return AppRun.fragmentIn(R.id.view_container).getView();
    }

    /**
     * Taps the path row and asserts the folder screen has replaced Settings in the same container,
     * then returns its root view.
     */
    private static View openFolders(View settings) {
        AppRun.tap(settings.findViewById(R.id.view_path));
        assertTrue(AppRun.fragmentIn(R.id.view_container) instanceof FolderSelectFragment);
        return AppRun.fragmentIn(R.id.view_container).getView();
    }

    /** Taps the tree row whose name starts with the text (the row, not its label, takes the tap). */
    private static void tapRow(View root, String text) {
        View view = find(root, text);
        // Labels take no clicks themselves, so this climbs from the label to the first clickable
        // ancestor, the row.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        AppRun.tap(view);
    }

    /**
     * Depth-first search in child order for the first shown TextView whose text starts with the
     * prefix; null when none matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
