package org.cocos2dx.javascript;

/**
 * The game's settings: the log tag, the game's name, the company key that MainActivity's
 * getCompanyName() and getEMail() switch on, and the copyright lines shown on the splash.
 */
public class SdkConfig
{
	/**
	 * MainActivityTest checks the splash and the privacy text against these values.
	 */
	public static final String TAG = "HmsGame";
	public static final String GameName = "示例游戏";
	public static final String CompanyName = "ky";
	// 著作权人 and 登记号 on the splash
	public static final String zzqr = "示例甲公司";
	public static final String rzdjh = "2026SR0000000";
}
