/*
 * Lets a Kotlin Function1 stand in for an RxJava Func1 by forwarding each call to invoke.
 */
package com.fentazo.app.network.auth;

import kotlin.jvm.functions.Function1;

import rx.functions.Func1;

final class Func1Adapter implements Func1 {
   private final Function1 function;

   Func1Adapter(Function1 function) {
      this.function = function;
   }

   @Override
   public final Object call(Object it) {
      return this.function.invoke(it);
   }
}
