package euicc;

/**
 * Utilities related to delimited names.
 */
public abstract class DelimitedNameUtil {

    /**
     * Determines if a class name is a nested class name.
     *
     * @param clsName Fully qualified java class name.
     * @return A boolean value representing if clsName is a nested class.
     */
    public static boolean isNestedClassName(String clsName) {
        // "Outer$Inner" splits into two parts. "Outer$" yields one part because trailing empty
        // strings are dropped.
        return clsName != null && !clsName.isEmpty() &&
                clsName.split("\\$").length >= 2;
    }
}
