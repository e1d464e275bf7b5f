package ru.lanlanex.pulse;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int ic_launcher_background = 2130968628;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_launcher_foreground = 2131099748;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131427328;
    public static int ic_launcher_round = 2131427329;
  }

  public static final class string {
    private string() {}

    public static int app_name = 2131492892;
  }

  public static final class style {
    private style() {}

    public static int Theme_PulsePlus = 2131558670;
  }

  public static final class xml {
    private xml() {}

    public static int file_paths = 2131689472;
    public static int network_security_config = 2131689473;
  }
}
