package com.dd.processbutton;

public final class R {
    public static final class attr {
        public static int colorComplete = 2130771971;
        public static int colorNormal = 2130771973;
        public static int colorPressed = 2130771972;
        public static int colorProgress = 2130771970;
        public static int completeText = 2130771969;
        public static int progressText = 2130771968;
    }
    public static final class color {
        public static int blue_normal = 2131099649;
        public static int blue_pressed = 2131099648;
        public static int green_complete = 2131099650;
        public static int purple_progress = 2131099651;
    }
    public static final class drawable {
        public static int rect_complete = 2130838190;
        public static int rect_normal = 2130838193;
        public static int rect_pressed = 2130838194;
        public static int rect_progress = 2130838195;
    }
    public static final class styleable {
        public static final int[] FlatButton = new int[] { R.attr.colorPressed, R.attr.colorNormal };
        public static int FlatButton_colorNormal = 1;
        public static int FlatButton_colorPressed = 0;
        public static final int[] ProcessButton = new int[] { R.attr.progressText, R.attr.completeText, R.attr.colorProgress, R.attr.colorComplete };
        public static int ProcessButton_colorComplete = 3;
        public static int ProcessButton_colorProgress = 2;
        public static int ProcessButton_completeText = 1;
        public static int ProcessButton_progressText = 0;
    }
}
