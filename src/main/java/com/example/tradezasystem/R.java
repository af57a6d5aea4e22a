package com.example.tradezasystem;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int background = 0x7f05001d;
        public static int black = 0x7f050022;
        public static int chip_bg_color = 0x7f050031;
        public static int chip_text_color = 0x7f050032;
        public static int divider = 0x7f05005d;
        public static int error = 0x7f05005e;
        public static int error_bg = 0x7f05005f;
        public static int input_bg = 0x7f050066;
        public static int nav_item_color = 0x7f0503af;
        public static int on_primary = 0x7f0503b2;
        public static int on_primary_container = 0x7f0503b3;
        public static int on_secondary = 0x7f0503b4;
        public static int on_surface = 0x7f0503b5;
        public static int outline = 0x7f0503b6;
        public static int primary = 0x7f0503b7;
        public static int primary_container = 0x7f0503b8;
        public static int primary_dark = 0x7f0503b9;
        public static int secondary = 0x7f0503c4;
        public static int secondary_container = 0x7f0503c5;
        public static int success = 0x7f0503ca;
        public static int success_bg = 0x7f0503cb;
        public static int surface = 0x7f0503cc;
        public static int text_secondary = 0x7f0503d3;
        public static int warning = 0x7f0503d6;
        public static int warning_bg = 0x7f0503d7;
        public static int white = 0x7f0503d8;
    }

    public static final class drawable {
        private drawable() {}

        public static int badge_active_bg = 0x7f07007a;
        public static int badge_low_stock_bg = 0x7f07007b;
        public static int bg_receipt_card = 0x7f07007c;
        public static int bg_search_modern = 0x7f07007d;
        public static int bg_sync_chip = 0x7f07007e;
        public static int custom_progress_bar = 0x7f070089;
        public static int divider_dashed = 0x7f07008f;
        public static int ic_add = 0x7f070090;
        public static int ic_arrow_back = 0x7f070091;
        public static int ic_calculator = 0x7f070093;
        public static int ic_card = 0x7f07009a;
        public static int ic_cash = 0x7f07009b;
        public static int ic_credit = 0x7f07009e;
        public static int ic_delete = 0x7f07009f;
        public static int ic_edit = 0x7f0700a0;
        public static int ic_expense = 0x7f0700a3;
        public static int ic_launcher_background = 0x7f0700a5;
        public static int ic_launcher_foreground = 0x7f0700a6;
        public static int ic_logo_tradeza = 0x7f0700a7;
        public static int ic_logout = 0x7f0700a8;
        public static int ic_mobile_money = 0x7f0700ac;
        public static int ic_more = 0x7f0700ad;
        public static int ic_nav_dashboard = 0x7f0700b3;
        public static int ic_nav_inventory = 0x7f0700b4;
        public static int ic_nav_pos = 0x7f0700b5;
        public static int ic_nav_reports = 0x7f0700b6;
        public static int ic_people = 0x7f0700b7;
        public static int ic_person = 0x7f0700b8;
        public static int ic_person_add = 0x7f0700b9;
        public static int ic_refund = 0x7f0700ba;
        public static int ic_remove = 0x7f0700bb;
        public static int ic_search = 0x7f0700bc;
        public static int ic_share = 0x7f0700be;
        public static int ic_warning = 0x7f0700bf;
        public static int search_background = 0x7f070145;
        public static int top_border_divider = 0x7f070149;
    }

    public static final class id {
        private id() {}

        public static int action_share_receipt = 0x7f080044;
        public static int app_bar_layout = 0x7f080053;
        public static int bottom_navigation = 0x7f080067;
        public static int bottom_navigation_container = 0x7f080068;
        public static int btn_add_customer = 0x7f08006d;
        public static int btn_add_expense_inline = 0x7f08006e;
        public static int btn_add_product_top = 0x7f08006f;
        public static int btn_add_stock = 0x7f080070;
        public static int btn_cart_minus = 0x7f080071;
        public static int btn_cart_new_customer = 0x7f080072;
        public static int btn_cart_plus = 0x7f080073;
        public static int btn_cart_remove = 0x7f080074;
        public static int btn_charge_final = 0x7f080075;
        public static int btn_close_calculator = 0x7f080076;
        public static int btn_cloud_sync = 0x7f080077;
        public static int btn_customer_record_payment = 0x7f080078;
        public static int btn_delete_product = 0x7f080079;
        public static int btn_frac_half = 0x7f08007a;
        public static int btn_frac_one = 0x7f08007b;
        public static int btn_frac_quarter = 0x7f08007c;
        public static int btn_frac_three_quarter = 0x7f08007d;
        public static int btn_fractional_add_cart = 0x7f08007e;
        public static int btn_login = 0x7f08007f;
        public static int btn_logout = 0x7f080080;
        public static int btn_more_calculator = 0x7f080081;
        public static int btn_more_factory_reset = 0x7f080082;
        public static int btn_more_logout = 0x7f080083;
        public static int btn_more_switch_role = 0x7f080084;
        public static int btn_more_sync = 0x7f080085;
        public static int btn_pos_sync = 0x7f080086;
        public static int btn_product_options = 0x7f080087;
        public static int btn_record_expense = 0x7f080088;
        public static int btn_refund_sale = 0x7f080089;
        public static int btn_register = 0x7f08008a;
        public static int btn_remove_stock = 0x7f08008b;
        public static int btn_reports_sync = 0x7f08008c;
        public static int btn_resend_email = 0x7f08008d;
        public static int btn_save_expense = 0x7f08008e;
        public static int btn_save_payment = 0x7f08008f;
        public static int btn_save_product = 0x7f080090;
        public static int btn_save_profile = 0x7f080091;
        public static int btn_share_sms = 0x7f080092;
        public static int btn_share_whatsapp = 0x7f080093;
        public static int btn_upload_photo = 0x7f080094;
        public static int btn_view_cart_checkout = 0x7f080095;
        public static int calc_edit_cost = 0x7f080098;
        public static int calc_edit_margin = 0x7f080099;
        public static int calc_text_profit_amount = 0x7f08009a;
        public static int calc_text_selling_price = 0x7f08009b;
        public static int card_cart_customer_select = 0x7f08009e;
        public static int card_cart_new_balance = 0x7f08009f;
        public static int card_cart_summary = 0x7f0800a0;
        public static int card_profile = 0x7f0800a1;
        public static int card_rbac = 0x7f0800a2;
        public static int card_todays_sales = 0x7f0800a3;
        public static int card_total_debt = 0x7f0800a4;
        public static int chip_all = 0x7f0800b0;
        public static int chip_filter_all = 0x7f0800b1;
        public static int chip_filter_low_stock = 0x7f0800b2;
        public static int chip_filter_out_of_stock = 0x7f0800b3;
        public static int chip_group_inventory_filter = 0x7f0800b4;
        public static int chip_group_payment = 0x7f0800b5;
        public static int chip_group_reports_period = 0x7f0800b6;
        public static int chip_group_reports_segment = 0x7f0800b7;
        public static int chip_month = 0x7f0800b8;
        public static int chip_pay_card = 0x7f0800b9;
        public static int chip_pay_cash = 0x7f0800ba;
        public static int chip_pay_credit = 0x7f0800bb;
        public static int chip_pay_momo = 0x7f0800bc;
        public static int chip_seg_expenses = 0x7f0800bd;
        public static int chip_seg_overview = 0x7f0800be;
        public static int chip_seg_sales = 0x7f0800bf;
        public static int chip_today = 0x7f0800c0;
        public static int chip_week = 0x7f0800c1;
        public static int container_expenses = 0x7f0800ce;
        public static int container_overview = 0x7f0800cf;
        public static int container_profile_hub = 0x7f0800d0;
        public static int container_sales_ledger = 0x7f0800d1;
        public static int edit_adjust_quantity = 0x7f080101;
        public static int edit_cost_price = 0x7f080102;
        public static int edit_customer_name = 0x7f080103;
        public static int edit_customer_phone = 0x7f080104;
        public static int edit_expense_amount = 0x7f080105;
        public static int edit_expense_desc = 0x7f080106;
        public static int edit_fractional_cash = 0x7f080107;
        public static int edit_fractional_qty = 0x7f080108;
        public static int edit_login_email = 0x7f080109;
        public static int edit_login_password = 0x7f08010a;
        public static int edit_owner_name = 0x7f08010b;
        public static int edit_payment_amount = 0x7f08010c;
        public static int edit_product_category = 0x7f08010d;
        public static int edit_product_name = 0x7f08010e;
        public static int edit_product_unit = 0x7f08010f;
        public static int edit_profile_owner_name = 0x7f080110;
        public static int edit_profile_shop_name = 0x7f080111;
        public static int edit_register_confirm_password = 0x7f080113;
        public static int edit_register_email = 0x7f080114;
        public static int edit_register_password = 0x7f080115;
        public static int edit_selling_price = 0x7f080116;
        public static int edit_shop_name = 0x7f080117;
        public static int edit_stock_quantity = 0x7f080118;
        public static int fab_add_customer = 0x7f080125;
        public static int fragment_container = 0x7f080134;
        public static int image_edit_profile = 0x7f080151;
        public static int image_more_avatar = 0x7f080152;
        public static int image_profile_avatar = 0x7f080153;
        public static int main = 0x7f08016a;
        public static int nav_customers = 0x7f0801aa;
        public static int nav_inventory = 0x7f0801ab;
        public static int nav_more = 0x7f0801ac;
        public static int nav_pos = 0x7f0801ad;
        public static int nav_reports = 0x7f0801ae;
        public static int pos_header_bar = 0x7f0801e9;
        public static int progress_stock = 0x7f0801ef;
        public static int recycler_view_cart = 0x7f0801f4;
        public static int recycler_view_customers = 0x7f0801f5;
        public static int recycler_view_dash_sales = 0x7f0801f6;
        public static int recycler_view_dash_top_sellers = 0x7f0801f7;
        public static int recycler_view_expenses = 0x7f0801f8;
        public static int recycler_view_inventory = 0x7f0801f9;
        public static int recycler_view_pos_products = 0x7f0801fa;
        public static int recycler_view_report_top_sellers = 0x7f0801fb;
        public static int recycler_view_sale_items = 0x7f0801fc;
        public static int recycler_view_sales_history = 0x7f0801fd;
        public static int scroll_filters = 0x7f080210;
        public static int search_container = 0x7f080216;
        public static int search_view_customers = 0x7f08021c;
        public static int search_view_inventory = 0x7f08021d;
        public static int search_view_pos = 0x7f08021e;
        public static int switch_allow_fractional = 0x7f08024b;
        public static int tab_fractional_mode = 0x7f08024d;
        public static int text_add_product_title = 0x7f080264;
        public static int text_adjust_stock_title = 0x7f080265;
        public static int text_calculated_qty = 0x7f080266;
        public static int text_cart_customer_debt = 0x7f080267;
        public static int text_cart_customer_label = 0x7f080268;
        public static int text_cart_item_count = 0x7f080269;
        public static int text_cart_item_total = 0x7f08026a;
        public static int text_cart_new_balance = 0x7f08026b;
        public static int text_cart_product_name = 0x7f08026c;
        public static int text_cart_product_price = 0x7f08026d;
        public static int text_cart_quantity = 0x7f08026e;
        public static int text_cart_selected_customer = 0x7f08026f;
        public static int text_cart_selected_phone = 0x7f080270;
        public static int text_cart_summary_total = 0x7f080271;
        public static int text_cart_total_amount = 0x7f080272;
        public static int text_cost_price = 0x7f080273;
        public static int text_current_stock = 0x7f080274;
        public static int text_customer_debt = 0x7f080275;
        public static int text_customer_name = 0x7f080276;
        public static int text_customer_phone = 0x7f080277;
        public static int text_dash_cogs = 0x7f080278;
        public static int text_dash_expenses = 0x7f080279;
        public static int text_dash_net_profit = 0x7f08027a;
        public static int text_dash_profit = 0x7f08027b;
        public static int text_dash_revenue = 0x7f08027c;
        public static int text_dash_sales_empty = 0x7f08027d;
        public static int text_dash_top_sellers_empty = 0x7f08027e;
        public static int text_dashboard_greeting = 0x7f08027f;
        public static int text_dashboard_shop_name = 0x7f080280;
        public static int text_detail_item_line_total = 0x7f080281;
        public static int text_detail_item_name = 0x7f080282;
        public static int text_detail_payment_method = 0x7f080283;
        public static int text_detail_revenue = 0x7f080284;
        public static int text_detail_sale_date = 0x7f080285;
        public static int text_detail_sale_id = 0x7f080286;
        public static int text_empty_customers = 0x7f080287;
        public static int text_empty_state = 0x7f080288;
        public static int text_empty_state_customers = 0x7f080289;
        public static int text_expense_amount = 0x7f08028a;
        public static int text_expense_date = 0x7f08028b;
        public static int text_expense_desc = 0x7f08028c;
        public static int text_expenses_empty_state = 0x7f08028d;
        public static int text_forgot_password = 0x7f08028e;
        public static int text_fractional_price = 0x7f08028f;
        public static int text_fractional_title = 0x7f080290;
        public static int text_go_to_register = 0x7f080291;
        public static int text_header_products = 0x7f080292;
        public static int text_header_reports = 0x7f080293;
        public static int text_low_stock_count = 0x7f080297;
        public static int text_low_stock_name = 0x7f080298;
        public static int text_more_header = 0x7f080299;
        public static int text_more_owner_name = 0x7f08029a;
        public static int text_more_shop_name = 0x7f08029b;
        public static int text_payment_customer_debt = 0x7f08029c;
        public static int text_payment_customer_name = 0x7f08029d;
        public static int text_pos_avatar = 0x7f08029e;
        public static int text_pos_empty_state = 0x7f08029f;
        public static int text_pos_product_name = 0x7f0802a0;
        public static int text_pos_product_price = 0x7f0802a1;
        public static int text_pos_product_stock = 0x7f0802a2;
        public static int text_pos_shop_name = 0x7f0802a3;
        public static int text_pos_todays_revenue = 0x7f0802a4;
        public static int text_product_category = 0x7f0802a5;
        public static int text_product_name = 0x7f0802a6;
        public static int text_receipt_avatar = 0x7f0802a7;
        public static int text_receipt_shop_name = 0x7f0802a8;
        public static int text_report_cogs = 0x7f0802a9;
        public static int text_report_expenses = 0x7f0802aa;
        public static int text_report_net_profit = 0x7f0802ab;
        public static int text_report_profit = 0x7f0802ac;
        public static int text_report_revenue = 0x7f0802ad;
        public static int text_reports_avatar = 0x7f0802ae;
        public static int text_reports_empty_state = 0x7f0802af;
        public static int text_reports_shop_name = 0x7f0802b0;
        public static int text_reports_sync_status = 0x7f0802b1;
        public static int text_sale_date = 0x7f0802b2;
        public static int text_sale_gross_profit = 0x7f0802b3;
        public static int text_sale_id_ref = 0x7f0802b4;
        public static int text_sale_total_amount = 0x7f0802b5;
        public static int text_selling_price = 0x7f0802b6;
        public static int text_status_badge = 0x7f0802b7;
        public static int text_stock_quantity = 0x7f0802b8;
        public static int text_to_login = 0x7f0802b9;
        public static int text_top_seller_name = 0x7f0802ba;
        public static int text_top_seller_qty = 0x7f0802bb;
        public static int text_total_debt = 0x7f0802bc;
        public static int top_toolbar = 0x7f0802cb;
        public static int view_flipper_fractional = 0x7f0802df;
    }

    public static final class layout {
        private layout() {}

        public static int activity_business_profile = 0x7f0b001c;
        public static int activity_login = 0x7f0b001d;
        public static int activity_main = 0x7f0b001e;
        public static int activity_register = 0x7f0b001f;
        public static int activity_sale_details = 0x7f0b0020;
        public static int bottom_sheet_add_expense = 0x7f0b0021;
        public static int bottom_sheet_add_product = 0x7f0b0022;
        public static int bottom_sheet_adjust_stock = 0x7f0b0023;
        public static int bottom_sheet_calculator = 0x7f0b0024;
        public static int bottom_sheet_cart = 0x7f0b0025;
        public static int bottom_sheet_customers = 0x7f0b0026;
        public static int bottom_sheet_fractional_input = 0x7f0b0027;
        public static int bottom_sheet_profile = 0x7f0b0028;
        public static int bottom_sheet_record_payment = 0x7f0b0029;
        public static int dialog_add_customer = 0x7f0b003a;
        public static int dialog_sale_details = 0x7f0b003b;
        public static int fragment_customers = 0x7f0b003c;
        public static int fragment_dashboard = 0x7f0b003d;
        public static int fragment_inventory = 0x7f0b003e;
        public static int fragment_more = 0x7f0b003f;
        public static int fragment_pos = 0x7f0b0040;
        public static int fragment_reports = 0x7f0b0041;
        public static int item_cart = 0x7f0b0044;
        public static int item_customer = 0x7f0b0045;
        public static int item_expense = 0x7f0b0046;
        public static int item_low_stock = 0x7f0b0047;
        public static int item_pos_product = 0x7f0b0048;
        public static int item_product = 0x7f0b0049;
        public static int item_product_pos = 0x7f0b004a;
        public static int item_sale = 0x7f0b004b;
        public static int item_sale_detail = 0x7f0b004c;
        public static int item_sale_detail_row = 0x7f0b004d;
        public static int item_top_seller = 0x7f0b004e;
    }

    public static final class menu {
        private menu() {}

        public static int bottom_nav_menu = 0x7f0d0000;
        public static int main_top_menu = 0x7f0d0001;
        public static int sale_detail_menu = 0x7f0d0002;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f0e0000;
        public static int ic_launcher_round = 0x7f0e0001;
    }

    public static final class string {
        private string() {}

        public static int add_expense = 0x7f10001b;
        public static int app_name = 0x7f10001d;
        public static int cogs_label = 0x7f100035;
        public static int default_currency_zero = 0x7f100036;
        public static int default_negative_zero = 0x7f100037;
        public static int default_zero = 0x7f100038;
        public static int don_t_have_an_account = 0x7f100039;
        public static int email_address = 0x7f10003a;
        public static int empty_expenses = 0x7f10003b;
        public static int empty_sales = 0x7f10003c;
        public static int expenses_label = 0x7f10003f;
        public static int filter_all = 0x7f100043;
        public static int filter_month = 0x7f100044;
        public static int filter_today = 0x7f100045;
        public static int filter_week = 0x7f100046;
        public static int forgot_password = 0x7f100047;
        public static int gross_profit_label = 0x7f100048;
        public static int log_in = 0x7f10004c;
        public static int net_profit_label = 0x7f1000c5;
        public static int password = 0x7f1000c6;
        public static int reports_overview_title = 0x7f1000cc;
        public static int revenue_label = 0x7f1000cd;
        public static int segment_expenses = 0x7f1000d2;
        public static int segment_overview = 0x7f1000d3;
        public static int segment_sales = 0x7f1000d4;
        public static int sign_up = 0x7f1000d7;
        public static int top_sellers_label = 0x7f1000d9;
        public static int welcome_back = 0x7f1000da;
    }

    public static final class style {
        private style() {}

        public static int App_BottomNav_Indicator = 0x7f11000b;
        public static int Base_Theme_TradezaSystem = 0x7f110083;
        public static int Theme_App_Starting = 0x7f11029a;
        public static int Theme_TradezaSystem = 0x7f11035d;
        public static int Widget_App_BottomNavigationView = 0x7f1103ff;
        public static int Widget_App_Button = 0x7f110400;
        public static int Widget_App_Chip_Filter = 0x7f110401;
        public static int Widget_App_TextInputLayout = 0x7f110402;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 0x7f130000;
        public static int data_extraction_rules = 0x7f130001;
        public static int file_paths = 0x7f130002;
    }
}
