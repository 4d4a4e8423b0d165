package com.download.library;

public final class R {
    private R() {
    }

    public static final class xml {
        public static final int download_files_public = 2132017153;

        private xml() {
        }
    }

    public static final class string {
        public static final int download_click_open = 2131820960;
        public static final int download_coming_soon_download = 2131820961;
        public static final int download_current_downloaded_length = 2131820962;
        public static final int download_current_downloading_progress = 2131820963;
        public static final int download_download_fail = 2131820964;
        public static final int download_file_download = 2131820966;
        public static final int download_paused = 2131820967;
        public static final int download_tips = 2131820968;
        public static final int download_trickter = 2131820969;

        private string() {
        }
    }
}
