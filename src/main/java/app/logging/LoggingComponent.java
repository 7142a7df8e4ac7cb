/*
 * Logback formatting converter that hands context and status reporting (addError, addWarn) to a
 * ContextAwareBase created with this object as its origin. The start and stop lifecycle methods
 * only flip the started flag. getContext returns whatever setContext stored, or null before it is
 * called.
 */
package app.logging;

import ch.qos.logback.core.Context;
import ch.qos.logback.core.pattern.FormattingConverter;
import ch.qos.logback.core.spi.ContextAware;
import ch.qos.logback.core.spi.ContextAwareBase;
import ch.qos.logback.core.spi.LifeCycle;

import java.util.List;

public abstract class LoggingComponent extends FormattingConverter implements LifeCycle, ContextAware {
   ContextAwareBase contextHolder = new ContextAwareBase(this);
   private List messages;
   protected boolean started = false;

   public Context getContext() {
      return this.contextHolder.getContext();
   }

   public String getFirstMessage() {
      // Returns null when the list is null or empty; otherwise the first element, cast to String.
      return this.messages != null && this.messages.size() != 0 ? (String)this.messages.get(0) : null;
   }

   @Override
   public void setContext(Context ctx) {
      this.contextHolder.setContext(ctx);
   }

   @Override
   public void addError(String message) {
      this.contextHolder.addError(message);
   }

   protected List getMessages() {
      return this.messages;
   }

   @Override
   public boolean isStarted() {
      return this.started;
   }

   @Override
   public void start() {
      this.started = true;
   }

   @Override
   public void stop() {
      this.started = false;
   }

   @Override
   public void addWarn(String format, Throwable t) {
      this.contextHolder.addWarn(format, t);
   }
}
