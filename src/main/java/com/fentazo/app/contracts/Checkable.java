/*
 * Contract for objects that report whether something is granted, as a Boolean that may be null.
 */
package com.fentazo.app.contracts;

public interface Checkable {

    Boolean isGranted();
}
