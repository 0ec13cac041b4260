/*
 * Declares no fields or methods, so its instances carry no data.
 */
package com.fentazo.app.network.model;

public class BlankModel {
}
