package android.support.transition;

public final class R {

    public static final class id {
        public static final int action_container = 2131296277;
        public static final int action_divider = 2131296279;
        public static final int action_image = 2131296281;
        public static final int action_text = 2131296288;
        public static final int actions = 2131296289;
        public static final int async = 2131296308;
        public static final int blocking = 2131296312;
        public static final int chronometer = 2131296322;
        public static final int forever = 2131296372;
        public static final int ghost_view = 2131296373;
        public static final int icon = 2131296381;
        public static final int icon_group = 2131296383;
        public static final int info = 2131296387;
        public static final int italic = 2131296389;
        public static final int line1 = 2131296404;
        public static final int line3 = 2131296405;
        public static final int normal = 2131296429;
        public static final int notification_background = 2131296430;
        public static final int notification_main_column = 2131296431;
        public static final int notification_main_column_container = 2131296432;
        public static final int parent_matrix = 2131296437;
        public static final int right_icon = 2131296448;
        public static final int right_side = 2131296449;
        public static final int save_image_matrix = 2131296450;
        public static final int save_non_transition_alpha = 2131296451;
        public static final int save_scale_type = 2131296452;
        public static final int tag_transition_group = 2131296515;
        public static final int text = 2131296518;
        public static final int text2 = 2131296519;
        public static final int time = 2131296531;
        public static final int title = 2131296533;
        public static final int transition_current_scene = 2131296541;
        public static final int transition_layout_save = 2131296542;
        public static final int transition_position = 2131296543;
        public static final int transition_scene_layoutid_cache = 2131296544;
        public static final int transition_transform = 2131296545;
    }
}
