package com.example.ucal_lib;

public final class R {
	/**
	 * 样式
	 */
	public static final class style {
		public static final int AppBaseTheme =2130968576;
		public static final int AppTheme =2130968577;
	}
	/**
	 * 字符串值
	 */
	public static final class string {
		public static final int app_name = 2130903040;
	}
	
	/**
	 * 可绘制
	 */
	public static final class drawable {
		public static final int ic_launcher = 2130837505;
	}
}
