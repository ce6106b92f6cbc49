package com.garrovio;

public final class R {

    public static final class color {
        public static final int actionbar_background_color = 2131034119;
        public static final int actionbar_title_color = 2131034120;
        public static final int atcellselector = 2131034121;
        public static final int background_color = 2131034116;
        public static final int cell_active_state = 2131034112;
        public static final int cell_divider = 2131034114;
        public static final int cell_inactive_state = 2131034113;
        public static final int info_bg_color = 2131034117;
        public static final int info_text_color = 2131034118;
        public static final int list_item_font_color = 2131034115;
    }

    public static final class drawable {
        public static final int addthis_icon = 2130837504;
        public static final int addthisbutton = 2130837505;
        public static final int atbackbtnstate = 2130837507;
        public static final int atbrowserbtnstate = 2130837508;
        public static final int atdismissbtnstate = 2130837509;
        public static final int ateditbtnstate = 2130837510;
        public static final int atlogoutbtnstate = 2130837511;
        public static final int atmorebtnstate = 2130837512;
        public static final int close = 2130837532;
        public static final int dismiss = 2130837536;
        public static final int dismissfocussed = 2130837537;
        public static final int edit = 2130837538;
        public static final int facebook_icon = 2130837539;
        public static final int logout = 2130837548;
        public static final int more = 2130837551;
        public static final int openinbrowser = 2130837552;
        public static final int returntofavorite = 2130837555;
        public static final int search = 2130837556;
    }

    public static final class id {
        public static final int actionbar = 2131165226;
        public static final int descEditText = 2131165232;
        public static final int descTextView = 2131165231;
        public static final int favlistplaceholder = 2131165227;
        public static final int icon = 2131165223;
        public static final int imageAttachedText = 2131165233;
        public static final int leftItem = 2131165220;
        public static final int placeholderView = 2131165228;
        public static final int rightItem = 2131165222;
        public static final int text = 2131165224;
        public static final int textLabel = 2131165221;
        public static final int titleEditText = 2131165230;
        public static final int titleTextView = 2131165229;
        public static final int webview = 2131165225;
    }

    public static final class layout {
        public static final int atactionbar = 2130903051;
        public static final int atlistitem_image_text = 2130903052;
        public static final int atoexchangewebview = 2130903053;
        public static final int atservicelistview = 2130903054;
        public static final int atshareactivity = 2130903055;
        public static final int atshareview = 2130903056;
    }

    public static final class string {
        public static final int allservice_activity_title = 2131099649;
        public static final int an_error_occured = 2131099662;
        public static final int cancel = 2131099655;
        public static final int confirm = 2131099657;
        public static final int connecting_twitpic = 2131099664;
        public static final int delete_msg = 2131099658;
        public static final int description = 2131099668;
        public static final int editview_info_text = 2131099660;
        public static final int external_memory_for_image = 2131099661;
        public static final int fav_activity_title = 2131099648;
        public static final int image_attached = 2131099669;
        public static final int loading_please_wait_msg = 2131099651;
        public static final int login = 2131099654;
        public static final int loging_out = 2131099656;
        public static final int nonetwork_msg = 2131099650;
        public static final int password = 2131099653;
        public static final int posting_the_tweet = 2131099665;
        public static final int send_email = 2131099659;
        public static final int successfully_posted = 2131099666;
        public static final int title = 2131099667;
        public static final int uploading_please_wait = 2131099663;
        public static final int username = 2131099652;
    }
}
