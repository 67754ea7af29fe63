package com.event.bus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Wraps a no-argument 'producer' method on a specific object.
 * <p/>
 * Two EventProducers are equal when they refer to the same method on the same listener object.
 */
final class EventProducer {
   /**
    * Object sprouting the producer method. Must not be null.
    */
   private final Object target;

   /**
    * Producer method. Must not be null.
    */
   private final Method method;

   /**
    * Object hash code.
    */
   private final int hash;

   EventProducer(final Object target, final Method method) {
      if (target == null) {
         throw new NullPointerException("EventProducer target cannot be null.");
      }
      if (method == null) {
         throw new NullPointerException("EventProducer method cannot be null.");
      }

      this.target = target;
      this.method = method;
      // Without this, invoking a non-public producer method would fail with
      // IllegalAccessException.
      method.setAccessible(true);

      // Compute hash code eagerly.
      final int prime = 31;
      // Uses the same two fields as equals, so equal producers get equal hashes.
      hash = ((prime + method.hashCode()) * prime) + target.hashCode();
   }

   /**
    * Invokes the wrapped producer method and returns the event it produces.
    *
    * @return the produced event
    */
   public final Object produce() throws InvocationTargetException {
      try {
         return method.invoke(target);
      }
      catch (IllegalAccessException e) {
         // Access was opened in the constructor, so this failure is treated as impossible.
         throw new AssertionError(e);
      }
      catch (InvocationTargetException e) {
         // Errors thrown by the producer propagate unwrapped; all other exceptions stay wrapped in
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
         final EventProducer that = (EventProducer)o;
         // Targets are compared by identity, so two equal but distinct listener objects give
         // distinct producers.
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
      return "[EventProducer " + method + "]";
   }
}
