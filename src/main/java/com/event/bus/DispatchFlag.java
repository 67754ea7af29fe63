/*
 * Per-thread boolean flag, false on each thread's first read, that also keeps a Bus reference.
 */
package com.event.bus;

final class DispatchFlag extends ThreadLocal {
   final com.squareup.otto.Bus bus;

   DispatchFlag(com.squareup.otto.Bus bus) {
      this.bus = bus;
   }

   @Override
   protected final Object initialValue() {
      return Boolean.valueOf(false);
   }
}
