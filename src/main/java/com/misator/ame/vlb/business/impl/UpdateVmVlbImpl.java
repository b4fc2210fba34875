/*
 * Declares an empty public class with no fields or methods.
 */
package com.misator.ame.vlb.business.impl;

public class UpdateVmVlbImpl {
}
