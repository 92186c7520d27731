/*
 * Package-private class with no fields or methods of its own.
 */
package com.pelralia.kangtai.activity;

class EmptyHolder {
}
