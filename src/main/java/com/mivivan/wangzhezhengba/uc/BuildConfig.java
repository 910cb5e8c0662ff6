package com.mivivan.wangzhezhengba.uc;

/**
 * 版本信息类
 * 
 */
public final class BuildConfig {
	public final static boolean DEBUG = false;
}
