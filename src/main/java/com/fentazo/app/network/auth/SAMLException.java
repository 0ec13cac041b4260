/*
 * Checked throwable holding only a message, such as a SAML error code.
 */
package com.fentazo.app.network.auth;

public final class SAMLException extends Throwable {
   public SAMLException(String message) {
      super(message);
   }
}
