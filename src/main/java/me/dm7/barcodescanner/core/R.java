package me.dm7.barcodescanner.core;

public final class R {

    public static final class layout {
        public static final int merge_camera_preview_view_finder = 2131361914;
    }

    public static final class integer {
        public static final int viewfinder_border_length = 2131296269;
        public static final int viewfinder_border_width = 2131296270;
    }

    public static final class id {
        public static final int camera_preview = 2131230827;
        public static final int view_finder_view = 2131231593;
    }

    /**
     * Color resource identifiers.
     */
    public static final class color {
        public static final int mask = 2131034230;
        /**
         * The view finder border color.
         */
        public static final int viewfinder_border = 2131034280;
        /**
         * The view finder laser color.
         */
        public static final int viewfinder_laser = 2131034281;
        /**
         * The view finder mask color.
         */
        public static final int viewfinder_mask = 2131034282;
    }
}
