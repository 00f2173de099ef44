/*
 * One parsed row of a RecordListRequest response. Its int fields hold -1, and its dates null, when
 * the server value is missing or unparsable.
 */
package net.ixvatro.sqmk.android.lib.request;

import java.util.Date;

public class RecordEntry {
	public int count;
	public String description;
	public Date endDate;
	public int rank;
	public Date startDate;
	public String title;
	public String url;
	final RecordListRequest owner;
	public String name;
	public String code;
	public int type;

	public RecordEntry(RecordListRequest request) {
		super();
		this.owner = request;
	}
}
