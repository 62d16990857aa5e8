/*
 * Tests the Queue, Acceptor, PreRoutingFilter and PostRoutingFilter components. Each is a bean
 * addressed only by its account name and its own name, and is sent to the server through
 * ComponentManager. The cases cover create, view or read, update and delete for each kind,
 * rollback of refused updates, plugin defaults and attribute type info, and empty tables for parts
 * that are not there. One test swaps a counting wrapper into the connection property of the three
 * manage…Impl beans, to check that every refused call closes the connection it opened. The
 * try/finally puts the original connection back afterwards.
 */
package lansatro.mmp.admin.components;

import static lansatro.mmp.admin.StandIn.bean;
import static lansatro.mmp.admin.StandIn.createdAccount;
import static lansatro.mmp.admin.StandIn.manager;
import static lansatro.mmp.admin.StandIn.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import lansatro.mmp.admin.StandIn;
import lansatro.mmp.admin.accounts.ManageAccountsImpl;
import lansatro.mmp.admin.acceptors.ManageAcceptorsImpl;
import lansatro.mmp.admin.filters.ManageFiltersImpl;
import lansatro.mmp.admin.server.MdpConnections;

import java.util.Arrays;
import java.util.Hashtable;

import network365.agora.api.admin.AdminAccount;
import network365.agora.api.admin.AdminAddressAcceptor;
import network365.agora.api.admin.AdminAttributeInfo;
import network365.agora.api.admin.AdminConnection;
import network365.agora.api.admin.AdminConnectionException;
import network365.agora.api.admin.AdminException;
import network365.agora.api.admin.AdminMessageFilterChain;
import network365.agora.api.admin.AdminQueue;

import org.junit.BeforeClass;
import org.junit.Test;

public class SubComponentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandIn.start();
    }

    /**
     * Takes alternating keys and values, so attributes("a", 1, "b", 2) gives {a=1, b=2}. An odd
     * count throws ArrayIndexOutOfBoundsException at pairs[i + 1], and a null key or value makes
     * Hashtable throw NullPointerException.
     */
    private static Hashtable attributes(Object... pairs) {
        Hashtable attributes = new Hashtable();
        for (int i = 0; i < pairs.length; i += 2) {
            attributes.put(pairs[i], pairs[i + 1]);
        }
        return attributes;
    }

    private static Queue queue(String account, String name) throws Exception {
        // Like the other helpers below, this only sets the identifying names; nothing is sent
        // until a manager call.
        Queue queue = bean("queue");
        queue.setAccountName(account);
        queue.setQueueName(name);
        return queue;
    }

    private static Acceptor acceptor(String account, String queue, String name) throws Exception {
        Acceptor acceptor = bean("acceptor");
        acceptor.setAccountName(account);
        acceptor.setQueueName(queue);
        acceptor.setAcceptorName(name);
        return acceptor;
    }

    private static PreRoutingFilter preFilter(String account, String name) throws Exception {
        PreRoutingFilter filter = bean("preRoutingFilter");
        filter.setAccountName(account);
        filter.setFilterName(name);
        return filter;
    }

    private static PostRoutingFilter postFilter(String account, String name) throws Exception {
        PostRoutingFilter filter = bean("postRoutingFilter");
        filter.setAccountName(account);
        filter.setFilterName(name);
        return filter;
    }

    @Test
    public void queueIsCreatedViewedUpdatedAndDeleted() throws Exception {
        createdAccount("queues");
        Queue queue = queue("queues", "only");
        queue.setQueueDescription("the only queue");
        queue.createAcceptor("smtp", "SmtpAcceptor");
        queue.createAcceptor("http", "HttpAcceptor");
        // One create writes the queue and both acceptors.
        manager().create(queue);

        // the account holds this one queue alone
        Queue view = queue("queues", "only");
        manager().view(view);
        assertEquals("the only queue", view.getQueueDescription());
        // The acceptor names keep creation order: smtp, then http.
        assertEquals(Arrays.asList("smtp", "http"), view.getAcceptorNames());
        assertTrue(view.getAcceptors().get(0) instanceof AdminAddressAcceptor);

        view.setQueueDescription("renamed");
        manager().update(view);
        assertEquals("renamed", server().openAccount("queues").openQueue("only").getDescription());
        manager().delete(view);
        // The account held this queue alone, so an empty enumeration proves the delete.
        assertFalse(server().openAccount("queues").enumerateQueues().hasNext());
    }

    @Test
    public void refusedQueueUpdateRestoresTheDescriptionAndDeletesNewAcceptors() throws Exception {
        createdAccount("queuerefused");
        Queue queue = queue("queuerefused", "inbox");
        queue.setQueueDescription("first");
        manager().create(queue);
        Queue update = queue("queuerefused", "inbox");
        update.setQueueDescription("second");
        update.createAcceptor("smtp", "SmtpAcceptor");
        update.createAcceptor("broken", "NotInstalledAcceptor");
        try {
            manager().update(update);
            fail("an acceptor from a plugin that isn't installed was created");
        } catch (CompenentException expected) {
        }
        AdminQueue stored = server().openAccount("queuerefused").openQueue("inbox");
        assertEquals("first", stored.getDescription());
        assertFalse(stored.enumerateAcceptors().hasNext());

        try {
            // The account "nowhere" was never created, so the update is refused.
            manager().update(queue("nowhere", "inbox"));
            fail("a queue of an account that isn't there was updated");
        } catch (CompenentException expected) {
        }
    }

    /** Counts the connections taken and not closed again. */
    private static class CountedConnections implements MdpConnections {
        /**
         * Every call is passed on to this wrapped object; the wrapper only counts.
         */
        final MdpConnections real;
        /**
         * Net count of connections taken: getConnection adds one and closeConnection takes one
         * away, so 0 after a call means each take was paired with a close.
         */
        int open;

        CountedConnections(MdpConnections real) {
            this.real = real;
        }

        public AdminConnection getConnection() {
            open++;
            return real.getConnection();
        }

        public void closeConnection() throws AdminConnectionException {
            // The count drops before the real close, so it is decremented even if closeConnection
            // throws.
            open--;
            real.closeConnection();
        }
    }

    /**
     * Lets the lambdas below throw checked exceptions, which Runnable cannot.
     */
    private interface Call {
        void run() throws Exception;
    }

    @Test
    public void refusedCallsCloseTheirConnection() throws Exception {
        createdAccount("leaks");
        ManageFiltersImpl filters = bean("manageFiltersImpl");
        ManageAcceptorsImpl acceptors = bean("manageAcceptorsImpl");
        ManageAccountsImpl accounts = bean("manageAccountsImpl");
        // The original object is read from the filters bean and put back into all three beans in
        // the finally block, so later tests get it again.
        MdpConnections real = filters.getMdpConnection();
        CountedConnections counted = new CountedConnections(real);
        filters.setMdpConnection(counted);
        acceptors.setMdpConnection(counted);
        accounts.setMdpConnection(counted);
        try {
            // Each call names an account, queue or filter that is not on the server, or a plugin
            // that is not installed, so the server must refuse it.
            Call[] refused = {
                () -> filters.getAllPreRoutingFilters("nowhere"),
                () -> filters.createPreRoutingFilter("leaks", "spam", "NotInstalledFilter"),
                () -> filters.deletePreRoutingFilter("leaks", "missing"),
                () -> filters.getPostFilterAttributes("leaks", "missing"),
                () -> filters.setPreFilterAttributes("leaks", "missing", attributes("threshold", 1)),
                () -> filters.setPostFilterAttributes("leaks", "missing", attributes("maxBytes", 1)),
                () -> acceptors.createAcceptor("leaks", "missing", "smtp", "SmtpAcceptor"),
                () -> accounts.setAccountPassword("nowhere", "secret"),
            };
            for (int i = 0; i < refused.length; i++) {
                try {
                    refused[i].run();
                    // fail throws AssertionError, which the AdminException catch below does not
                    // swallow, so a call that was not refused still fails the test.
                    fail("call " + i + " was not refused");
                } catch (AdminException expected) {
                }
                // Checked after each call, so a leak is reported with the index of the call that
                // caused it.
                assertEquals("connections left open after call " + i, 0, counted.open);
            }
        } finally {
            filters.setMdpConnection(real);
            acceptors.setMdpConnection(real);
            accounts.setMdpConnection(real);
        }
    }

    @Test
    public void acceptorIsCreatedReadUpdatedAndDeleted() throws Exception {
        createdAccount("acceptors");
        manager().create(queue("acceptors", "inbox"));
        Acceptor acceptor = acceptor("acceptors", "inbox", "smtp");
        acceptor.setAcceptorPluginName("SmtpAcceptor");
        acceptor.setAttributes(attributes("address", "in@example.org"));
        manager().create(acceptor);

        // Only "address" was set, and the SmtpAcceptor adds its own "relay" default of "false".
        assertEquals(attributes("address", "in@example.org", "relay", "false"), acceptor.getAttributes());
        assertEquals(String.class, ((AdminAttributeInfo) acceptor.getAttributeInfo().get("relay")).getType());
        // Only "relay" is passed here. The server is then read directly to show that the update
        // reached it.
        acceptor.setAttributes(attributes("relay", "true"));
        manager().update(acceptor);
        AdminAccount stored = server().openAccount("acceptors");
        assertEquals("true", stored.openQueue("inbox").openAcceptor("smtp").getAttribute("relay"));
        manager().delete(acceptor);
        // `stored` was opened before the delete and is read again, so the empty enumeration
        // reflects the server after the delete.
        assertFalse(stored.openQueue("inbox").enumerateAcceptors().hasNext());
    }

    @Test
    public void preRoutingFilterIsCreatedReadUpdatedAndDeleted() throws Exception {
        createdAccount("prefilters");
        PreRoutingFilter filter = preFilter("prefilters", "spam");
        filter.setFilterPluginName("SpamFilter");
        filter.setAttributes(attributes("threshold", 8));
        manager().create(filter);

        assertEquals(attributes("threshold", 8, "action", "discard"), filter.getAttributes());
        assertEquals(Integer.class, ((AdminAttributeInfo) filter.getAttributeInfo().get("threshold")).getType());
        filter.setAttributes(attributes("action", "tag"));
        manager().update(filter);
        AdminMessageFilterChain chain = server().openAccount("prefilters").openPreRoutingMessageFilterChain();
        assertEquals("tag", chain.openRoutingMessageFilter("spam").getAttribute("action"));
        manager().delete(filter);
        // The chain opened before the delete shows no filters afterwards.
        assertFalse(chain.enumerateRoutingMessageFilters().hasNext());
    }

    @Test
    public void postRoutingFilterIsCreatedReadUpdatedAndDeleted() throws Exception {
        createdAccount("postfilters");
        PostRoutingFilter filter = postFilter("postfilters", "size");
        filter.setFilterPluginName("SizeLimitFilter");
        filter.setAttributes(attributes("maxBytes", 2048));
        manager().create(filter);

        // The SizeLimitFilter has only maxBytes, so no default is added next to the value that was
        // set.
        assertEquals(attributes("maxBytes", 2048), filter.getAttributes());
        assertEquals("maxBytes", ((AdminAttributeInfo) filter.getAttributeInfo().get("maxBytes")).getName());
        filter.setAttributes(attributes("maxBytes", 4096));
        manager().update(filter);
        AdminMessageFilterChain chain = server().openAccount("postfilters").openPostRoutingMessageFilterChain();
        // The value comes back as an Integer, 4096, not as a string.
        assertEquals(4096, chain.openRoutingMessageFilter("size").getAttribute("maxBytes"));
        manager().delete(filter);
        assertFalse(chain.enumerateRoutingMessageFilters().hasNext());
    }

    /**
     * Any CompenentException counts as a refusal. The failure message names the component's class,
     * so the three callers can be told apart.
     */
    private static void assertUpdateRefused(Component component) throws Exception {
        try {
            manager().update(component);
            fail("an attribute that the plugin lacks was set on " + component.getClass().getSimpleName());
        } catch (CompenentException expected) {
        }
    }

    @Test
    public void updateWithAnAttributeThePluginLacksIsRolledBack() throws Exception {
        // "mode" comes last in each table, so the known attribute is written before the refusal
        createdAccount("refusals");
        manager().create(queue("refusals", "inbox"));
        Acceptor acceptor = acceptor("refusals", "inbox", "http");
        acceptor.setAcceptorPluginName("HttpAcceptor");
        manager().create(acceptor);
        acceptor.setAttributes(attributes("path", "/other", "mode", "x"));
        assertUpdateRefused(acceptor);
        // "/inbox" is the value the HttpAcceptor had from creation, so the "/other" written before
        // "mode" was refused has been put back.
        assertEquals(attributes("path", "/inbox"), acceptor.getAttributes());

        PreRoutingFilter pre = preFilter("refusals", "spam");
        pre.setFilterPluginName("SpamFilter");
        manager().create(pre);
        pre.setAttributes(attributes("threshold", 1, "mode", "x"));
        assertUpdateRefused(pre);
        // The threshold returns to the plugin default of 5, not the 1 written before the refusal.
        assertEquals(attributes("threshold", 5, "action", "discard"), pre.getAttributes());

        PostRoutingFilter post = postFilter("refusals", "size");
        post.setFilterPluginName("SizeLimitFilter");
        manager().create(post);
        post.setAttributes(attributes("maxBytes", 1, "mode", "x"));
        assertUpdateRefused(post);
        // maxBytes returns to its default of 1048576, not the 1 written before the refusal.
        assertEquals(attributes("maxBytes", 1048576), post.getAttributes());
    }

    @Test
    public void viewOfWhatIsNotThereLeavesTheFieldsAndGivesEmptyTables() throws Exception {
        Account account = StandIn.account("nowhere");
        // Viewing an account that is not on the server throws nothing and leaves the locally set
        // description and enabled flag as they were.
        manager().view(account);
        assertEquals("nowhere description", account.getAccountDescription());
        assertTrue(account.isEnableAccount());

        createdAccount("empty");
        manager().create(queue("empty", "inbox"));
        // Reading parts that are not there gives empty tables rather than throwing, for acceptors
        // and both filter kinds.
        assertTrue(acceptor("empty", "inbox", "missing").getAttributes().isEmpty());
        assertTrue(acceptor("empty", "inbox", "missing").getAttributeInfo().isEmpty());
        assertTrue(preFilter("empty", "missing").getAttributes().isEmpty());
        assertTrue(preFilter("empty", "missing").getAttributeInfo().isEmpty());
        assertTrue(postFilter("empty", "missing").getAttributes().isEmpty());
        assertTrue(postFilter("empty", "missing").getAttributeInfo().isEmpty());
    }
}
