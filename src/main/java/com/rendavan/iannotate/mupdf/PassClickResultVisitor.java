/*
 * Visitor with one callback for each of the choice, signature and text click results.
 */
package com.rendavan.iannotate.mupdf;

abstract class PassClickResultVisitor
{
    public abstract void visitChoice(final PassClickResultChoice p0);
    
    public abstract void visitSignature(final PassClickResultSignature p0);
    
    public abstract void visitText(final PassClickResultText p0);
}
