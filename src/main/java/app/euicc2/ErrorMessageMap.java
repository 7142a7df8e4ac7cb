/*
 * Holds two lookup tables, filled once when the class is initialized, that map an integer error
 * code to a string resource id: one for the message and one for the detail text. Callers look up
 * each table separately with the same code. The key sets differ, so a code may have a message but
 * no detail, or the reverse, and HashMap.get then returns null for the missing side.
 */
package app.euicc2;

import java.util.HashMap;

public abstract class ErrorMessageMap {
    // Error code to string resource id of the message
    public static HashMap messageResIds = new HashMap();

    // Error code to string resource id of the detail text
    public static HashMap detailResIds = new HashMap();

    static {
        // Keys are autoboxed Integer values, so a lookup with a Long or other boxed type finds
        // nothing.
        messageResIds.put(11, 2131755325);
        messageResIds.put(12, 2131755329);
        messageResIds.put(13, 2131755327);
        messageResIds.put(14, 2131755335);
        messageResIds.put(20, 2131755334);
        messageResIds.put(30, 2131755333);
        messageResIds.put(31, 2131755337);

        messageResIds.put(1000, 2131755364);
        messageResIds.put(1010, 2131755361);
        messageResIds.put(1011, 2131755367);
        messageResIds.put(1012, 2131755366);
        messageResIds.put(1013, 2131755368);
        messageResIds.put(5001, 2131755353);
        messageResIds.put(5002, 2131755355);
        messageResIds.put(5003, 2131755352);
        messageResIds.put(5004, 2131755341);
        messageResIds.put(5005, 2131755342);
        messageResIds.put(5007, 2131755354);
        messageResIds.put(5008, 2131755371);


        // Codes 31, 1000, 1010 and 5008 have a message above but no entry here, while 1001 and -1
        // below have only a detail entry.
        detailResIds.put(11, 2131755322);
        detailResIds.put(12, 2131755356);
        detailResIds.put(13, 2131755372);
        detailResIds.put(14, 2131755356);
        detailResIds.put(20, 2131755356);
        detailResIds.put(30, 2131755356);

        detailResIds.put(1001, 2131755372);
        detailResIds.put(1011, 2131755322);
        detailResIds.put(1012, 2131755322);
        detailResIds.put(1013, 2131755322);
        detailResIds.put(5001, 2131755322);
        detailResIds.put(5002, 2131755322);
        detailResIds.put(5003, 2131755322);
        detailResIds.put(5004, 2131755322);
        detailResIds.put(5005, 2131755322);
        detailResIds.put(5007, 2131755322);
        detailResIds.put(-1, 2131755372);
    }
}
