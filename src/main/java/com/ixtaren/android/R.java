package com.ixtaren.android;

public final class R {
    public static final class drawable {
        public static final int foursquare_icon=0x7f0200d9;
		public static final int ic_launcher = 0x7f0200e1;
    }
    public static final class string {
        public static final int received_an_invalid_response=0x7f07001b;
		public static final int app_name = 0x7f070000;
    }
 
    public static final class style {
		public static final int AppBaseTheme = 0x7f090000;
		public static final int AppTheme = 0x7f090001;
    }
}
