/*
 * Package-private class with no members, holding no state or behavior.
 */
package com.zallevan.client.player;

 class EmptyConst {
}
