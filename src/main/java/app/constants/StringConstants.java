package app.constants;

/**
 * Abstract holder for shared string constants, used only through its static fields.
 */
public abstract class StringConstants {
    
    // 空字符串
    public static String emptyString = "";
	
	// 空字符
    public static String emptyText = "";

}
