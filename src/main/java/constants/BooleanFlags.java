package constants;

/**
 * Abstract holder for shared flag constants, used only through its static field.
 */
public abstract class BooleanFlags {
    
    public final static Boolean falseFlag = false;//为false

}
