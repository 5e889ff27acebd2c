/*
 * Named group of list children of any type; the list reference is fixed but its contents can
 * change.
 */
package pl.talrirel.mkm.utils;

import java.util.ArrayList;
import java.util.List;

public class ListGroup {
	public String name;
	public final List<Object> children = new ArrayList<Object>();

	public ListGroup(String n) {
		name = n;
	}
}
