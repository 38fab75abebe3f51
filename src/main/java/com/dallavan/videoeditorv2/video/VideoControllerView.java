package com.dallavan.videoeditorv2.video;

/**
 * Only the callbacks of the video controls are used.
 */
public class VideoControllerView {

    /**
     * VideoToMp3Fragment's callback from the controls.
     */
    public interface ControlCallback {
        void onControlsShown();

        void onSeekEnd();

        void onControlsHidden();
    }

    /**
     * TrimVideoFragment's callback from the controls' dialog.
     */
    public interface ControllerListener {
        void onDialogDismiss();

        void onDialogReset();

        void onDialogHide();
    }
}
