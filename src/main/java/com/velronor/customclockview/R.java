package com.velronor.customclockview;

public final class R {

	public static final class attr {
		public static final int cvTextColor=0x7f010111; 
	    public static final int cvAmPmColor=0x7f010112; 
	    public static final int cvTextSize=0x7f010113; 
	    public static final int cvTextAmPmSize=0x7f010114; 
	}

	public static final class color {
		public static final int cv_black=0x7f0f0046; 
	    public static final int cv_white=0x7f0f0047; 
	}

	public static final class id {
		public static final int hours_tens=0x7f1100f7;
        public static final int hours_ones=0x7f1100f8;
        public static final int hours_separator=0x7f1100f9;
        public static final int minutes_tens=0x7f1100fa;
        public static final int minutes_ones=0x7f1100fb;
        public static final int am_pm_label=0x7f1100fc;
        public static final int timer_time_text=0x7f1100f6;
	}

	public static final class layout {
		public static final int custom_clock=0x7f040023;
	}

	public static final class string {
		public static final int number_picker_separator=0x7f0a00b7; 
	    public static final int time_picker_am_pm_label=0x7f0a00c0; 
	    public static final int time_picker_time_separator=0x7f0a00c1; 
	}

	public static final class style {
		public static final int cvClockViewDefaultTheme=0x7f0c01b9; 
	}
	
	public static final class styleable {
		public static final int CustomClockAttributes_cvTextColor=0;
        public static final int CustomClockAttributes_cvAmPmColor=1;
        public static final int CustomClockAttributes_cvTextSize=2;
        public static final int CustomClockAttributes_cvTextAmPmSize=3;
        public static final int[] CustomClockAttributes = { 0x7f010111, 0x7f010112,
                0x7f010113, 0x7f010114 };
	}
	
}
