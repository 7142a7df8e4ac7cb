/*
 * Abstract logging-package type extending ContextHolderBase without adding any members.
 */
package app.logging;

import core.ContextHolderBase;

public abstract class ContextHolder extends ContextHolderBase {
}
