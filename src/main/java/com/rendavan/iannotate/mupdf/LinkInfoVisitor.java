/*
 * Abstract visitor with one callback for each kind of link: internal, external and remote.
 */
package com.rendavan.iannotate.mupdf;

public abstract class LinkInfoVisitor
{
	public abstract void visitInternal(LinkInfoInternal li);

	public abstract void visitExternal(LinkInfoExternal li);

	public abstract void visitRemote(LinkInfoRemote li);
}
