package app.video.editor.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ResolutionHelperTest {

    @Test
    public void offersTheSourceSizeThenSmallerEvenSizesOnce() {
        assertEquals("1280x720 854x480 640x360 426x240", ResolutionHelper.getResolutions(720, 1280, false));
        assertEquals("720x1280 608x1080 406x720 270x480 202x360 136x240", ResolutionHelper.getResolutions(1280, 720, false));
        // An odd size is offered even, and the standard height it rounds to is not offered again.
        assertEquals("320x240", ResolutionHelper.getResolutions(241, 321, false));
        // 3GP (H.263) takes only its own sizes: those that fit, else the smallest.
        assertEquals("176x144 128x96", ResolutionHelper.getResolutions(240, 320, true));
        assertEquals("128x96", ResolutionHelper.getResolutions(96, 120, true));
    }
}
