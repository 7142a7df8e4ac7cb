/*
 * Declares a cloneable type whose single method m returns a Response or throws IOException.
 */
package okhttp3;

import java.io.IOException;

public interface d_2 extends Cloneable {

    Response m() throws IOException;
}
