/*
 * Builds a control tree recursively: each child configuration becomes a control class chosen by
 * its type, is linked back to this container and is kept in order. Release, save and restore are
 * passed down in that same order to every child.
 */
package com.brinetec.key408ef264.controls.ct;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import com.brinetec.key408ef264.model.Configuration;

/** A control holding one child control per child of its configuration, in order. */
public abstract class ContainerCT extends ControlCT {

	protected List<ControlCT> children = new ArrayList<ControlCT>();

	public ContainerCT(Context context, Configuration.FreeLayoutState.Control control) {
		super(context, control);
		// The configuration must be a Container; any other kind makes this cast throw.
		for (Configuration.FreeLayoutState.Control child : ((Configuration.FreeLayoutState.Container)control).children)
		{
			ControlCT ct = createControl(context, child);
			// The parent link is what lets a child find a data source object held by a container
			// above it.
			ct.parent = this;
			children.add(ct);
		}
	}

	/** The control class for a configuration's type. */
	private static ControlCT createControl(Context context, Configuration.FreeLayoutState.Control control) {
		switch (control.type)
		{
		case "header":
			return new HeaderCT(context, control);
		case "footer":
			return new FooterCT(context, control);
		case "events":
			return new EventsCT(context, control);
		case "gmap":
			return new GMapCT(context, control);
		case "freelayout":
			return new FreeLayoutCT(context, control);
		default:
			// An unknown type throws out of the parent's constructor, so it fails the whole tree.
			throw new IllegalArgumentException("Unknown control type " + control.type);
		}
	}

	@Override
	public void release() {
		// Children are released before the container's own release.
		for (ControlCT child : children)
		{
			child.release();
		}
		super.release();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		for (ControlCT child : children)
		{
			child.onSaveInstanceState(savedInstanceState);
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		for (ControlCT child : children)
		{
			child.onRestoreInstanceState(savedInstanceState);
		}
	}
}
