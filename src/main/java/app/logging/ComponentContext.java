/*
 * Abstract logging-package type extending ComponentContextBase without adding any members.
 */
package app.logging;

import component.ComponentContextBase;

public abstract class ComponentContext extends ComponentContextBase {}
