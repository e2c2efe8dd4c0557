package pai.hm.selmenex.cn.photocropper;

public final class R {
    public static final class drawable {
        public static final int ic_launcher = 0x7f020086;
    }

    public static final class string {
        public static final int app_name = 0x7f0d001a;
    }
}
