package com.obvono.android.utility.guide_view.utils;

/**
 * The Constants class defines a set of default values used throughout the GuideView library.
 * These constants can be used to maintain consistency across different components of the library.
 */
public class Constants {

   // The default color of the mask drawn over the underlying app.
   public static int DEFAULT_MASK_COLOR = 0x70000000;

   // The default delay before the GuideView appears after it is triggered.
   public static long DEFAULT_DELAY_MILLIS = 0;

   // The default duration of the fade-in and fade-out animations used by the GuideView.
   public static long DEFAULT_FADE_DURATION = 700;

   // The default padding around the target element highlighted by the GuideView.
   public static int DEFAULT_TARGET_PADDING = 10;

   // The default color used for the text displayed in the GuideView.
   public static int DEFAULT_COLOR_TEXTVIEW_INFO = 0xFF000000;

   /**
    * Like every default in this class, this field is public and not final. Assigning it at runtime
    * changes the value for every later reader in the process, not just one guide view.
    */
   public static int DEFAULT_DOT_SIZE = 55;
}
