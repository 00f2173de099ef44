/*
 * One parsed row of an ItemListRequest response, with a link to the request that produced it.
 */
package net.ixvatro.sqmk.android.lib.request;

public class ItemEntry {
	public int count;
	public String detail;
	public String kind;
	final ItemListRequest owner;
	public String name;

	public ItemEntry(ItemListRequest request) {
		super();
		this.owner = request;
	}
}
