package com.event.bus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Wraps a single-argument 'handler' method on a specific object.
 * <p/>
 * Two EventHandlers are equal when they refer to the same method on the same
 * listener object.
 */
final class EventHandler {
   /**
    * Object sprouting the handler method. Must not be null.
    */
   private final Object target;

   /**
    * Handler method. Must not be null.
    */
   private final Method method;

   /**
    * Object hash code.
    */
   private final int hash;

   EventHandler(final Object target, final Method method) {
      if (target == null) {
         throw new NullPointerException("EventHandler target cannot be null.");
      }
      if (method == null) {
         throw new NullPointerException("EventHandler method cannot be null.");
      }

      this.target = target;
      this.method = method;
      // Without this, invoking a non-public handler method would fail with IllegalAccessException.
      method.setAccessible(true);

      // Compute hash code eagerly.
      final int prime = 31;
      // Uses the same two fields as equals, so equal handlers always get equal hashes.
      hash = ((prime + method.hashCode()) * prime) + target.hashCode();
   }

   /**
    * Invokes the wrapped handler method to handle {@code event}.
    *
    * @param event Event to handle
    */
   public final void handleEvent(final Object event) throws InvocationTargetException {
      try {
         method.invoke(target, event);
      }
      catch (IllegalAccessException e) {
         // Access was opened in the constructor, so this failure is treated as impossible.
         throw new AssertionError(e);
      }
      catch (InvocationTargetException e) {
         // Errors thrown by the handler propagate unwrapped; all other exceptions stay wrapped in
         // InvocationTargetException.
         if (e.getCause() instanceof Error) {
            throw (Error)e.getCause();
         }
         throw e;
      }
   }

   @Override
   public final boolean equals(final Object o) {
      boolean result = true;

      if (this == o) {
         // Nothing to do;
      }
      else if (o == null) {
         result = false;
      }
      else if (getClass() != o.getClass()) {
         result = false;
      }
      else {
         final EventHandler that = (EventHandler)o;
         // Targets are compared by identity, so two equal but distinct listener objects give
         // distinct handlers.
         result = method.equals(that.method) && (target == that.target);
      }
      return result;
   }

   @Override
   public final int hashCode() {
      return hash;
   }

   @Override
   public final String toString() {
      return "[EventHandler " + method + "]";
   }
}
