/*
 * Declares an empty package-private class with no members or behaviour.
 */
package com.zentevan.xoso;

class DialogEvent {
}
