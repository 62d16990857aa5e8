/*
 * Tests the scheduled job that removes routing filters whose date in the SCHEDULE table has
 * passed. The table is read and written through a JdbcTemplate on the context's dataSource and is
 * emptied once before the tests. Each row gives an account, Pre or Post, a filter name and a date
 * counted in days from today. runNow fires launchedDateActivatorJob on the Quartz scheduler and
 * blocks until one run it caused has ended. The tests then compare the rows that remain with the
 * filters left on the account.
 */
package lansatro.mmp.admin.scheduler;

import static lansatro.mmp.admin.StandIn.bean;
import static lansatro.mmp.admin.StandIn.manager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import lansatro.mmp.admin.StandIn;
import lansatro.mmp.admin.components.Account;

import java.sql.Date;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.Trigger;
import org.quartz.listeners.JobListenerSupport;
import org.springframework.jdbc.core.JdbcTemplate;

public class LaunchedDateActivatorTest {

    private static JdbcTemplate schedule;

    @BeforeClass
    public static void startServer() throws Exception {
        StandIn.start();
        schedule = new JdbcTemplate(bean("dataSource"));
        // Removes every row, including those of earlier runs, which the job would otherwise handle
        // too.
        schedule.update("DELETE FROM SCHEDULE");
    }

    private static void schedule(String account, String preOrPost, String filter, int daysFromToday) {
        // Date.valueOf(LocalDate) stores a date with no time of day, so -1 is yesterday and 1 is
        // tomorrow.
        schedule.update("INSERT INTO SCHEDULE (AccountName, PreOrPost, FilterName, ScheduleDate) VALUES (?, ?, ?, ?)",
                account, preOrPost, filter, Date.valueOf(LocalDate.now().plusDays(daysFromToday)));
    }

    private static List<String> scheduledFilters(String account) {
        // Ordered by Id, so lists compare in the order the rows were inserted.
        return schedule.queryForList("SELECT FilterName FROM SCHEDULE WHERE AccountName = ? ORDER BY Id",
                String.class, account);
    }

    /** Fires the job now through the context's scheduler and waits for that run to end. */
    private static void runNow() throws Exception {
        Scheduler scheduler = bean("scheduler");
        Trigger everyMinute = bean("launchedDateActivatorTrigger");
        CountDownLatch done = new CountDownLatch(1);
        scheduler.getListenerManager().addJobListener(new JobListenerSupport() {
            public String getName() {
                return "test";
            }

            public void jobWasExecuted(JobExecutionContext context, JobExecutionException error) {
                // triggerJob runs under a one-off trigger whose key differs from the every-minute
                // trigger, so a scheduled run that happens to finish now does not release the
                // latch.
                if (!everyMinute.getKey().equals(context.getTrigger().getKey())) {
                    done.countDown();
                }
            }
        });
        try {
            scheduler.triggerJob(JobKey.jobKey("launchedDateActivatorJob"));
            // await returns false after 30 seconds, which turns a run that never ends into a
            // failure instead of a hang.
            assertTrue("the job did not run", done.await(30, TimeUnit.SECONDS));
        } finally {
            // Removed in finally so that the next call can add a listener with the same name
            // "test".
            scheduler.getListenerManager().removeJobListener("test");
        }
    }

    private static List filterNames(String account, boolean pre) throws Exception {
        Account view = StandIn.account(account);
        // The names are read through an account component that was only given its name.
        return pre ? view.getPreRoutingFilterNames() : view.getPostRoutingFilterNames();
    }

    @Test
    public void passedPreRoutingFilterAndItsRowAreRemoved() throws Exception {
        Account account = StandIn.account("expiring");
        account.createPreRoutingFilter("spam", "SpamFilter");
        account.createPreRoutingFilter("size", "SizeLimitFilter");
        manager().create(account);
        // Only "spam" is scheduled, one day back. "size" has no row and must stay.
        schedule("expiring", "Pre", "spam", -1);

        runNow();
        assertEquals(Arrays.asList(), scheduledFilters("expiring"));
        assertEquals(Arrays.asList("size"), filterNames("expiring", true));
    }

    @Test
    public void onlyPassedRowsAreHandledAndAFailedRemovalKeepsItsRow() throws Exception {
        Account account = StandIn.account("mixed");
        account.createPreRoutingFilter("later", "SpamFilter");
        account.createPostRoutingFilter("size", "SizeLimitFilter");
        manager().create(account);
        // "gone" was never created, so its removal fails and the row must stay. "size" is removed
        // along with its row, and "later" is a day ahead, so it is left alone.
        schedule("mixed", "Pre", "gone", -2);
        schedule("mixed", "Post", "size", -1);
        schedule("mixed", "Pre", "later", 1);

        runNow();
        assertEquals(Arrays.asList("gone", "later"), scheduledFilters("mixed"));
        assertEquals(Arrays.asList(), filterNames("mixed", false));
        assertEquals(Arrays.asList("later"), filterNames("mixed", true));
    }
}
