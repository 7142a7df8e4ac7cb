/*
 * Abstract base that adds nothing to ComponentContext, for SSL components.
 */
package app.ssl.base;

import app.logging.ComponentContext;

public abstract class SslComponent extends ComponentContext {
}
