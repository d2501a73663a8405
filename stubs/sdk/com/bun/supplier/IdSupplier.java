/*
 * Stand-in for the device-identifier SDK's id supplier.
 */
package com.bun.supplier;

public interface IdSupplier {
    String getOAID();
}
