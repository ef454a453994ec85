package ch.datatrans.payment.android;

public final class R {
  public static final class drawable {
    public static final int icon=0x7f0200e5;
  }
  public static final class layout {
    public static final int main=0x7f03002e;
  }
  public static final class string {
    public static final int app_name=0x7f070000;
  public static final int nw_error_button_cancel=0x7f070001;
  public static final int nw_error_button_retry=0x7f070002;
  public static final int nw_error_message=0x7f070003;
  public static final int nw_error_title=0x7f070004;
  public static final int nw_indicator_message=0x7f070005;
  }
  
}
