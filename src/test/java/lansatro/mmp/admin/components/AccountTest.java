/*
 * Tests the Account component through ComponentManager against the server that StandIn.start runs
 * once per test run. Each test uses its own account name, so the tests can share that server
 * without clashing. Results are checked both through the components and directly through the
 * AdminConnection from StandIn.server(). The cases cover a full create, view, update and delete
 * round trip, rollback of parts when one of them fails, write-back after a refused update, object
 * and name listings, per-chain filter ordering, and the catalogue of installed plugins.
 */
package lansatro.mmp.admin.components;

import static lansatro.mmp.admin.StandIn.account;
import static lansatro.mmp.admin.StandIn.createdAccount;
import static lansatro.mmp.admin.StandIn.manager;
import static lansatro.mmp.admin.StandIn.server;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import lansatro.mmp.admin.StandIn;
import lansatro.mmp.admin.accounts.AccountInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

import network365.agora.api.admin.AdminAccount;
import network365.agora.api.admin.AdminMessageFilter;
import network365.agora.api.admin.AdminQueue;

import org.junit.BeforeClass;
import org.junit.Test;

public class AccountTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandIn.start();
    }

    /**
     * Drains the iterator into a Vector, so it can be compared with Arrays.asList through
     * List.equals. The iterator is used up afterwards.
     */
    private static Vector names(java.util.Iterator iterator) {
        Vector names = new Vector();
        iterator.forEachRemaining(names::add);
        return names;
    }

    @Test
    public void accountIsCreatedWithItsPartsViewedUpdatedAndDeleted() throws Exception {
        Account account = account("acme");
        account.setEnableMessagePersistance(true);
        account.setAccountPersistenceLevel(AccountInfo.MESSAGE_PERSIST_LEVEL_HIGH);
        // createQueue returns the new queue, so the acceptor can be chained onto it before
        // anything is created.
        account.createQueue("inbox").createAcceptor("smtp", "SmtpAcceptor");
        account.createPreRoutingFilter("spam", "SpamFilter");
        account.createPostRoutingFilter("size", "SizeLimitFilter");
        manager().create(account);

        AdminAccount stored = server().openAccount("acme");
        assertEquals("acme description", stored.getDescription());
        assertTrue(stored.isEnabled() && stored.isMessagePersistenceEnabled());
        // The persistence level set as MESSAGE_PERSIST_LEVEL_HIGH is stored on the server as 2.
        assertEquals(2, stored.getBaseMessagePersistenceLevel());
        assertEquals(Arrays.asList("smtp"), names(stored.openQueue("inbox").enumerateAcceptors()));
        assertEquals(Arrays.asList("spam"), names(stored.openPreRoutingMessageFilterChain().enumerateRoutingMessageFilters()));
        assertEquals(Arrays.asList("size"), names(stored.openPostRoutingMessageFilterChain().enumerateRoutingMessageFilters()));

        // one Account viewed, updated and viewed again shows the updated values
        Account view = StandIn.bean("account");
        // Only the name is needed, because view fills in every other field from the server.
        view.setAccountName("acme");
        manager().view(view);
        assertEquals("acme description", view.getAccountDescription());
        assertEquals(2, view.getAccountPersistenceLevel());
        view.setAccountDescription("renamed");
        view.setAccountPersistenceLevel(AccountInfo.MESSAGE_PERSIST_LEVEL_LOW);
        manager().update(view);
        view.setAccountDescription(null);
        manager().view(view);
        assertEquals("renamed", view.getAccountDescription());
        assertEquals(0, view.getAccountPersistenceLevel());

        manager().delete(view);
        assertFalse(manager().getCreatedAccountNames().contains("acme"));
    }

    @Test
    public void failingSubComponentDeletesThoseCreatedBeforeIt() throws Exception {
        Account account = account("rollback");
        account.createQueue("inbox").createAcceptor("smtp", "SmtpAcceptor");
        account.createPreRoutingFilter("spam", "SpamFilter");
        account.createPreRoutingFilter("broken", "NotInstalledFilter");
        try {
            manager().create(account);
            fail("a filter from a plugin that isn't installed was created");
        } catch (CompenentException expected) {
        }
        // openAccount still succeeds, so the account itself is kept and only its queues and
        // filters are removed again.
        AdminAccount stored = server().openAccount("rollback");
        assertFalse(stored.enumerateQueues().hasNext());
        assertFalse(stored.openPreRoutingMessageFilterChain().enumerateRoutingMessageFilters().hasNext());
    }

    @Test
    public void refusedUpdateWritesBackTheValuesFromJustBeforeIt() throws Exception {
        Account account = createdAccount("refused");
        // view loads the server's values, so the first update starts from what createdAccount
        // stored.
        manager().view(account);
        account.setAccountDescription("second");
        account.setAccountDisplayName("Second");
        manager().update(account);

        account.setAccountDescription("third");
        account.setAccountDisplayName("Third");
        // The update is refused at this level, and the expected state is the "second" values of
        // the last update that succeeded.
        account.setAccountPersistenceLevel(5);
        try {
            manager().update(account);
            fail("a persistence level of 5 was accepted");
        } catch (CompenentException expected) {
        }
        AdminAccount stored = server().openAccount("refused");
        assertEquals("second", stored.getDescription());
        assertEquals("Second", stored.getDisplayName());
    }

    @Test
    public void updateRefusedBySubComponentOrServerRollsBackAndThrowsCompenentException() throws Exception {
        Account account = createdAccount("subrefused");
        manager().view(account);
        account.setAccountDescription("changed");
        // A filter that is not on the server makes the update fail. The description change made
        // with it must not stay, so the value given at creation is expected.
        account.createPreRoutingFilter("missing", "SpamFilter");
        try {
            manager().update(account);
            fail("a filter that isn't there was updated");
        } catch (CompenentException expected) {
        }
        assertEquals("subrefused description", server().openAccount("subrefused").getDescription());

        try {
            // An account that was never created is refused with the same CompenentException, not
            // an admin-API exception.
            manager().update(account("nevercreated"));
            fail("an account that isn't there was updated");
        } catch (CompenentException expected) {
        }
    }

    @Test
    public void accountContentsComeAsObjectsAndAsNames() throws Exception {
        Account account = account("contents");
        account.createQueue("inbox").setQueueDescription("mail in");
        account.createPreRoutingFilter("spam", "SpamFilter");
        account.createPostRoutingFilter("size", "SizeLimitFilter");
        manager().create(account);

        assertEquals(Arrays.asList("inbox"), account.getQueueNames());
        assertEquals(Arrays.asList("spam"), account.getPreRoutingFilterNames());
        assertEquals(Arrays.asList("size"), account.getPostRoutingFilterNames());
        // The get…s lists hold the API's admin objects in the same order as the name lists, so
        // index 0 is the one created queue or filter.
        assertEquals("mail in", ((AdminQueue) account.getQueues().get(0)).getDescription());
        // No attributes were set, so these are the plugins' own defaults: threshold 5, and
        // maxBytes 1048576, which is 1024 × 1024.
        assertEquals(5, ((AdminMessageFilter) account.getPreRoutingFilters().get(0)).getAttribute("threshold"));
        assertEquals(1048576, ((AdminMessageFilter) account.getPostRoutingFilters().get(0)).getAttribute("maxBytes"));
    }

    @Test
    public void preAndPostRoutingOrdersAreReadAndSetEachOnItsOwnChain() throws Exception {
        Account account = account("order");
        account.createPreRoutingFilter("a", "SpamFilter");
        account.createPreRoutingFilter("b", "SizeLimitFilter");
        account.createPostRoutingFilter("c", "SpamFilter");
        account.createPostRoutingFilter("d", "SizeLimitFilter");
        manager().create(account);

        // Setting the post-routing order must leave the pre-routing chain in creation order, a
        // then b.
        account.setPostRoutingFilterOder(new String[] {"d", "c"});
        assertArrayEquals(new String[] {"d", "c"}, account.getPostRoutingFilterOder());
        assertArrayEquals(new String[] {"a", "b"}, account.getPreRoutingFilterOder());
        account.setPreRoutingFilterOder(new String[] {"b", "a"});
        // The server is read directly, to show that each set call reached its own chain.
        AdminAccount stored = server().openAccount("order");
        assertArrayEquals(new String[] {"b", "a"}, stored.openPreRoutingMessageFilterChain().getOrdering());
        assertArrayEquals(new String[] {"d", "c"}, stored.openPostRoutingMessageFilterChain().getOrdering());
    }

    @Test
    public void catalogueListsInstalledPluginsAndCreatedAccounts() throws Exception {
        createdAccount("listed");
        ComponentManager manager = manager();
        Vector filters = manager.getInstalledMessageFilters();
        // Sorted because only the contents of the catalogue are checked, not its order.
        Collections.sort(filters);
        assertEquals(Arrays.asList("SizeLimitFilter", "SpamFilter"), filters);
        Vector acceptors = manager.getInstalledAddressAcceptors();
        Collections.sort(acceptors);
        assertEquals(Arrays.asList("HttpAcceptor", "SmtpAcceptor"), acceptors);

        Vector names = manager.getCreatedAccountNames();
        Vector accounts = manager.getCreatedAccounts();
        // The name and object lists run in parallel, so the index found for "listed" picks its
        // AdminAccount.
        assertEquals(names.size(), accounts.size());
        int listed = names.indexOf("listed");
        assertEquals("listed description", ((AdminAccount) accounts.get(listed)).getDescription());
    }
}
