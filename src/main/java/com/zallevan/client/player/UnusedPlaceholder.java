/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.zallevan.client.player;

class UnusedPlaceholder {
}
