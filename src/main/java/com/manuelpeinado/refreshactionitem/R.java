package com.manuelpeinado.refreshactionitem;

public final class R {
    public static final class attr {
        public static int badgeBackgroundColor = 2130772090;
        public static int badgePosition = 2130772092;
        public static int badgeTextStyle = 2130772091;
        public static int progressIndicatorBackgroundColor = 2130772087;
        public static int progressIndicatorForegroundColor = 2130772088;
        public static int progressIndicatorType = 2130772089;
        public static int refreshActionItemBackground = 2130772085;
        public static int refreshActionItemIcon = 2130772086;
        public static int refreshActionItemStyle = 2130772084;
    }
    public static final class dimen {
        public static int abs__action_bar_default_height = 2131361852;
        public static int abs__action_bar_icon_vertical_padding = 2131361853;
    }
    public static final class drawable {
        public static int ic_action_refresh_dark = 2130837981;
        public static int ic_action_refresh_green = 2130837982;
        public static int ic_action_refresh_light = 2130837983;
    }
    public static final class id {
        public static int bottomLeft = 2131165217;
        public static int bottomRight = 2131165218;
        public static int center = 2131165219;
        public static int determinate_progress_indicator = 2131165526;
        public static int indeterminate = 2131165214;
        public static int indeterminate_progress_indicator = 2131165525;
        public static int pie = 2131165213;
        public static int refresh_button = 2131165524;
        public static int topLeft = 2131165215;
        public static int topRight = 2131165216;
        public static int wheel = 2131165212;
    }
    public static final class layout {
        public static int rai__action_item = 2130903180;
    }
    public static final class style {
        public static int Widget = 2131427329;
        public static int Widget_RefreshActionItem = 2131427362;
        public static int Widget_RefreshActionItem_Dark = 2131427365;
        public static int Widget_RefreshActionItem_Light = 2131427364;
        public static int Widget_RefreshActionItem_TextAppearance = 2131427363;
    }
    public static final class styleable {
        public static final int[] RefreshActionItem = new int[] { R.attr.refreshActionItemBackground, R.attr.refreshActionItemIcon, R.attr.progressIndicatorBackgroundColor, R.attr.progressIndicatorForegroundColor, R.attr.progressIndicatorType, R.attr.badgeBackgroundColor, R.attr.badgeTextStyle, R.attr.badgePosition };
        public static int RefreshActionItem_badgeBackgroundColor = 5;
        public static int RefreshActionItem_badgePosition = 7;
        public static int RefreshActionItem_badgeTextStyle = 6;
        public static int RefreshActionItem_progressIndicatorBackgroundColor = 2;
        public static int RefreshActionItem_progressIndicatorForegroundColor = 3;
        public static int RefreshActionItem_progressIndicatorType = 4;
        public static int RefreshActionItem_refreshActionItemBackground = 0;
        public static int RefreshActionItem_refreshActionItemIcon = 1;
    }
}
