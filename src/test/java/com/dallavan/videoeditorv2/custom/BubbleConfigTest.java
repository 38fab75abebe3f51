/*
 * Sets colours and a touch range on a BubbleConfig built with a null argument, at the xhdpi
 * qualifier, and reads each value back.
 */
package com.dallavan.videoeditorv2.custom;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class BubbleConfigTest {

    @Test
    public void colorsAreStoredAsGivenAndTouchNoOtherSetting() {
        int red = 0xffff0000;
        // Green given to setAllThumbColors is read back through the thumb border colour, and the
        // section count stays 0 because no setter here touches it.
        BubbleConfig config = new BubbleConfig(null).setBubbleTextColor(red)
                .setAllThumbColors(0xff00ff00).setBubbleColor(red).setSectionColor(red)
                .setTrackColor(red).setTouchRange(30);
        assertEquals(0, config.getSectionCount());
        assertEquals(0xff00ff00, config.getThumbBorderColor());
        assertEquals(red, config.getBubbleColor());
        assertEquals(red, config.getSectionColor());
        assertEquals(red, config.getTrackColor());
        assertEquals(red, config.getBubbleTextColor());
        assertEquals(30, config.getTouchRange());
    }
}
