package com.game.dream;

public final class R {

    private R() {
    }

    /**
     * 布局资源ID。
     */
    public static final class layout {
        private layout() {}
        public static int activity_save_list = 2131427356;
        public static int activity_welcome = 2131427357;
        public static int item_save_slot = 2131427374;
    }

    /**
     * 可绘制资源ID。
     */
    public static final class drawable {
        private drawable() {}
        public static int button_background = 2131165313;
        public static int button_background_empty = 2131165314;
        public static int button_background_primary = 2131165315;
        public static int button_background_secondary = 2131165316;
        public static int dialog_background = 2131165322;
        public static int hit_type_background = 2131165323;
        public static int ic_launcher_foreground = 2131165328;
        public static int welcome_background = 2131165411;
    }

    /**
     * 颜色资源ID。
     */
    public static final class color {
        private color() {}
        public static int ic_launcher_background = 2131034205;
    }

    /**
     * 字符串资源ID。
     */
    public static final class string {
        private string() {}
        public static int app_name = 2131689500;
    }

    /**
     * 样式资源ID。
     */
    public static final class style {
        private style() {}
        public static int Theme_DreamGame = 2131755550;
        public static int Theme_DreamGame_Game = 2131755551;
    }

    /**
     * XML 资源ID。
     */
    public static final class xml {
        private xml() {}
        public static int file_paths = 2131886080;
    }

    /**
     * Mipmap (图标) 资源ID。
     */
    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;
    }

    /**
     * ID字段，用于标记布局中的视图元素。
     */
    public static final class id {
        private id() {}
        public static int backButton = 2131230801;
        public static int deleteButton = 2131230845;
        public static int detailText = 2131230852;
        public static int emptyView = 2131230874;
        public static int importSaveButton = 2131230916;
        public static int loadButton = 2131230936;
        public static int newSaveButton = 2131231004;
        public static int roleText = 2131231041;
        public static int saveListButton = 2131231044;
        public static int saveRecycler = 2131231045;
        public static int shareButton = 2131231083;
        public static int startButton = 2131231107;
        public static int titleText = 2131231150;
    }
}
