package alvoria.hungry.pedia;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int banner_0924=0x7f020000;
        public static final int button_text=0x7f020001;
        public static final int chun2=0x7f020002;
        public static final int herox=0x7f020003;
        public static final int ic_launcher=0x7f020004;
        public static final int ic_menu_close_clear_cancel=0x7f020005;
        public static final int ic_menu_favorite=0x7f020006;
        public static final int ic_menu_home=0x7f020007;
        public static final int ic_menu_mylocation=0x7f020008;
        public static final int ic_menu_refresh=0x7f020009;
        public static final int ic_menu_save=0x7f02000a;
        public static final int ic_menu_shuffle=0x7f02000b;
        public static final int icon=0x7f02000c;
        public static final int intro=0x7f02000d;
        public static final int koguryuking=0x7f02000e;
        public static final int lost_intro=0x7f02000f;
        public static final int main=0x7f020010;
        public static final int poket=0x7f020011;
        public static final int push_alert_hungryapp=0x7f020012;
        public static final int summ=0x7f020013;
        public static final int tal=0x7f020014;
        public static final int tamipar=0x7f020015;
    }
    public static final class id {
        public static final int agree=0x7f060008;
        public static final int agreeView=0x7f060007;
        public static final int close_image=0x7f060003;
        public static final int exit_msg_dig=0x7f060002;
        public static final int no=0x7f06000a;
        public static final int prograssbar1=0x7f06000b;
        public static final int progress=0x7f060001;
        public static final int rules=0x7f060006;
        public static final int textView1=0x7f060004;
        public static final int title=0x7f060005;
        public static final int webView=0x7f060000;
        public static final int webview1=0x7f06000c;
        public static final int yes=0x7f060009;
    }
    public static final class layout {
        public static final int activity_ad_close=0x7f030000;
        public static final int exit_msg=0x7f030001;
        public static final int intro=0x7f030002;
        public static final int main=0x7f030003;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int exit=0x7f040010;
        public static final int exitmessage=0x7f04000c;
        public static final int free1=0x7f040008;
        public static final int home1=0x7f040007;
        public static final int intromessage=0x7f04000f;
        public static final int message=0x7f040001;
        public static final int message3=0x7f040006;
        public static final int messagefree=0x7f040002;
        public static final int messagepresent=0x7f040003;
        public static final int messagepush=0x7f040005;
        public static final int messagereload=0x7f040004;
        public static final int no=0x7f04000e;
        public static final int present1=0x7f040009;
        public static final int push1=0x7f04000b;
        public static final int reload1=0x7f04000a;
        public static final int yes=0x7f04000d;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f050000;
        public static final int AppTheme=0x7f050001;
    }
}
