package com.mivivan.wangzhezhengba.uc;

/**
 * 资源获取类
 * 
 * */
public final class R {
 
	public static final class drawable {
		public static final int ic_launcher = 2130837505;
		public static final int app_icon = 2130837504;
		public static final int unity_static_splash = 2130837506;
	}
 
 	public static final class style {
		public static final int AppBaseTheme = 2130968576;
		public static final int UnityThemeSelector = 2130968578;
		public static final int AppTheme = 2130968577;
	}
 
	public static final class string {
		public static final int app_name = 2130903040;
	}
 
	public static final class attr {
	}
}
