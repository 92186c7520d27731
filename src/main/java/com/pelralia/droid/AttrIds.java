/*
 * Declares an empty final class with no fields, constants or methods.
 */
package com.pelralia.droid;

public final class AttrIds {}
