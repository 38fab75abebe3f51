package app.video.editor.util;

/**
 * The output sizes offered in the save dialog.
 */
public class ResolutionHelper {
    private static final int[] HEIGHTS = {1080, 720, 480, 360, 240};
    /**
     * The only sizes 3GP (H.263) takes, largest first.
     */
    private static final String[] SIZES_3GP = {"1408x1152", "704x576", "352x288", "176x144", "128x96"};

    /**
     * Returns "WxH" entries separated by spaces, largest first. A 3GP source gets the 3GP sizes
     * that fit in it (at least the smallest); any other gets its own size, then the standard
     * heights below it with the width that keeps the aspect. Every size is even, as the encoders
     * need. For example 1280x720 gives "1280x720 854x480 640x360 426x240".
     */
    public static String getResolutions(int height, int width, boolean is3gp) {
        StringBuilder sizes = new StringBuilder();
        if (is3gp) {
            for (String size : SIZES_3GP) {
                String[] wh = size.split("x");
                if (Integer.parseInt(wh[0]) <= width && Integer.parseInt(wh[1]) <= height) {
                    sizes.append(size).append(" ");
                }
            }
            return sizes.length() > 0 ? sizes.toString().trim() : "128x96";
        }
        sizes.append(width / 2 * 2).append("x").append(height / 2 * 2);
        for (int h : HEIGHTS) {
            if (h < height / 2 * 2) {
                sizes.append(" ").append(Math.round(width * h / (float) height / 2) * 2).append("x").append(h);
            }
        }
        return sizes.toString();
    }
}
