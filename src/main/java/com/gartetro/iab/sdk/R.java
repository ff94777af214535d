package com.gartetro.iab.sdk;

public final class R {
  private R() {}

  public static final class id {
    public static final int gartetro_reload = 0x7f090160;

    public static final int gartetro_progress = 0x7f09015f;

    public static final int gartetro_overlay = 0x7f09015e;

    public static final int gartetro_webview = 0x7f090161;

    public static final int top_blank_view = 0x7f090363;

    public static final int bottom_blank_view = 0x7f090076;

    private id() {}
  }

  public static final class layout {
    public static final int gartetro_cmp_activity_consent = 0x7f0c0056;

    private layout() {}
  }

  public static final class drawable {
    public static final int gartetro_popup_background = 0x7f0801fa;

    public static final int gartetro_ic_refresh = 0x7f0801f9;

    private drawable() {}
  }

  public static final class string {
    public static final int gartetro_webview_error = 0x7f1000c1;

    private string() {}
  }

  public static final class style {
    public static final int GartetroConsentPopupStyle = 0x7f1100f3;

    private style() {}
  }

  public static final class raw {
    public static final int gartetro_javascript = 0x7f0f0001;

    private raw() {}
  }
}
