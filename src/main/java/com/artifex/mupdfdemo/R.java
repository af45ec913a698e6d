package com.artifex.mupdfdemo;

public final class R {
    private R() {
    }

    public static final class animator {
        public static final int info = 2130837507;

        private animator() {
        }
    }

    public static final class color {
        public static final int busy_indicator = 2131099693;
        public static final int button_normal = 2131099696;
        public static final int button_pressed = 2131099697;
        public static final int canvas = 2131099698;
        public static final int page_indicator = 2131099872;
        public static final int seek_progress = 2131099926;
        public static final int seek_thumb = 2131099927;
        public static final int text_border_focused = 2131099938;
        public static final int text_border_normal = 2131099939;
        public static final int text_border_pressed = 2131099940;
        public static final int text_normal = 2131099941;
        public static final int text_pressed = 2131099942;
        public static final int text_setting = 2131099943;
        public static final int toolbar = 2131099944;

        private color() {
        }
    }

    public static final class drawable {
        public static final int bottom_button = 2131230818;
        public static final int busy = 2131230852;
        public static final int button = 2131230853;
        public static final int darkdenim3 = 2131230856;
        public static final int ic_annot = 2131230889;
        public static final int ic_annotation = 2131230890;
        public static final int ic_arrow_left = 2131230891;
        public static final int ic_arrow_right = 2131230892;
        public static final int ic_arrow_up = 2131230893;
        public static final int ic_cancel = 2131230894;
        public static final int ic_check = 2131230895;
        public static final int ic_clipboard = 2131230897;
        public static final int ic_dir = 2131230898;
        public static final int ic_doc = 2131230899;
        public static final int ic_highlight = 2131230900;
        public static final int ic_launcher = 2131230901;
        public static final int ic_link = 2131230904;
        public static final int ic_list = 2131230905;
        public static final int ic_magnifying_glass = 2131230906;
        public static final int ic_more = 2131230907;
        public static final int ic_pen = 2131230916;
        public static final int ic_play = 2131230917;
        public static final int ic_print = 2131230918;
        public static final int ic_reflow = 2131230920;
        public static final int ic_select = 2131230922;
        public static final int ic_share = 2131230925;
        public static final int ic_strike = 2131230926;
        public static final int ic_trash = 2131230927;
        public static final int ic_underline = 2131230928;
        public static final int icon = 2131230929;
        public static final int iv_guide = 2131230935;
        public static final int navbar_btn_playlist_disable = 2131230966;
        public static final int navbar_btn_playlist_normal = 2131230967;
        public static final int navbar_btn_playlist_selected = 2131230968;
        public static final int page_num = 2131230982;
        public static final int search = 2131231065;
        public static final int seek_progress = 2131231066;
        public static final int seek_thumb = 2131231067;
        public static final int tiled_background = 2131231081;

        private drawable() {
        }
    }

    public static final class id {
        public static final int cancelSearch = 2131296379;
        public static final int docNameText = 2131296432;
        public static final int icon = 2131296488;
        public static final int info = 2131296504;
        public static final int iv_guide = 2131296535;
        public static final int lowerButtons = 2131296622;
        public static final int name = 2131296682;
        public static final int outlineButton = 2131296696;
        public static final int page = 2131296698;
        public static final int pageNumber = 2131296699;
        public static final int pageSlider = 2131296700;
        public static final int rl_bottom = 2131296760;
        public static final int rl_guide = 2131296777;
        public static final int searchBack = 2131296829;
        public static final int searchButton = 2131296830;
        public static final int searchForward = 2131296831;
        public static final int searchText = 2131296832;
        public static final int shareButton = 2131296849;
        public static final int switcher = 2131296883;
        public static final int title = 2131296922;
        public static final int titleBack = 2131296923;
        public static final int topBar0Main = 2131296931;
        public static final int topBar1Search = 2131296932;
        public static final int tv_buy_comment = 2131296960;
        public static final int videoListButton = 2131297101;
        public static final int webview = 2131297128;

        private id() {
        }
    }

    public static final class layout {
        public static final int buttons = 2131492895;
        public static final int main = 2131492993;
        public static final int outline_entry = 2131493047;
        public static final int picker_entry = 2131493049;
        public static final int print_dialog = 2131493074;
        public static final int textentry = 2131493098;

        private layout() {
        }
    }

    public static final class string {
        public static final int accept = 2131820573;
        public static final int app_name = 2131820574;
        public static final int back = 2131820576;
        public static final int cancel = 2131820582;
        public static final int cannot_open_buffer = 2131820583;
        public static final int cannot_open_document = 2131820584;
        public static final int cannot_open_document_Reason = 2131820585;
        public static final int cannot_open_file_Path = 2131820586;
        public static final int choose_value = 2131820592;
        public static final int copied_to_clipboard = 2131820594;
        public static final int copy = 2131820595;
        public static final int copy_text = 2131820596;
        public static final int copy_text_to_the_clipboard = 2131820597;
        public static final int delete = 2131820614;
        public static final int dismiss = 2131820615;
        public static final int document_has_changes_save_them_ = 2131820616;
        public static final int draw_annotation = 2131820617;
        public static final int edit_annotations = 2131820620;
        public static final int enter_password = 2131820621;
        public static final int entering_reflow_mode = 2131820622;
        public static final int fill_out_text_field = 2131820632;
        public static final int format_currently_not_supported = 2131820633;
        public static final int highlight = 2131820635;
        public static final int ink = 2131820637;
        public static final int leaving_reflow_mode = 2131820639;
        public static final int more = 2131820662;
        public static final int no = 2131820698;
        public static final int no_further_occurrences_found = 2131820699;
        public static final int no_media_hint = 2131820700;
        public static final int no_media_warning = 2131820701;
        public static final int no_text_selected = 2131820704;
        public static final int not_supported = 2131820705;
        public static final int nothing_to_save = 2131820706;
        public static final int okay = 2131820707;
        public static final int outline_title = 2131820708;
        public static final int parent_directory = 2131820709;
        public static final int picker_title_App_Ver_Dir = 2131820727;
        public static final int print = 2131820789;
        public static final int print_failed = 2131820790;
        public static final int save = 2131820799;
        public static final int search = 2131820800;
        public static final int search_backwards = 2131820801;
        public static final int search_document = 2131820802;
        public static final int search_forwards = 2131820803;
        public static final int searching_ = 2131820805;
        public static final int select = 2131820806;
        public static final int select_text = 2131820807;
        public static final int strike_out = 2131820809;
        public static final int text_not_found = 2131820811;
        public static final int toggle_links = 2131820813;
        public static final int toggle_reflow_mode = 2131820814;
        public static final int underline = 2131820877;
        public static final int version = 2131820878;
        public static final int yes = 2131820879;

        private string() {
        }
    }

    public static final class style {
        public static final int AppTheme = 2131886091;

        private style() {
        }
    }
}
