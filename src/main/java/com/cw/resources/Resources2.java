/*
 * Defines fixed integer identifiers, grouped by kind of resource into static nested classes, so
 * that other code can refer to animations, attributes, colors, dimensions, drawables, view ids,
 * layouts, strings and styles by a named constant instead of a raw number. Every constant is a
 * static final int with a literal initializer, which makes it a compile-time constant that javac
 * copies into each using class; a changed value only reaches callers once they are recompiled too.
 * The nested classes share no state and need no call order. The one array, in Styleable, lists
 * attribute ids, and the index constants beside it give each attribute's position in it.
 */
package com.cw.resources;

/**
 * Holder for the nested constant classes only; it declares no fields or methods of its own, so
 * callers reach each group as Resources2.Kind.name and never touch an instance of Resources2.
 * Within every group except Styleable, all values share one upper 16-bit prefix that no other
 * group uses (Attr 0x7f01, Drawable2 0x7f02, Layout 0x7f03, Anim 0x7f04, Strings 0x7f05, Color2
 * 0x7f06, Dimen 0x7f07, Style 0x7f08, Id 0x7f09), so a value taken from one group can never equal
 * a value from another.
 */
public final class Resources2 {
    /**
     * Four animation ids numbered 0x7f040000 to 0x7f040003 in the same order as the names sort,
     * each value used once. A new entry keeps the prefix 0x7f04 and needs a low half no other Anim
     * entry already has.
     */
    public static final class Anim {
        public static final int popup_enter=0x7f040000;
        public static final int popup_exit=0x7f040001;
        public static final int zoomin=0x7f040002;
        public static final int zoomout=0x7f040003;
    }
    /**
     * Attribute ids 0x7f010000 to 0x7f010009, each used once, but listed by name rather than by
     * value. Styleable.StaggeredGridView holds exactly these ten values in ascending value order,
     * so a change to any value here must be made in that array as well or the positions named by
     * the Styleable index constants will point at the wrong attribute.
     */
    public static final class Attr {
        /**
         * Value order differs from name order: column_count is 0x7f010002, column_count_portrait
         * 0x7f010003 and column_count_landscape 0x7f010004, even though landscape sorts first by
         * name; the matching Styleable indices are 2, 3 and 4.
         */
        public static final int column_count=0x7f010002;
        public static final int column_count_landscape=0x7f010004;
        public static final int column_count_portrait=0x7f010003;
        /**
         * drawSelectorOnTop holds the lowest value of the group, 0x7f010000, which is why it sits
         * first in the StaggeredGridView array and its Styleable index is 0.
         */
        public static final int drawSelectorOnTop=0x7f010000;
        /**
         * The four grid_padding entries run Left 0x7f010006, Right 0x7f010007, Top 0x7f010008 and
         * Bottom 0x7f010009, so Bottom appears first here by name but comes last by value and in
         * the Styleable array.
         */
        public static final int grid_paddingBottom=0x7f010009;
        public static final int grid_paddingLeft=0x7f010006;
        public static final int grid_paddingRight=0x7f010007;
        public static final int grid_paddingTop=0x7f010008;
        /**
         * item_margin is 0x7f010005, the sixth value counting from 0x7f010000, which matches
         * Styleable.StaggeredGridView_item_margin = 5.
         */
        public static final int item_margin=0x7f010005;
        public static final int numColumns=0x7f010001;
    }
    /**
     * Color ids spanning 0x7f060000 through 0x7f060016; checked one by one, the twenty-three
     * entries use each value in that span exactly once, so the next free value is 0x7f060017.
     * Entries come in name order, not value order, so scanning downward does not show the
     * numbering.
     */
    public static final class Color2 {
        /**
         * Text_Day_Style is 0x7f06000a while Text_Night_Style is 0x7f060009, so in this pair the
         * night entry has the lower value even though the day entry is listed first.
         */
        public static final int Text_Day_Style=0x7f06000a;
        public static final int Text_Night_Style=0x7f060009;
        public static final int app_bg=0x7f060006;
        /**
         * The four girl_battom entries take 0x7f06000b through 0x7f06000e, but by value the order
         * is girl_battom, girl_battom_night, girl_battom_night_press and then
         * girl_battom_background_night, which is not the listed order.
         */
        public static final int girl_battom=0x7f06000b;
        public static final int girl_battom_background_night=0x7f06000e;
        public static final int girl_battom_night=0x7f06000c;
        public static final int girl_battom_night_press=0x7f06000d;
        /**
         * good_tip here (0x7f060001) shares its name with Strings.good_tip (0x7f05002f); only the
         * enclosing class tells them apart, so the class prefix must be kept when importing or
         * referring to either.
         */
        public static final int good_tip=0x7f060001;
        public static final int grey_bg=0x7f060002;
        public static final int listview_background_color=0x7f060011;
        public static final int ltgray=0x7f060008;
        public static final int photo_btn_text_color_day=0x7f060013;
        public static final int photo_btn_text_color_night=0x7f060014;
        public static final int tab_nor=0x7f060003;
        public static final int testview_background_color=0x7f060012;
        /**
         * The titile spelling is part of the constant names and must be used as written;
         * titile_background_color is 0x7f06000f and its _night partner 0x7f060010.
         */
        public static final int titile_background_color=0x7f06000f;
        public static final int titile_background_color_night=0x7f060010;
        public static final int title_bar=0x7f060004;
        public static final int title_bar_shadow=0x7f060005;
        public static final int top_text_day_selector=0x7f060015;
        public static final int top_text_night_selector=0x7f060016;
        public static final int translucent_background=0x7f060007;
        /**
         * white holds the lowest value of the group, 0x7f060000, although it is listed last
         * because the entries are ordered by name.
         */
        public static final int white=0x7f060000;
    }
    /**
     * Dimension ids spanning 0x7f070000 through 0x7f07000b; checked case by case, the twelve
     * entries use each value in that span once, so the next free value is 0x7f07000c.
     */
    public static final class Dimen {
        /**
         * Red_Point_Size holds the highest value, 0x7f07000b, despite appearing first; the
         * capitalised name sorts ahead of the lowercase ones.
         */
        public static final int Red_Point_Size=0x7f07000b;
        public static final int app_icon_size=0x7f070005;
        public static final int bottom_tab_font_size=0x7f070001;
        /**
         * bottom_tab_height is 0x7f070000 and bottom_tab_font_size 0x7f070001, so height comes
         * first by value while font size is listed first by name.
         */
        public static final int bottom_tab_height=0x7f070000;
        /**
         * The three fastscroll entries take 0x7f070008 (overlay_size), 0x7f070009 (thumb_width)
         * and 0x7f07000a (thumb_height), so by value width precedes height, the reverse of the
         * listing.
         */
        public static final int fastscroll_overlay_size=0x7f070008;
        public static final int fastscroll_thumb_height=0x7f07000a;
        public static final int fastscroll_thumb_width=0x7f070009;
        public static final int margin=0x7f070002;
        public static final int status_bar_height=0x7f070007;
        /**
         * thumbnail_width 0x7f070003 comes before thumbnail_height 0x7f070004 by value, the
         * reverse of the listed order.
         */
        public static final int thumbnail_height=0x7f070004;
        public static final int thumbnail_width=0x7f070003;
        public static final int toast_y_offset=0x7f070006;
    }
    /**
     * Drawable ids numbered in one unbroken run from 0x7f020000 (back_btn) to 0x7f02009c
     * (xlistview_arrow), each value one above the entry listed before it, so here name order and
     * value order agree. Adding an entry in the middle of the name order would shift the values of
     * every later entry, which is why the ids are referenced by name rather than by number.
     */
    public static final class Drawable2 {
        public static final int back_btn=0x7f020000;
        public static final int back_night_btn=0x7f020001;
        public static final int bad_btn=0x7f020002;
        /**
         * bad_thing, bad_thing_night, bad_thing_night_press and bad_thing_press take 0x7f020003 to
         * 0x7f020006; the same four-way set of plain, _night, _night_press and _press names recurs
         * for comics, connotation, game_center, hot, more, opinion_btn and sister.
         */
        public static final int bad_thing=0x7f020003;
        public static final int bad_thing_night=0x7f020004;
        public static final int bad_thing_night_press=0x7f020005;
        public static final int bad_thing_press=0x7f020006;
        /**
         * The bottom_*_style entries come in plain and _night pairs with consecutive values, for
         * example bottom_badthing_style 0x7f020007 and bottom_badthing_style_night 0x7f020008.
         */
        public static final int bottom_badthing_style=0x7f020007;
        public static final int bottom_badthing_style_night=0x7f020008;
        public static final int bottom_cartoon_style=0x7f020009;
        public static final int bottom_cartoon_style_night=0x7f02000a;
        public static final int bottom_connotation_style=0x7f02000b;
        public static final int bottom_connotation_style_night=0x7f02000c;
        public static final int bottom_hotcomment_style=0x7f02000d;
        public static final int bottom_hotcomment_style_night=0x7f02000e;
        public static final int bottom_more_style=0x7f02000f;
        public static final int bottom_more_style_night=0x7f020010;
        public static final int bottom_sister_style=0x7f020011;
        public static final int bottom_sister_style_night=0x7f020012;
        public static final int bottom_tab_selector=0x7f020013;
        public static final int bottom_title_day_style=0x7f020014;
        public static final int bottom_title_night_style=0x7f020015;
        public static final int btn_collect_off=0x7f020016;
        public static final int btn_collect_on=0x7f020017;
        public static final int cancel_share=0x7f020018;
        public static final int cancel_share_p=0x7f020019;
        /**
         * cancel_share, cancel_share_p and cancel_share_xml are three consecutive ids (0x7f020018
         * to 0x7f02001a); the same base, _p and _xml trio recurs for sina_weibo, weixin_firends
         * and weixin.
         */
        public static final int cancel_share_xml=0x7f02001a;
        public static final int checkbox_checked=0x7f02001b;
        public static final int checkbox_checked_night=0x7f02001c;
        public static final int checkbox_closed=0x7f02001d;
        public static final int checkbox_closed_night=0x7f02001e;
        public static final int cheekimage=0x7f02001f;
        public static final int comics=0x7f020020;
        public static final int comics_night=0x7f020021;
        public static final int comics_night_press=0x7f020022;
        public static final int comics_press=0x7f020023;
        public static final int connotation=0x7f020024;
        public static final int connotation_night=0x7f020025;
        public static final int connotation_night_press=0x7f020026;
        public static final int connotation_press=0x7f020027;
        public static final int custom_pb=0x7f020028;
        public static final int default_fail=0x7f020029;
        public static final int default_fail_night=0x7f02002a;
        public static final int default_night=0x7f02002b;
        public static final int defaults=0x7f02002c;
        public static final int dislike=0x7f02002d;
        public static final int dislike_press=0x7f02002e;
        public static final int game_center=0x7f02002f;
        public static final int game_center_night=0x7f020030;
        public static final int game_center_night_press=0x7f020031;
        public static final int game_center_press=0x7f020032;
        public static final int gificon_img=0x7f020033;
        public static final int good_btn=0x7f020034;
        public static final int headtitle=0x7f020035;
        public static final int hot=0x7f020036;
        public static final int hot_night=0x7f020037;
        public static final int hot_night_press=0x7f020038;
        public static final int hot_press=0x7f020039;
        public static final int ic_launcher=0x7f02003a;
        /**
         * icon here (0x7f02003b) shares its name with Id.icon (0x7f09005f); the two are unrelated
         * values and are told apart only by the enclosing class.
         */
        public static final int icon=0x7f02003b;
        public static final int img_frame=0x7f02003c;
        public static final int item_collect_style=0x7f02003d;
        /**
         * lead_1, lead_2 and lead_3 run 0x7f02003e to 0x7f020040, followed directly by lead_btn
         * and lead_skip, so a fourth numbered lead entry would take 0x7f020041 and shift both of
         * those.
         */
        public static final int lead_1=0x7f02003e;
        public static final int lead_2=0x7f02003f;
        public static final int lead_3=0x7f020040;
        public static final int lead_btn=0x7f020041;
        public static final int lead_skip=0x7f020042;
        public static final int like=0x7f020043;
        public static final int like_press=0x7f020044;
        public static final int line=0x7f020045;
        public static final int line_night=0x7f020046;
        public static final int lion=0x7f020047;
        public static final int list_bg=0x7f020048;
        public static final int list_bg_night=0x7f020049;
        public static final int list_bg_top=0x7f02004a;
        public static final int list_bg_top_night=0x7f02004b;
        /**
         * The list_bottom, list_middle and list_top groups each hold four entries in the order
         * plain, _night, _press, _press_night, for example list_bottom 0x7f02004c through
         * list_bottom_press_night 0x7f02004f.
         */
        public static final int list_bottom=0x7f02004c;
        public static final int list_bottom_night=0x7f02004d;
        public static final int list_bottom_press=0x7f02004e;
        public static final int list_bottom_press_night=0x7f02004f;
        public static final int list_middle=0x7f020050;
        public static final int list_middle_night=0x7f020051;
        public static final int list_middle_press=0x7f020052;
        public static final int list_middle_press_night=0x7f020053;
        public static final int list_top=0x7f020054;
        public static final int list_top_night=0x7f020055;
        public static final int list_top_press=0x7f020056;
        public static final int list_top_press_night=0x7f020057;
        public static final int login_image=0x7f020058;
        public static final int menu=0x7f020059;
        public static final int menu_bg=0x7f02005a;
        public static final int menu_bg_night=0x7f02005b;
        public static final int menu_night=0x7f02005c;
        public static final int more=0x7f02005d;
        public static final int more_night=0x7f02005e;
        public static final int more_night_press=0x7f02005f;
        public static final int more_press=0x7f020060;
        public static final int normal_background=0x7f020061;
        public static final int opinion_btn=0x7f020062;
        public static final int opinion_btn_night=0x7f020063;
        public static final int opinion_btn_night_press=0x7f020064;
        public static final int opinion_btn_press=0x7f020065;
        public static final int opinion_btn_styleday=0x7f020066;
        public static final int opinion_btn_stylenight=0x7f020067;
        public static final int photo_default=0x7f020068;
        public static final int photo_lib_btn_day=0x7f020069;
        public static final int photo_lib_btn_night=0x7f02006a;
        public static final int popup=0x7f02006b;
        public static final int popup_button_style=0x7f02006c;
        /**
         * The preference item entries pair _day and _night variants with consecutive values, from
         * preference_first_item_day 0x7f02006d to preference_last_item_night 0x7f020072.
         */
        public static final int preference_first_item_day=0x7f02006d;
        public static final int preference_first_item_night=0x7f02006e;
        public static final int preference_item_day=0x7f02006f;
        public static final int preference_item_night=0x7f020070;
        public static final int preference_last_item_day=0x7f020071;
        public static final int preference_last_item_night=0x7f020072;
        public static final int progress_bg=0x7f020073;
        public static final int progressbar_mini=0x7f020074;
        public static final int prompt=0x7f020075;
        public static final int pull_ref_pb=0x7f020076;
        public static final int pull_ref_pb_night=0x7f020077;
        /**
         * The pupop spelling is part of the constant name and must be used as written.
         */
        public static final int pupop_press=0x7f020078;
        public static final int red_point=0x7f020079;
        public static final int refresh=0x7f02007a;
        public static final int refresh_night=0x7f02007b;
        public static final int save_btn=0x7f02007c;
        public static final int save_night_btn=0x7f02007d;
        public static final int send_btn=0x7f02007e;
        public static final int send_night_btn=0x7f02007f;
        public static final int share=0x7f020080;
        public static final int share_btn_xml=0x7f020081;
        public static final int share_press=0x7f020082;
        public static final int sina_weibo_icon=0x7f020083;
        public static final int sina_weibo_icon_p=0x7f020084;
        public static final int sina_weibo_xml=0x7f020085;
        public static final int sister=0x7f020086;
        public static final int sister_night=0x7f020087;
        public static final int sister_night_press=0x7f020088;
        public static final int sister_press=0x7f020089;
        public static final int skip=0x7f02008a;
        public static final int skip_night=0x7f02008b;
        public static final int sms=0x7f02008c;
        public static final int sms_icon=0x7f02008d;
        public static final int sms_icon_p=0x7f02008e;
        public static final int tab_bg=0x7f02008f;
        public static final int tab_bg_night=0x7f020090;
        public static final int tab_text_selector_day=0x7f020091;
        public static final int tab_text_selector_night=0x7f020092;
        public static final int time=0x7f020093;
        public static final int tip_image=0x7f020094;
        public static final int transparent=0x7f020095;
        public static final int weixin_firends_icon=0x7f020096;
        public static final int weixin_firends_icon_p=0x7f020097;
        public static final int weixin_firends_xml=0x7f020098;
        public static final int weixin_icon=0x7f020099;
        public static final int weixin_icon_p=0x7f02009a;
        public static final int weixin_xml=0x7f02009b;
        public static final int xlistview_arrow=0x7f02009c;
    }
    /**
     * View ids under the prefix 0x7f09, listed in a name-based order that the values do not
     * follow, with gaps and jumps throughout, so neither neighbours in the listing nor the last
     * entry tell the next free value; the highest value present is 0x7f0900bb
     * (xlistview_header_progressbar).
     */
    public static final class Id {
        /**
         * BadThing_listView is 0x7f090006 and BadThing_pb 0x7f090007, consecutive values, while
         * the similarly named BadthingID is 0x7f090064, far away in the numbering.
         */
        public static final int BadThing_listView=0x7f090006;
        public static final int BadThing_pb=0x7f090007;
        public static final int BadthingID=0x7f090064;
        public static final int BarBadthingID=0x7f09006a;
        public static final int BarComicsNightID=0x7f09006d;
        public static final int BarConnotationNightID=0x7f09006b;
        public static final int BarSisterNightID=0x7f09006c;
        public static final int Bar_radio=0x7f090069;
        public static final int BaranotherID=0x7f09006e;
        public static final int BigPhoto_Background=0x7f090022;
        public static final int BigPhoto_viewPage_ID=0x7f090056;
        public static final int Btn_Back=0x7f0900ab;
        public static final int ComicsNightID=0x7f090067;
        public static final int ConnotationNightID=0x7f090065;
        public static final int Custom_NavBarID=0x7f09003e;
        public static final int Custom_layout=0x7f090062;
        public static final int DetailPageTextID=0x7f09005a;
        /**
         * GundongTiaoID is used as written; its value 0x7f09000e sits between
         * ListView_ConnonationID (0x7f09000d) and fav_lv (0x7f09000f).
         */
        public static final int GundongTiaoID=0x7f09000e;
        public static final int Head_Title_ID=0x7f09008d;
        public static final int Home_FootBar_ID=0x7f090076;
        public static final int Item_Background=0x7f090080;
        public static final int LayoutTipImageID=0x7f090057;
        public static final int Lead_Btn_ID=0x7f0900a3;
        public static final int Lead_Item_ID=0x7f0900a2;
        public static final int Lead_viewPage_ID=0x7f0900a1;
        public static final int ListView_ConnonationID=0x7f09000d;
        public static final int List_TOP_ID=0x7f090081;
        public static final int Nigth_Model_ID=0x7f090037;
        public static final int Nigth_Model_image=0x7f090039;
        public static final int Nigth_Model_line=0x7f09003a;
        public static final int Nigth_Model_text=0x7f090038;
        public static final int PullIcon=0x7f090063;
        public static final int Radio_Layout_Id=0x7f09008e;
        public static final int Red_Point_Setting_ID=0x7f090046;
        public static final int Save_Mode_Id=0x7f090088;
        /**
         * The save_model and save_progress ids interleave with the Save_ entries by value:
         * save_model 0x7f09002f, Save_mode_text 0x7f090030, Save_Model_image 0x7f090031,
         * Save_Model_line 0x7f090032, save_progress 0x7f090033, save_progress_text 0x7f090034.
         */
        public static final int Save_Model_image=0x7f090031;
        public static final int Save_Model_line=0x7f090032;
        public static final int Save_mode_text=0x7f090030;
        public static final int Save_progress_image=0x7f090035;
        public static final int Save_progress_line=0x7f090036;
        public static final int ScreenID=0x7f0900aa;
        public static final int Setting_ID=0x7f09002e;
        public static final int SisterNightID=0x7f090066;
        public static final int TipImageID=0x7f090058;
        public static final int about_background=0x7f090000;
        public static final int ad_linearlayout=0x7f090013;
        public static final int ad_linearlayouts_badthing=0x7f090008;
        public static final int anotherID=0x7f090068;
        public static final int bottom_ad_layout=0x7f090020;
        public static final int bottom_big_activity=0x7f090025;
        public static final int cancel_share_button=0x7f0900b0;
        public static final int connotationID=0x7f09000c;
        public static final int connotation_title_layout=0x7f09000b;
        public static final int control_bad_tip_tv=0x7f090097;
        public static final int control_favorite_iv=0x7f090099;
        public static final int control_good_tip_tv=0x7f090096;
        public static final int control_share_btn=0x7f09009a;
        public static final int custom_narbar_text=0x7f09003f;
        public static final int cw_ads_push_image=0x7f09006f;
        public static final int cw_ads_push_text=0x7f090071;
        public static final int cw_ads_push_title=0x7f090070;
        public static final int cw_download_pb=0x7f090072;
        public static final int cw_download_text=0x7f090073;
        /**
         * diaosi_bipei takes 0x7f090050, its _text 0x7f090051 and its _line 0x7f090052; Strings
         * spells the related name diaosi_bibei, so the two spellings are separate constants.
         */
        public static final int diaosi_bipei=0x7f090050;
        public static final int diaosi_bipei_line=0x7f090052;
        public static final int diaosi_bipei_text=0x7f090051;
        public static final int down_apk_name=0x7f0900a5;
        public static final int down_content=0x7f0900a9;
        public static final int down_percent_value=0x7f0900a8;
        public static final int down_press=0x7f0900a6;
        public static final int empty_tv=0x7f090012;
        public static final int fav_load_layout=0x7f090010;
        public static final int fav_lv=0x7f09000f;
        public static final int float_id=0x7f0900b1;
        public static final int gifDetailview=0x7f090017;
        public static final int gif_icon=0x7f090089;
        public static final int gridview_share=0x7f0900af;
        public static final int head_left_new=0x7f09008f;
        /**
         * The head_* ids do not follow their names: head_left_new 0x7f09008f, head_right_rocket
         * 0x7f090090, head_title_tv 0x7f090091, head_right_iv 0x7f090093, head_pb_day 0x7f090094
         * and head_pb_night 0x7f090095.
         */
        public static final int head_pb_day=0x7f090094;
        public static final int head_pb_night=0x7f090095;
        public static final int head_relatlayout=0x7f09009c;
        public static final int head_right_iv=0x7f090093;
        public static final int head_right_rocket=0x7f090090;
        public static final int head_title_tv=0x7f090091;
        /**
         * main_refresh_layout is placed among the head_ entries rather than with the other main_
         * ids; its value 0x7f090092 fills the slot between head_title_tv and head_right_iv.
         */
        public static final int main_refresh_layout=0x7f090092;
        public static final int icon=0x7f09005f;
        public static final int image=0x7f0900a4;
        public static final int input_tips_tv=0x7f0900ae;
        public static final int item_news_bottom_xunxian_iv=0x7f09008b;
        public static final int item_news_content_tv=0x7f090085;
        public static final int item_news_head_xunxian_iv=0x7f090084;
        public static final int item_news_img_iv=0x7f090087;
        public static final int item_news_time_detail_tv=0x7f090083;
        public static final int item_news_time_tv=0x7f090082;
        public static final int lineid=0x7f090014;
        public static final int list_bottom_include=0x7f09008c;
        public static final int loading_pb=0x7f090011;
        public static final int loginimage=0x7f09005c;
        public static final int lovely_load_layout=0x7f09001c;
        public static final int lovely_show_gv=0x7f09001b;
        public static final int main_bottom_layout=0x7f09001f;
        public static final int main_contant_layout=0x7f09001e;
        public static final int main_radio=0x7f090077;
        public static final int main_tab_layout=0x7f090021;
        public static final int my_collect=0x7f09003b;
        public static final int my_collect_line=0x7f09003d;
        public static final int my_collect_text=0x7f09003c;
        public static final int mysina_weibo_view=0x7f09005d;
        public static final int news_list=0x7f09007e;
        public static final int news_pb=0x7f09000a;
        public static final int news_pic=0x7f09007f;
        public static final int news_xlv=0x7f090009;
        public static final int opinion=0x7f0900ad;
        public static final int pb=0x7f090060;
        public static final int photo_container_layout=0x7f09002d;
        public static final int photo_fav_btn=0x7f09002c;
        public static final int photo_lovely_btn=0x7f09002a;
        public static final int photo_sex_btn=0x7f09002b;
        public static final int photo_tab_layout=0x7f090029;
        public static final int pic_layout=0x7f090086;
        public static final int progressBar=0x7f09008a;
        public static final int progresssBar_id=0x7f0900a7;
        /**
         * The rb_tab digits do not follow the value order: rb_tab1 to rb_tab3 are 0x7f090078 to
         * 0x7f09007a, rb_tab5 is 0x7f09007b, rb_tab6 0x7f09007c and rb_tab4 0x7f09007d, while
         * rb_tab3_layout sits far back at 0x7f090059.
         */
        public static final int rb_tab1=0x7f090078;
        public static final int rb_tab2=0x7f090079;
        public static final int rb_tab3=0x7f09007a;
        public static final int rb_tab3_layout=0x7f090059;
        public static final int rb_tab4=0x7f09007d;
        public static final int rb_tab5=0x7f09007b;
        public static final int rb_tab6=0x7f09007c;
        /**
         * save_model here (0x7f09002f) shares its name with Strings.save_model (0x7f05003a); code
         * must qualify by class to choose the right one.
         */
        public static final int save_model=0x7f09002f;
        public static final int save_progress=0x7f090033;
        public static final int save_progress_text=0x7f090034;
        public static final int setting_about=0x7f09004d;
        public static final int setting_about_image=0x7f09004f;
        public static final int setting_about_text=0x7f09004e;
        public static final int setting_cache=0x7f090049;
        public static final int setting_cache_line=0x7f09004c;
        public static final int setting_cache_size_text=0x7f09004b;
        public static final int setting_cache_text=0x7f09004a;
        public static final int setting_suggestion=0x7f090040;
        public static final int setting_suggestion_image=0x7f090042;
        public static final int setting_suggestion_line=0x7f090043;
        public static final int setting_suggestion_text=0x7f090041;
        public static final int setting_ver_update=0x7f090044;
        public static final int setting_ver_update_image=0x7f090047;
        public static final int setting_ver_update_line=0x7f090048;
        public static final int setting_ver_update_text=0x7f090045;
        public static final int setting_version_tv=0x7f090053;
        public static final int share_count=0x7f09009b;
        public static final int share_icon=0x7f090074;
        public static final int share_layout=0x7f090098;
        public static final int share_title=0x7f090075;
        /**
         * The show_big_photo ids are split into two value ranges, 0x7f090023 to 0x7f090028 and
         * 0x7f090054 to 0x7f090055, so related entries are not contiguous.
         */
        public static final int show_big_photo_Item_pageViewID=0x7f090024;
        public static final int show_big_photo_bar_tv=0x7f090028;
        public static final int show_big_photo_img_layout=0x7f090023;
        public static final int show_big_photo_pb=0x7f090027;
        public static final int show_big_photo_progress_layout=0x7f090026;
        public static final int show_big_photo_title_layout=0x7f090054;
        public static final int show_big_photo_zoom_miv=0x7f090055;
        public static final int show_gif_bar_tv=0x7f09001a;
        public static final int show_gif_layout=0x7f090016;
        public static final int show_gif_pb=0x7f090019;
        public static final int show_gif_progress_layout=0x7f090018;
        public static final int show_gif_title_layout=0x7f090015;
        public static final int showbigIDlayout=0x7f09009d;
        public static final int staggeredGridView1=0x7f09001d;
        public static final int submit=0x7f0900ac;
        public static final int text=0x7f090061;
        public static final int textaddress=0x7f090005;
        public static final int textemail=0x7f090004;
        public static final int textname=0x7f090002;
        public static final int textphone=0x7f090003;
        public static final int texturl=0x7f090001;
        public static final int title_content_tv=0x7f09009f;
        public static final int title_left_iv=0x7f09009e;
        public static final int title_right_iv=0x7f0900a0;
        public static final int touchimaegview=0x7f09005b;
        public static final int webview_bar=0x7f09005e;
        /**
         * The xlistview_footer ids run 0x7f0900b2 to 0x7f0900b5 and the header ids 0x7f0900b6 to
         * 0x7f0900bb, but within each group the listing order differs from the value order, for
         * example footer_progressbar 0x7f0900b4 before footer_load_content 0x7f0900b5.
         */
        public static final int xlistview_footer_content=0x7f0900b2;
        public static final int xlistview_footer_hint_textview=0x7f0900b3;
        public static final int xlistview_footer_load_content=0x7f0900b5;
        public static final int xlistview_footer_progressbar=0x7f0900b4;
        public static final int xlistview_header_arrow=0x7f0900ba;
        public static final int xlistview_header_content=0x7f0900b6;
        public static final int xlistview_header_hint_textview=0x7f0900b8;
        public static final int xlistview_header_progressbar=0x7f0900bb;
        public static final int xlistview_header_text=0x7f0900b7;
        public static final int xlistview_header_time=0x7f0900b9;
    }
    /**
     * Layout ids numbered in one unbroken run from 0x7f030000 (activity_about) to 0x7f030027
     * (xlistview_header), each one above the entry listed before it, so name order and value order
     * agree and the next free value is 0x7f030028.
     */
    public static final class Layout {
        public static final int activity_about=0x7f030000;
        public static final int activity_badthing_list=0x7f030001;
        public static final int activity_cartoon_list=0x7f030002;
        public static final int activity_connotation=0x7f030003;
        public static final int activity_connotation_list=0x7f030004;
        public static final int activity_favorites=0x7f030005;
        public static final int activity_gif=0x7f030006;
        public static final int activity_lovely=0x7f030007;
        /**
         * activity_lovelyc is a separate constant from activity_lovely, with the next value,
         * 0x7f030008.
         */
        public static final int activity_lovelyc=0x7f030008;
        public static final int activity_main=0x7f030009;
        public static final int activity_pageview_image=0x7f03000a;
        public static final int activity_pageview_item=0x7f03000b;
        public static final int activity_photo_lib=0x7f03000c;
        public static final int activity_rocket=0x7f03000d;
        public static final int activity_setting=0x7f03000e;
        public static final int activity_show_big_photo=0x7f03000f;
        public static final int activity_show_big_photo_pageview=0x7f030010;
        public static final int activity_show_image=0x7f030011;
        public static final int activity_start=0x7f030012;
        public static final int activity_weibo_sina=0x7f030013;
        public static final int custom_dialog=0x7f030014;
        public static final int custom_navbar=0x7f030015;
        public static final int cw_ads_push_view=0x7f030016;
        public static final int cw_download_progress=0x7f030017;
        public static final int gridview_share_item=0x7f030018;
        public static final int home_footbar_layout=0x7f030019;
        public static final int infos_list=0x7f03001a;
        public static final int item_news=0x7f03001b;
        public static final int layout_classify_head=0x7f03001c;
        public static final int layout_contant_control=0x7f03001d;
        public static final int layout_head=0x7f03001e;
        public static final int layout_title_bar=0x7f03001f;
        public static final int lead=0x7f030020;
        public static final int lead_item=0x7f030021;
        public static final int notification_xml=0x7f030022;
        public static final int opinion_feedback=0x7f030023;
        public static final int share_dialog=0x7f030024;
        public static final int window_layout=0x7f030025;
        public static final int xlistview_footer=0x7f030026;
        public static final int xlistview_header=0x7f030027;
    }
    /**
     * String ids under the prefix 0x7f05, listed by name with values in a different order; hello
     * holds 0x7f050000 and app_name 0x7f050001, while save_mode_dialog_content at 0x7f050044 is
     * the highest value present.
     */
    public static final class Strings {
        public static final int about=0x7f05000a;
        public static final int app_name=0x7f050001;
        public static final int bad_thing=0x7f05003d;
        public static final int bad_tip=0x7f050030;
        /**
         * badnum_off is 0x7f05000e and badnum_on 0x7f05000f, while goodnum_off and goodnum_on are
         * 0x7f05000c and 0x7f05000d, so in both pairs off takes the lower value.
         */
        public static final int badnum_off=0x7f05000e;
        public static final int badnum_on=0x7f05000f;
        public static final int best_news=0x7f05003f;
        public static final int btnreturn=0x7f050027;
        public static final int btnsave=0x7f050026;
        public static final int cache_clean=0x7f050009;
        public static final int cancel=0x7f050022;
        public static final int chang_state=0x7f050023;
        /**
         * classisy_1 to classisy_6 are consecutive, 0x7f050033 to 0x7f050038, so code can step
         * from one to the next by adding one to the value, provided the run is not renumbered.
         */
        public static final int classisy_1=0x7f050033;
        public static final int classisy_2=0x7f050034;
        public static final int classisy_3=0x7f050035;
        public static final int classisy_4=0x7f050036;
        public static final int classisy_5=0x7f050037;
        public static final int classisy_6=0x7f050038;
        public static final int collect_del=0x7f050012;
        public static final int collect_have=0x7f050010;
        public static final int collect_not_have=0x7f050011;
        public static final int custom_narbar=0x7f05001c;
        public static final int diaosi_bibei=0x7f05003b;
        public static final int footertext=0x7f050025;
        public static final int girl_cartoon=0x7f05003c;
        public static final int girl_paper=0x7f05003e;
        public static final int good_tip=0x7f05002f;
        public static final int goodnum_off=0x7f05000c;
        public static final int goodnum_on=0x7f05000d;
        public static final int hello=0x7f050000;
        public static final int hotComment_text=0x7f050041;
        public static final int loading_tips=0x7f050031;
        public static final int lookimage=0x7f05000b;
        public static final int main_btn_freshen=0x7f050015;
        public static final int main_btn_set=0x7f050014;
        public static final int main_text_collect=0x7f05001a;
        public static final int main_text_connotation=0x7f05001f;
        public static final int main_text_heat=0x7f050018;
        public static final int main_text_image=0x7f050016;
        public static final int main_text_more=0x7f05001e;
        public static final int main_text_new=0x7f050019;
        public static final int main_text_rocket=0x7f050017;
        public static final int main_text_set=0x7f05001d;
        public static final int menu_settings=0x7f050013;
        /**
         * my__collect keeps its double underscore and is 0x7f05001b, right after main_text_collect
         * at 0x7f05001a.
         */
        public static final int my__collect=0x7f05001b;
        public static final int netstate=0x7f050020;
        public static final int nigth_model=0x7f050039;
        public static final int notnetwork=0x7f050024;
        public static final int opinion_text=0x7f050042;
        public static final int photo_first=0x7f050004;
        public static final int photo_second=0x7f050005;
        public static final int product=0x7f050003;
        public static final int progressbarhint=0x7f05002e;
        public static final int save_mode_dialog_content=0x7f050044;
        public static final int save_mode_dialog_title=0x7f050043;
        public static final int save_model=0x7f05003a;
        public static final int save_progress=0x7f050008;
        public static final int send_text=0x7f050040;
        public static final int set_tuijian_title=0x7f050032;
        public static final int setnetwork=0x7f050021;
        public static final int suggestion=0x7f050006;
        public static final int version_update=0x7f050007;
        public static final int versioninfo=0x7f050002;
        /**
         * The xlistview hint strings take 0x7f050028 to 0x7f05002d with the header entries before
         * the footer ones by value: header normal, ready, loading and last_time, then footer
         * normal and ready.
         */
        public static final int xlistview_footer_hint_normal=0x7f05002c;
        public static final int xlistview_footer_hint_ready=0x7f05002d;
        public static final int xlistview_header_hint_loading=0x7f05002a;
        public static final int xlistview_header_hint_normal=0x7f050028;
        public static final int xlistview_header_hint_ready=0x7f050029;
        public static final int xlistview_header_last_time=0x7f05002b;
    }
    /**
     * Style ids spanning 0x7f080000 through 0x7f080006; checked case by case, the seven entries
     * use each value in that span once, with main_tab_bottom_daytime holding 0x7f080000 and
     * ProgressBar_Mini holding 0x7f080006.
     */
    public static final class Style {
        public static final int CustomNavBar=0x7f080001;
        public static final int MyDialog=0x7f080002;
        public static final int ProgressBar_Mini=0x7f080006;
        /**
         * apptheme_day 0x7f080004 and apptheme_night 0x7f080005 are consecutive, with the day
         * entry first by value.
         */
        public static final int apptheme_day=0x7f080004;
        public static final int apptheme_night=0x7f080005;
        public static final int main_tab_bottom_daytime=0x7f080000;
        public static final int translucent=0x7f080003;
    }
    /**
     * Ties the ten Attr ids to positions in one array: the int[] lists the attribute values, and
     * each StaggeredGridView_* constant is the index at which the matching Attr value sits.
     * Reading attribute k therefore means taking StaggeredGridView[StaggeredGridView_k]. Unlike
     * the other groups these index constants are small plain numbers, 0 to 9, not prefixed ids.
     */
    public static final class Styleable {
        /**
         * Each index equals the low half of the matching Attr value because the array is in
         * ascending value order; for example Attr.column_count is 0x7f010002, so
         * StaggeredGridView_column_count is 2 and StaggeredGridView[2] is 0x7f010002.
         */
        public static final int StaggeredGridView_column_count=2;
        public static final int StaggeredGridView_column_count_landscape=4;
        public static final int StaggeredGridView_column_count_portrait=3;
        /**
         * Index 0 is drawSelectorOnTop, whose Attr value 0x7f010000 is the first array element;
         * index 9 is grid_paddingBottom, whose value 0x7f010009 is the last, so valid indices run
         * 0 to 9 for a ten-element array.
         */
        public static final int StaggeredGridView_drawSelectorOnTop=0;
        public static final int StaggeredGridView_grid_paddingBottom=9;
        public static final int StaggeredGridView_grid_paddingLeft=6;
        public static final int StaggeredGridView_grid_paddingRight=7;
        public static final int StaggeredGridView_grid_paddingTop=8;
        /**
         * Traced example: StaggeredGridView[StaggeredGridView_item_margin] is
         * StaggeredGridView[5], which is 0x7f010005, the same as Attr.item_margin.
         */
        public static final int StaggeredGridView_item_margin=5;
        public static final int StaggeredGridView_numColumns=1;
        /**
         * Holds the same ten values as Attr in ascending order; inserting or reordering an element
         * shifts the meaning of every index constant above that points past it, so the array and
         * the indices must be changed together. Unlike the int constants, this array is not a
         * compile-time constant: it is built when Styleable is first initialized, and callers read
         * it at run time rather than having it copied into their code.
         */
        public static final int[] StaggeredGridView={
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009
        };
    }
}
