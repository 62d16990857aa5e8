package lansatro.mmp.admin.scheduler;

import lansatro.mmp.admin.filters.ManageFilters;
import lansatro.mmp.admin.server.CpAdminCoreConstants;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.scheduling.quartz.QuartzJobBean;

/**
 * LaunchedDateActivator reads the scheduled queue filter entries from the
 * SCHEDULE table and removes every filter whose schedule date has passed,
 * together with its table entry.
 * 
 */
public class LaunchedDateActivator extends QuartzJobBean {

	/**
	 * Set through setDataSource. It stays null until that is called.
	 */
	JdbcTemplate jdbcTemplate;

	private static final String POST_FILTER = "Post";

	private static final String PRE_FILTER = "Pre";

	private static final Logger logger = Logger.getLogger(CpAdminCoreConstants.LOGGER);

	/**
	 * Removes the filters of all scheduled tasks whose date has passed.
	 */
	protected void executeInternal(JobExecutionContext jobExecutionContext)
			throws JobExecutionException {

		// Any failure outside the per-task try is logged and not rethrown, so Quartz sees the run
		// end normally.
		try {
			List scheduledTasks = jdbcTemplate.query(
					"Select * from SCHEDULE", new RowMapper() {
						public Object mapRow(ResultSet rs, int rowNum)
								throws SQLException {
							// getDate returns a java.sql.Date, so the time of day is dropped. A
							// null ScheduleDate gives a null date, and after(null) then throws
							// into the outer catch, ending the whole run.
							return new Task(rs.getInt("Id"), rs
									.getString("AccountName"), rs
									.getString("PreOrPost"), rs
									.getString("FilterName"), rs
									.getDate("ScheduleDate"));
						}
					});

			for (int i = 0; i < scheduledTasks.size(); i++) {

				Task task = (Task) scheduledTasks.get(i);
				Date date = task.getScheduleDate();

				// Only tasks whose date lies strictly before now are handled. The rest stay for a
				// later run.
				if (isScheduledDatePassed(date)) {

					// A failing task is logged and skipped while the loop continues. Its row is
					// kept, so the next run tries it again.
					try {
						removeFilter(task.getAccountName(),
								task.getFilterName(), task.getPreOrPost());
						// The row is deleted only after removeFilter returned without an
						// exception.
						removeDbEntry(task.getId());
					} catch (Exception e) {
						logger.error("Cannot remove the filter [ "+ task.getFilterName() +" ] :", e);
					}
				}
			}

		} catch (Exception e) {
			logger.error(e);
		}
	}
	/**
	 * This method is to check whether the scheduled date is passed to the current date.
	 */
	private boolean isScheduledDatePassed(Date date) {

		return new Date().after(date);
	}
	
	/**
	 * Removes the named post or pre routing filter of the account.
	 */
	private void removeFilter(String accountName, String filterName,
			String postOrPre) throws Exception {

		// Looked up on each call from the shared context in CpAdminCoreConstants.
		ManageFilters manageFiltersImpl = (ManageFilters) CpAdminCoreConstants.getBean("manageFiltersImpl");
		// The match is exact and case-sensitive. Any value other than "Post" or "Pre" removes no
		// filter, yet the caller still deletes the row. A null value throws NullPointerException
		// into the caller's per-task catch.
		if (postOrPre.equals(POST_FILTER)) {
			logger.debug("Try to remove the post routing Filter [ " + filterName + " ] ...");
			manageFiltersImpl.deletePostRoutingFilter(accountName, filterName);
			logger.debug("post routing Filter [ " + filterName + " ] removed ...");

		} else if (postOrPre.equals(PRE_FILTER)) {
			logger.debug("Try to remove the pre routing Filter [ " + filterName + " ] ...");
			manageFiltersImpl.deletePreRoutingFilter(accountName, filterName);
			logger.debug("pre routing Filter [ " + filterName + " ] removed ...");
		}
	}
	
	/**
	 * This method is to remove the database entry, 
	 * which is related to the queue filter which is de-activated.
	 */
	private void removeDbEntry(int id) {

		// Id is compared as a quoted string literal.
		jdbcTemplate.update("DELETE from SCHEDULE WHERE Id='" + id + "'");
		logger.debug("Remove the scheduled task  ...");
	}

	public void setDataSource(DataSource dataSource) {
		this.jdbcTemplate = new JdbcTemplate(dataSource);
	}

	public JdbcTemplate getJdbcTemplate() {
		return jdbcTemplate;
	}
}
