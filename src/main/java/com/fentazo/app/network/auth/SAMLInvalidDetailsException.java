/*
 * Checked throwable thrown when a SAML page lacks a SAMLResponse input.
 */
package com.fentazo.app.network.auth;

public final class SAMLInvalidDetailsException extends Throwable {
   public SAMLInvalidDetailsException(String message) {
      super(message);
   }
}
