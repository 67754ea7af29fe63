/*
 * Exposes a comment's user, stamp and text, lets the text be replaced, and supports deletion.
 */
package com.rendavan.ia4;

import java.util.Date;

interface Comment {
    String user();
    Date stamp();
    String text();
    void setText(String text);

    void delete();
}
