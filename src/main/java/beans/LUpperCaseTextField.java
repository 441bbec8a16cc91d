package beans;

/**
* A TextField which converts all entered text to upper case
*/
public class LUpperCaseTextField extends LTextField {
    public LUpperCaseTextField(String text, int columns) {
        super(text, columns);
    }
    public LUpperCaseTextField(String text) {
        this(text,0);
    }
    public LUpperCaseTextField(int columns) {
        this(null,columns);
    }
    public LUpperCaseTextField() {
        this(null,0);
    }

    /**
     * toUpperCase uses the default locale and may lengthen text, such as ß becoming SS, before the
     * length check.
     */
    protected String checkText(String str, int offs) {
        return str.toUpperCase();
    }
}
