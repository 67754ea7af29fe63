/*
 * Declares an empty public final class with no members.
 */
package com.rendavan.resources;

public final class Constants2 {
}
