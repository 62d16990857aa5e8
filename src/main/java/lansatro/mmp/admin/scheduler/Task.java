/*
 * Holds one row of the SCHEDULE table as LaunchedDateActivator reads it: the row Id, account name,
 * filter kind, filter name and schedule date. That job compares preOrPost with "Post" or "Pre" to
 * choose which routing filter to delete, then deletes the row by Id once its date is earlier than
 * the current time.
 */
package lansatro.mmp.admin.scheduler;

import java.util.Date;

/** Task has the getter and setter methods for scheduling table schedule. */

public class Task {

	private int Id;

	private String accountName;

	private String preOrPost;

	private String filterName;

	private Date scheduleDate;

	public Task(int Id, String accountName, String preOrPost,
			String filterName, Date scheduleDate) {
		this.Id = Id;
		this.accountName = accountName;
		this.preOrPost = preOrPost;
		this.filterName = filterName;
		this.scheduleDate = scheduleDate;
	}

	public int getId() {
		return Id;
	}

	public void setId(int Id) {
		this.Id = Id;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getPreOrPost() {
		return preOrPost;
	}

	public void setPreOrPost(String preOrPost) {
		this.preOrPost = preOrPost;
	}

	public String getFilterName() {
		return filterName;
	}

	public void setFilterName(String filterName) {
		this.filterName = filterName;
	}

	public Date getScheduleDate() {
		return scheduleDate;
	}

	public void setScheduleDate(Date scheduleDate) {
		this.scheduleDate = scheduleDate;
	}
}
