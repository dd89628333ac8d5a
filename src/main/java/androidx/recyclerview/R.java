package androidx.recyclerview;

public final class R {
  private R() {}

  public static final class attr {
    public static int fastScrollEnabled = 0x7f0402f7;

    public static int fastScrollHorizontalThumbDrawable = 0x7f0402f8;

    public static int fastScrollHorizontalTrackDrawable = 0x7f0402f9;

    public static int fastScrollVerticalThumbDrawable = 0x7f0402fa;

    public static int fastScrollVerticalTrackDrawable = 0x7f0402fb;

    public static int layoutManager = 0x7f0403ef;

    public static int recyclerViewStyle = 0x7f0405d6;

    public static int reverseLayout = 0x7f0405dd;

    public static int spanCount = 0x7f0406a4;

    public static int stackFromEnd = 0x7f0406b4;

    private attr() {}
  }

  public static final class dimen {
    public static int fastscroll_default_thickness = 0x7f0700ec;

    public static int fastscroll_margin = 0x7f0700ed;

    public static int fastscroll_minimum_range = 0x7f0700ee;

    public static int item_touch_helper_max_drag_scroll_per_frame = 0x7f07011a;

    public static int item_touch_helper_swipe_escape_max_velocity = 0x7f07011b;

    public static int item_touch_helper_swipe_escape_velocity = 0x7f07011c;

    private dimen() {}
  }

  public static final class id {
    public static int item_touch_helper_previous_elevation = 0x7f0a048d;

    private id() {}
  }

  public static final class styleable {
    public static int[] RecyclerView = {
        0x010100c4, 0x010100eb, 0x010100f1, 0x7f0402f7,
        0x7f0402f8, 0x7f0402f9, 0x7f0402fa, 0x7f0402fb,
        0x7f0403ef, 0x7f0405dd, 0x7f0406a4, 0x7f0406b4
    };

    public static int RecyclerView_android_clipToPadding = 1;

    public static int RecyclerView_android_descendantFocusability = 2;

    public static int RecyclerView_android_orientation = 0;

    public static int RecyclerView_fastScrollEnabled = 3;

    public static int RecyclerView_fastScrollHorizontalThumbDrawable = 4;

    public static int RecyclerView_fastScrollHorizontalTrackDrawable = 5;

    public static int RecyclerView_fastScrollVerticalThumbDrawable = 6;

    public static int RecyclerView_fastScrollVerticalTrackDrawable = 7;

    public static int RecyclerView_layoutManager = 8;

    public static int RecyclerView_reverseLayout = 9;

    public static int RecyclerView_spanCount = 10;

    public static int RecyclerView_stackFromEnd = 11;

    private styleable() {}
  }
}
