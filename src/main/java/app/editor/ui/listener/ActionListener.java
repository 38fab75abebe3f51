package app.editor.ui.listener;

/**
 * The name dialogs' callback (RenameFileDialog, SaveFileDialog, CreateFolderDialog,
 * SaveVideoDialog): each checks the typed name and reports one of these.
 */
public interface ActionListener {
    void onEmptyName();

    /**
     * The name holds a character that a file name cannot take.
     */
    void onInvalidName();

    /**
     * name is the trimmed text; path is the same text, or the new folder's path for
     * CreateFolderDialog.
     */
    void onNameEntered(String name, String path);

    /**
     * The cancel button; the dialog does not close itself, so the listener dismisses it.
     */
    void onCancel();
}
