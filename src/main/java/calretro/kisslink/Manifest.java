package calretro.kisslink;

public final class Manifest
{
    public static final class permission
    {
        /**
         * Permission name prefixed with the app package, calretro.kisslink.
         */
        public static final String JPUSH_MESSAGE="calretro.kisslink.permission.JPUSH_MESSAGE";
    }
}
