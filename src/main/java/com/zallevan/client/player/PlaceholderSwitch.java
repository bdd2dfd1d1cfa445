/*
 * Empty class that declares no fields or methods.
 */
package com.zallevan.client.player;

class PlaceholderSwitch {
}
