package androidx.gridlayout;

public final class R {
  private R() {}

  public static final class attr {
    public static int alignmentMode = 0x7f040037;

    public static int columnCount = 0x7f0401c5;

    public static int columnOrderPreserved = 0x7f0401c6;

    public static int layout_column = 0x7f0403f7;

    public static int layout_columnSpan = 0x7f0403f8;

    public static int layout_columnWeight = 0x7f0403f9;

    public static int layout_gravity = 0x7f040435;

    public static int layout_row = 0x7f04043f;

    public static int layout_rowSpan = 0x7f040440;

    public static int layout_rowWeight = 0x7f040441;

    public static int orientation = 0x7f040562;

    public static int rowCount = 0x7f0405e2;

    public static int rowOrderPreserved = 0x7f0405e3;

    public static int useDefaultMargins = 0x7f0407e4;

    private attr() {}
  }

  public static final class dimen {
    public static int default_gap = 0x7f070097;

    private dimen() {}
  }

  public static final class id {
    public static int alignBounds = 0x7f0a00d5;

    public static int alignMargins = 0x7f0a00d6;

    public static int horizontal = 0x7f0a0424;

    public static int vertical = 0x7f0a097d;

    private id() {}
  }

  public static final class styleable {
    public static int[] GridLayout = {
        0x7f040037, 0x7f0401c5, 0x7f0401c6, 0x7f040562,
        0x7f0405e2, 0x7f0405e3, 0x7f0407e4
    };

    public static int GridLayout_alignmentMode;

    public static int GridLayout_columnCount = 1;

    public static int GridLayout_columnOrderPreserved = 2;

    public static int GridLayout_orientation = 3;

    public static int GridLayout_rowCount = 4;

    public static int GridLayout_rowOrderPreserved = 5;

    public static int GridLayout_useDefaultMargins = 6;

    public static int[] GridLayout_Layout = {
        0x010100f4, 0x010100f5, 0x010100f6, 0x010100f7,
        0x010100f8, 0x010100f9, 0x010100fa, 0x7f0403f7,
        0x7f0403f8, 0x7f0403f9, 0x7f040435, 0x7f04043f,
        0x7f040440, 0x7f040441
    };

    public static int GridLayout_Layout_android_layout_height = 1;

    public static int GridLayout_Layout_android_layout_marginBottom = 6;

    public static int GridLayout_Layout_android_layout_marginLeft = 3;

    public static int GridLayout_Layout_android_layout_marginRight = 5;

    public static int GridLayout_Layout_android_layout_marginTop = 4;

    public static int GridLayout_Layout_android_layout_margin = 2;

    public static int GridLayout_Layout_android_layout_width;

    public static int GridLayout_Layout_layout_column = 7;

    public static int GridLayout_Layout_layout_columnSpan = 8;

    public static int GridLayout_Layout_layout_columnWeight = 9;

    public static int GridLayout_Layout_layout_gravity = 10;

    public static int GridLayout_Layout_layout_row = 11;

    public static int GridLayout_Layout_layout_rowSpan = 12;

    public static int GridLayout_Layout_layout_rowWeight = 13;

    private styleable() {}
  }
}
