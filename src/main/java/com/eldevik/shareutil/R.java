package com.eldevik.shareutil;

public final class R {
	    public static final class drawable {
	    	        public static final int wechat=0x7f0200cc;
	    	        public static final int wechat_moments=0x7f0200cd;
	    	        public static final int weibo=0x7f0200ce;
	    	    }
	    public static final class id {
	    	        public static final int ButtonCancel=0x7f0800c1;
	    	        public static final int ButtonLayout=0x7f0800c8;
	    	        public static final int hello=0x7f0800b3;
	    	        public static final int relativeLayout2=0x7f0800c4;
	    	        public static final int text_wechat=0x7f0800cc;
	    	        public static final int text_weibo=0x7f0800ca;
	    	        public static final int topline=0x7f0800cd;
	    	        public static final int wechat=0x7f0800cb;
	    	        public static final int wechat_moments=0x7f0800c9;
	    	    }
	    public static final class layout {
	    	        public static final int activity_weixin_share=0x7f03001d;
	    	        public static final int dialog_share=0x7f030027;
	    	        public static final int main=0x7f030036;
	    	    }
}
