package beans;

/**
 *  This interface defines the constants used by the various classes
 *  within the beans directory.
 */
public interface IbaseConstants
{
    // Levels in the business object hierarchy.        
    String    SOURCE   = "S";
    /**
     * Each level is one letter, compared as a string.
     */
    String    BOX      = "B";
    String    FOLDER   = "F";
    String    DOCUMENT = "D";
    String    CHILD    = "C";

    String EMPTY = "";
    
    /**
     * These name the kind of a dynamic field.
     */
    String DYNAMIC_FIELD_IS_NAME = "name";
    String DYNAMIC_FIELD_IS_TEXT = "text";
    String DYNAMIC_FIELD_IS_DATE = "date";
    String DYNAMIC_FIELD_IS_UNSIGNED = "unsigned";
    
    
    /**
     *  This is the number of milliseconds in one second.
     */
    static final int ONE_SECOND = 1000;
}
