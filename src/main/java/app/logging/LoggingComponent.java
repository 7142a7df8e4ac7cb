package app.logging;

import ch.qos.logback.core.spi.ContextAware;
import ch.qos.logback.core.spi.LifeCycle;

import core.LoggingContext;

import java.util.List;

/**
 * Lifecycle state is only a flag that starts false. start and stop flip it and do nothing else;
 * the other overrides hand off to contextHolder.
 */
public abstract class LoggingComponent extends LoggingComponentBase implements LifeCycle, ContextAware {
   ch.qos.logback.core.spi.d_2 contextHolder = new ch.qos.logback.core.spi.d_2(this);
   private List messages;
   protected boolean started = false;

   public LoggingContext getContext() {
      return this.contextHolder.N();
   }

   public String getFirstMessage() {
      // Returns null both when the list is absent and when it is empty.
      return this.messages != null && this.messages.size() != 0 ? (String)this.messages.get(0) : null;
   }

   @Override
   public void e(LoggingContext ctx) {
      this.contextHolder.e(ctx);
   }

   @Override
   public void f(String message) {
      this.contextHolder.f(message);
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
   public void u(String format, Throwable t) {
      this.contextHolder.u(format, t);
   }
}
