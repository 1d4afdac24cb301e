package com.example;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int black = 0x7f060022;

    public static int purple_200 = 0x7f060058;

    public static int purple_500 = 0x7f060059;

    public static int purple_700 = 0x7f06005a;

    public static int teal_200 = 0x7f060067;

    public static int teal_700 = 0x7f060068;

    public static int white = 0x7f06006d;
  }

  public static final class drawable {
    private drawable() {}

    public static int famfinder_launcher_fg = 0x7f080074;

    public static int famfinder_logo = 0x7f080075;

    public static int ic_launcher_background = 0x7f080080;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0d0000;

    public static int ic_launcher_round = 0x7f0d0001;
  }

  public static final class raw {
    private raw() {}

    public static int famfinder_share = 0x7f0e0000;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f0f0020;

    public static int ghost_mode = 0x7f0f0067;

    public static int live_sharing = 0x7f0f006b;

    public static int parental_controls = 0x7f0f00ae;

    public static int sos_button = 0x7f0f00bb;

    public static int tab_chat = 0x7f0f00c3;

    public static int tab_family = 0x7f0f00c4;

    public static int tab_map = 0x7f0f00c5;

    public static int tab_safety = 0x7f0f00c6;
  }

  public static final class style {
    private style() {}

    public static int Theme_MyApplication = 0x7f100110;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 0x7f120000;

    public static int data_extraction_rules = 0x7f120001;

    public static int share_paths = 0x7f120002;
  }
}
