/*
 * Holds one constant debug switch, fixed to false.
 */
package constants;

public abstract class BooleanFlags {
    
    public final static Boolean debug = false;// 调试开关

}
