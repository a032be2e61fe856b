package air.com.lorderio.DreamlandStory.resources;

public final class R
{

    public static final class drawable
    {

        public static final int back = 2131099732;
        public static final int hearts = 2131099782;
        public static final int ic_stat_notification_blockade_big = 2131099783;
        public static final int ic_stat_notification_heart2 = 2131099784;
        public static final int icon = 2131099785;
    }

    public static final class id
    {

        public static final int back = 2131165212;
        public static final int icon = 2131165252;
        public static final int layout = 2131165261;
        public static final int layout_big = 2131165262;
        public static final int text = 2131165320;
        public static final int title = 2131165325;
    }

    public static final class layout
    {

        public static final int notification_custom = 2131296296;
    }

    public static final class xml
    {

        public static final int network_security_config = 2131558400;
    }
}
