package albetro.apps.hockeyboard;

public final class R {
    public static final class attr {
        /** Ad size.
         */
        public static final int adSize=0x7f010000;
        /** Ad unit ID.
         */
        public static final int adUnitId=0x7f010001;
    }
    public static final class color {
        public static final int black=0x7f050003;
        public static final int bottom_panel=0x7f050010;
        public static final int btn_focus=0x7f050011;
        public static final int btn_pressed=0x7f050012;
        public static final int list_divider=0x7f050007;
        public static final int list_item_focus=0x7f05000a;
        public static final int list_item_pressed=0x7f05000b;
        public static final int list_section=0x7f050006;
        public static final int notification_disabled=0x7f050014;
        public static final int notification_enabled=0x7f050013;
        public static final int orange=0x7f050015;
        public static final int red=0x7f050004;
        public static final int standard_text=0x7f050009;
        public static final int subtitle=0x7f050005;
        public static final int tab_pressed=0x7f05000e;
        public static final int tab_selected=0x7f05000d;
        public static final int tab_text_unselected=0x7f05000c;
        public static final int tab_unselected=0x7f05000f;
        public static final int title_end=0x7f050001;
        public static final int title_start=0x7f050000;
        public static final int transparent=0x7f050008;
        public static final int white=0x7f050002;
    }
    public static final class dimen {
        public static final int big_text_size=0x7f060003;
        public static final int no_matches=0x7f060004;
        public static final int section_size=0x7f060001;
        public static final int text_size=0x7f060002;
        public static final int title_height=0x7f060000;
    }
    public static final class drawable {
        public static final int btn_background=0x7f020000;
        public static final int button_not_selected_bg=0x7f020001;
        public static final int button_pressed_bg=0x7f020002;
        public static final int button_selected_bg=0x7f020003;
        public static final int commentsicon=0x7f020004;
        public static final int home=0x7f020005;
        public static final int ic_tab_livebroadcast=0x7f020006;
        public static final int ic_tab_livebroadcast_selected=0x7f020007;
        public static final int ic_tab_livebroadcast_unselected=0x7f020008;
        public static final int ic_tab_matchchat=0x7f020009;
        public static final int ic_tab_matchchat_selected=0x7f02000a;
        public static final int ic_tab_matchchat_unselected=0x7f02000b;
        public static final int icon=0x7f02000c;
        public static final int icon_next=0x7f02000d;
        public static final int icon_prev=0x7f02000e;
        public static final int in=0x7f02000f;
        public static final int list_item_background=0x7f020010;
        public static final int list_item_focus=0x7f020011;
        public static final int list_item_longpress=0x7f020012;
        public static final int list_item_notfocus=0x7f020013;
        public static final int list_item_pressed=0x7f020014;
        public static final int list_selector_background=0x7f020015;
        public static final int list_selector_background_transition=0x7f020016;
        public static final int notificationicon=0x7f020017;
        public static final int out=0x7f020018;
        public static final int refresh=0x7f020019;
        public static final int scrollbar=0x7f02001a;
        public static final int shaiba=0x7f02001b;
        public static final int status_icon=0x7f02001c;
        public static final int strip_background=0x7f02001d;
        public static final int svistok=0x7f02001e;
        public static final int tab_bg_selector=0x7f02001f;
        public static final int tab_text=0x7f020020;
        public static final int text_bg=0x7f020021;
        public static final int timeout=0x7f020022;
        public static final int title=0x7f020023;
    }
    public static final class id {
        public static final int BANNER=0x7f040000;
        public static final int IAB_BANNER=0x7f040002;
        public static final int IAB_LEADERBOARD=0x7f040003;
        public static final int IAB_MRECT=0x7f040001;
        public static final int adView=0x7f040016;
        public static final int btnAuth=0x7f04000d;
        public static final int btnPostMyComment=0x7f040023;
        public static final int btnRegister=0x7f040043;
        public static final int edEmail=0x7f04003f;
        public static final int edFirstName=0x7f040039;
        public static final int edLastName=0x7f04003b;
        public static final int edLogin=0x7f040009;
        public static final int edMyComment=0x7f040022;
        public static final int edNickname=0x7f04003d;
        public static final int edPassword=0x7f04000b;
        public static final int edPasswordAgain=0x7f040041;
        public static final int flList=0x7f040012;
        public static final int ivComments=0x7f04002e;
        public static final int ivHome=0x7f040005;
        public static final int ivIconStatus=0x7f040025;
        public static final int ivNext=0x7f040018;
        public static final int ivNextDay=0x7f040011;
        public static final int ivNotification=0x7f04002d;
        public static final int ivPrev=0x7f040017;
        public static final int ivPrevDay=0x7f04000f;
        public static final int ivRefresh=0x7f04000e;
        public static final int ivRefreshChat=0x7f04001e;
        public static final int linearLayout2=0x7f040029;
        public static final int llAuth=0x7f04000c;
        public static final int llMyCommentPanel=0x7f040021;
        public static final int llRegister=0x7f040042;
        public static final int llTeams=0x7f040027;
        public static final int llUserFields=0x7f040007;
        public static final int lvComments=0x7f04001f;
        public static final int lvLiveBroadcast=0x7f040034;
        public static final int lvMatchList=0x7f040013;
        public static final int mnuCalender=0x7f040048;
        public static final int mnuGeneralChat=0x7f04004a;
        public static final int mnuKHL=0x7f04004b;
        public static final int mnuMHL=0x7f04004d;
        public static final int mnuNHL=0x7f04004e;
        public static final int mnuRegistration=0x7f040046;
        public static final int mnuSignIn=0x7f040044;
        public static final int mnuSignOut=0x7f040045;
        public static final int mnuTTable=0x7f040047;
        public static final int mnuVHL=0x7f04004c;
        public static final int mnuYoutube=0x7f040049;
        public static final int rlTitle=0x7f040004;
        public static final int textSeparator=0x7f04002f;
        public static final int tvChampionat=0x7f040015;
        public static final int tvCommentText=0x7f040037;
        public static final int tvCommentatorName=0x7f040036;
        public static final int tvDate=0x7f040010;
        public static final int tvEmail=0x7f04003e;
        public static final int tvFirstName=0x7f040038;
        public static final int tvGameResult=0x7f04002c;
        public static final int tvGames=0x7f040032;
        public static final int tvLastName=0x7f04003a;
        public static final int tvLogin=0x7f040008;
        public static final int tvMatchState=0x7f040028;
        public static final int tvNickname=0x7f04003c;
        public static final int tvNoComments=0x7f040020;
        public static final int tvNoLiveBroadscast=0x7f040035;
        public static final int tvNoMatches=0x7f040014;
        public static final int tvPassword=0x7f04000a;
        public static final int tvPasswordAgain=0x7f040040;
        public static final int tvPoints=0x7f040033;
        public static final int tvPosition=0x7f040030;
        public static final int tvScores=0x7f04001b;
        public static final int tvStartMatchDateTime=0x7f04001d;
        public static final int tvTeam=0x7f040031;
        public static final int tvTeam1=0x7f04001a;
        public static final int tvTeam1Score=0x7f04002a;
        public static final int tvTeam2=0x7f04001c;
        public static final int tvTeam2Score=0x7f04002b;
        public static final int tvText=0x7f040026;
        public static final int tvTime=0x7f040024;
        public static final int tvTitle=0x7f040006;
        public static final int tvTodayDate=0x7f040019;
    }
    public static final class layout {
        public static final int auth=0x7f030000;
        public static final int calendar=0x7f030001;
        public static final int calender=0x7f030002;
        public static final int details=0x7f030003;
        public static final int generalchat=0x7f030004;
        public static final int invisible=0x7f030005;
        public static final int list_livebroadcast_item=0x7f030006;
        public static final int list_match_calendar_item=0x7f030007;
        public static final int list_match_item=0x7f030008;
        public static final int list_match_section=0x7f030009;
        public static final int list_table_item=0x7f03000a;
        public static final int list_table_section=0x7f03000b;
        public static final int list_youtube_item=0x7f03000c;
        public static final int livebroadcast=0x7f03000d;
        public static final int main=0x7f03000e;
        public static final int match_chat_item=0x7f03000f;
        public static final int matchchat=0x7f030010;
        public static final int registration=0x7f030011;
        public static final int table=0x7f030012;
        public static final int test=0x7f030013;
        public static final int youtube=0x7f030014;
    }
    public static final class menu {
        public static final int main=0x7f090000;
        public static final int tables=0x7f090001;
    }
    public static final class string {
        public static final int KHL=0x7f07004b;
        public static final int MHL=0x7f07004d;
        public static final int NHL=0x7f07004e;
        public static final int VHL=0x7f07004c;
        public static final int apr=0x7f070013;
        public static final int app_name=0x7f070000;
        public static final int aug=0x7f070017;
        public static final int auth=0x7f070035;
        public static final int auth_required=0x7f07003b;
        public static final int calender=0x7f070049;
        public static final int championat_url=0x7f070045;
        public static final int championat_web=0x7f070044;
        public static final int chat=0x7f07004a;
        public static final int comments_send_fail=0x7f070040;
        public static final int commment_empty=0x7f07003c;
        public static final int commment_send_ok=0x7f07003e;
        public static final int commment_send_wrong_auth=0x7f07003f;
        public static final int commment_sending=0x7f07003d;
        public static final int dec=0x7f07001b;
        public static final int email=0x7f070025;
        public static final int email_empty=0x7f07002f;
        public static final int enter_ok=0x7f070039;
        public static final int enter_user=0x7f070036;
        public static final int feb=0x7f070011;
        public static final int finishing=0x7f07001d;
        public static final int jan=0x7f070010;
        public static final int jul=0x7f070016;
        public static final int jun=0x7f070015;
        public static final int livebroadcast=0x7f070006;
        public static final int loading=0x7f07000c;
        public static final int loading_fail=0x7f070008;
        public static final int loading_fail_broadcast=0x7f070009;
        public static final int loading_fail_comments=0x7f07000e;
        public static final int loading_fail_table=0x7f070048;
        public static final int login=0x7f070026;
        public static final int login_auth_empty=0x7f070037;
        public static final int login_empty=0x7f070030;
        public static final int mar=0x7f070012;
        public static final int match_change_scores_status=0x7f070043;
        public static final int match_finish_status=0x7f070042;
        public static final int matchchat=0x7f070007;
        public static final int may=0x7f070014;
        public static final int name=0x7f070022;
        public static final int name_empty=0x7f07002d;
        public static final int nickname=0x7f070024;
        public static final int no_comments=0x7f07000f;
        public static final int no_live=0x7f07000b;
        public static final int no_matches=0x7f07000a;
        public static final int not_beginning=0x7f07001c;
        public static final int notification_failed_match_finishing=0x7f070041;
        public static final int nov=0x7f07001a;
        public static final int oct=0x7f070019;
        public static final int password=0x7f070027;
        public static final int password_again=0x7f070028;
        public static final int password_again_empty=0x7f070032;
        public static final int password_and_password_again_equal=0x7f070033;
        public static final int password_auth_empty=0x7f070038;
        public static final int password_empty=0x7f070031;
        public static final int quit_ok=0x7f07003a;
        public static final int register=0x7f070029;
        public static final int register_status_already_exist=0x7f07002b;
        public static final int register_status_fail=0x7f07002c;
        public static final int register_status_ok=0x7f07002a;
        public static final int registering=0x7f07000d;
        public static final int registration=0x7f070021;
        public static final int required=0x7f070034;
        public static final int send_comment=0x7f07001e;
        public static final int sep=0x7f070018;
        public static final int signin=0x7f07001f;
        public static final int signout=0x7f070020;
        public static final int surname=0x7f070023;
        public static final int surname_empty=0x7f07002e;
        public static final int table=0x7f070046;
        public static final int url_calendar=0x7f070050;
        public static final int url_get_messages=0x7f070003;
        public static final int url_hockey_tables=0x7f070047;
        public static final int url_khl_video=0x7f070051;
        public static final int url_match_list=0x7f070001;
        public static final int url_match_more=0x7f070002;
        public static final int url_register=0x7f070004;
        public static final int url_send_comment=0x7f070005;
        public static final int youtube=0x7f07004f;
    }
    public static final class style {
        public static final int ActionButton=0x7f080003;
        public static final int Theme_NoShadowTitle=0x7f080004;
        public static final int Title=0x7f080000;
        public static final int TitleScores=0x7f080001;
        public static final int TitleTeam=0x7f080002;
    }
    public static final class styleable {
        /** Attributes that can be used with a com_google_ads_AdView.
           @see #com_google_ads_AdView_adSize
           @see #com_google_ads_AdView_adUnitId
         */
        public static final int[] com_google_ads_AdView = {
            0x7f010000, 0x7f010001
        };
        /**
          <p>This symbol is the offset where the {@link albetro.apps.hockeyboard.R.attr#adSize}
          attribute's value can be found in the {@link #com_google_ads_AdView} array.
        */
        public static final int com_google_ads_AdView_adSize = 0;
        /**
          <p>This symbol is the offset where the {@link albetro.apps.hockeyboard.R.attr#adUnitId}
          attribute's value can be found in the {@link #com_google_ads_AdView} array.
        */
        public static final int com_google_ads_AdView_adUnitId = 1;
    }
}
