/*
 * Declares no fields or methods, so its instances hold no state.
 */
package com.fentazo.app.network.model;

public class EmptyModel {
}
