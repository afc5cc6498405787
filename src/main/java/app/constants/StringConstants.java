/*
 * Holds two mutable process-wide strings, both starting empty, that other code sets and reads.
 */
package app.constants;

public abstract class StringConstants {
    
    // 渠道号(UMENG_CHANNEL)
    public static String channel = "";
	
	// 设备标识(OAID)
    public static String oaid = "";

}
