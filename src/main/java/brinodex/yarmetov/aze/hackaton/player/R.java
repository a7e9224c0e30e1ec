package brinodex.yarmetov.aze.hackaton.player;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int arxafon=0x7f020000;
        public static final int b_fon=0x7f020001;
        public static final int back_fon=0x7f020002;
        public static final int fon=0x7f020003;
        public static final int fon_back=0x7f020004;
        public static final int ic_launcher=0x7f020005;
        public static final int next_160=0x7f020006;
        public static final int pause_160=0x7f020007;
        public static final int pause_none=0x7f020008;
        public static final int play_160=0x7f020009;
        public static final int play_none=0x7f02000a;
        public static final int previous_160=0x7f02000b;
        public static final int progressbar=0x7f02000c;
        public static final int seek_none=0x7f02000d;
        public static final int seek_progress=0x7f02000e;
        public static final int seek_tumb=0x7f02000f;
    }
    public static final class id {
        public static final int RelativeLayout1=0x7f060000;
        public static final int album_pic=0x7f060005;
        public static final int artist_name=0x7f060006;
        public static final int duration=0x7f060007;
        public static final int music_name=0x7f060008;
        public static final int next=0x7f060003;
        public static final int play_pause=0x7f060002;
        public static final int previous=0x7f060004;
        public static final int vaxtbar=0x7f060001;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class raw {
        public static final int coldplay=0x7f040000;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int empty=0x7f050002;
        public static final int hello=0x7f050000;
    }
}
