package hu.priviren.base;

/**
* Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
        public static final int blinkColor=0x7f01002a;
        /**
         * Background of the dragged item
         */
        public static final int dragndrop_background=0x7f0100fb;
        /**
         * The height of the expanded ListView item
         */
        public static final int expanded_height=0x7f0100f9;
        /**
         * Element id of the drag handle to be shown in the ListView item
         */
        public static final int grabber=0x7f0100fa;
        /**
         * The height of the collapsed ListView item
         */
        public static final int normal_height=0x7f0100f8;
        public static final int remove_mode=0x7f0100fc;
        public static final int state=0x7f0100dd;
        public static final int state_one=0x7f010117;
        public static final int state_three=0x7f010119;
        public static final int state_two=0x7f010118;
    }
    public static final class id {
        public static final int fling=0x7f0e002f;
        public static final int middle=0x7f0e001a;
        public static final int none=0x7f0e000e;
        public static final int off=0x7f0e0029;
        public static final int on=0x7f0e002a;
        public static final int slide=0x7f0e0030;
        public static final int slideLeft=0x7f0e0031;
        public static final int slideRight=0x7f0e0032;
    }
    public static final class string {
        /**
         * Project application name
         */
        public static final int app_name=0x7f08018c;
    }
    public static final class styleable {
        /**
         * Attributes for the BlinkedTextView
         */
        public static final int[] BlinkedTextView = { 0x7f01002a };
        /**
         * Index number for attribute blinkColor to be retrieved from the style set.
         * 
         * @see #BlinkedTextView
         */
        public static final int BlinkedTextView_blinkColor = 0;
        /**
         * Attributes for the ThreeStateCheckBox
         */
        public static final int[] ThreeStateCheckbox = { 0x7f0100dd };
        /**
         * Index number for attribute state to be retrieved from the style set.
         * 
         * @see #ThreeStateCheckbox
         */
        public static final int ThreeStateCheckbox_state = 0;
        /**
         * Attributes for the TouchListView
         */
        public static final int[] TouchListView = { 0x7f0100f8, 0x7f0100f9, 0x7f0100fa, 0x7f0100fb, 0x7f0100fc };
        /**
         * Index number for attribute dragndrop_background to be retrieved from the style set.
         * 
         * @see #TouchListView
         */
        public static final int TouchListView_dragndrop_background = 3;
        /**
         * Index number for attribute expanded_height to be retrieved from the style set.
         * 
         * @see #TouchListView
         */
        public static final int TouchListView_expanded_height = 1;
        /**
         * Index number for attribute grabber to be retrieved from the style set.
         * 
         * @see #TouchListView
         */
        public static final int TouchListView_grabber = 2;
        /**
         * Index number for attribute normal_height to be retrieved from the style set.
         * 
         * @see #TouchListView
         */
        public static final int TouchListView_normal_height = 0;
        /**
         * Index number for attribute remove_mode to be retrieved from the style set.
         * 
         * @see #TouchListView
         */
        public static final int TouchListView_remove_mode = 4;
        /**
         * Attributes for the three state checkbox
         */
        public static final int[] three = { 0x7f010117, 0x7f010118, 0x7f010119 };
        /**
         * Index number for attribute state_one to be retrieved from the style set.
         * 
         * @see #three
         */
        public static final int three_state_one = 0;
        /**
         * Index number for attribute state_three to be retrieved from the style set.
         * 
         * @see #three
         */
        public static final int three_state_three = 2;
        /**
         * Index number for attribute state_two to be retrieved from the style set.
         * 
         * @see #three
         */
        public static final int three_state_two = 1;
    }
}
