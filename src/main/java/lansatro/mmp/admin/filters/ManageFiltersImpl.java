/*
 * Implements filter administration against the server's admin API, one self-contained round trip
 * per call. Each method takes a connection from the shared MdpConnections source, opens the
 * account and its pre- or post-routing filter chain, acts on it, and calls closeConnection in a
 * finally block, so the connection is released whether the work succeeds or throws. The attribute
 * readers first fetch the attribute names through their sibling name method, which makes its own
 * full round trip, and then open a second connection to read each value or info object by name.
 * The pre- and post-routing methods mirror each other and differ only in which chain they open.
 */
package lansatro.mmp.admin.filters;

import lansatro.mmp.admin.server.CpAdminCoreConstants;
import lansatro.mmp.admin.server.MdpConnections;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import network365.agora.api.admin.AdminAccount;
import network365.agora.api.admin.AdminAttributeInfo;
import network365.agora.api.admin.AdminConnection;
import network365.agora.api.admin.AdminException;
import network365.agora.api.admin.AdminMessageFilter;
import network365.agora.api.admin.AdminMessageFilterChain;

import org.apache.log4j.Logger;

public class ManageFiltersImpl implements ManageFilters
{
    /**
     * Supplies and releases the admin connection for every method and is shared by all of them, so
     * no method works until setMdpConnection has been called.
     */
    MdpConnections mdpConnection;
    private static final Logger logger = Logger.getLogger(CpAdminCoreConstants.LOGGER);

    public MdpConnections getMdpConnection()
    {
        return mdpConnection;
    }

    public void setMdpConnection(MdpConnections mdpConnection)
    {
        this.mdpConnection = mdpConnection;
    }

    public Vector getInstalledMessageFilters()
        throws AdminException
    {
        // Taken before the try, so if getConnection itself throws, closeConnection is not called
        // for it.
        AdminConnection connection = mdpConnection.getConnection();
        try
        {
            Vector installedFilters = new Vector();
            // Each element is cast to String, so an iterator yielding anything else throws
            // ClassCastException before any list is returned.
            for(Iterator filterNames = connection.getInstalledMessageFilters(); filterNames.hasNext();)
                installedFilters.add((String)filterNames.next());

            return installedFilters;
        }
        finally
        {
            mdpConnection.closeConnection();
        }
    }

    public Vector getAllPreRoutingFilters(String accountName)
        throws AdminException
    {
        AdminConnection connection = mdpConnection.getConnection();
        try
        {
            Vector filterNames = new Vector();
            // The account and chain are opened again on each call and nothing is cached between
            // calls, so every list reflects the server at the moment of the call.
            AdminAccount account = connection.openAccount(accountName);
            AdminMessageFilterChain preRoutingFilterChain = account.openPreRoutingMessageFilterChain();
            // Names come back in the iterator's order; an empty chain gives an empty Vector, for
            // which the components' lookup loops never match.
            Iterator filters = preRoutingFilterChain.enumerateRoutingMessageFilters();
            while(filters.hasNext())
                filterNames.add((String)filters.next());

            return filterNames;
        }
        finally
        {
            mdpConnection.closeConnection();
        }
    }

    public Vector getAllPostRoutingFilters(String accountName)
        throws AdminException
    {
        AdminConnection connection = mdpConnection.getConnection();
        try
        {
            Vector filterNames = new Vector();
            AdminAccount account = connection.openAccount(accountName);
            AdminMessageFilterChain postRoutingFilterChain = account.openPostRoutingMessageFilterChain();
            Iterator filters = postRoutingFilterChain.enumerateRoutingMessageFilters();
            while(filters.hasNext())
                filterNames.add((String)filters.next());

            return filterNames;
        }
        finally
        {
            mdpConnection.closeConnection();
        }
    }

    public void createPreRoutingFilter(String accountName, String filterName, String filterPluginName)
        throws AdminException
    {
        AdminConnection connection = mdpConnection.getConnection();
        try
        {
            AdminAccount account = connection.openAccount(accountName);
            AdminMessageFilterChain preRoutingFilterChain = account.openPreRoutingMessageFilterChain();
            // The filter is created under filterName from the plugin named by filterPluginName; no
            // attributes are set here, which is why PreRoutingFilter.create follows with
            // setPreFilterAttributes.
            preRoutingFilterChain.createRoutingMessageFilter(filterName, filterPluginName);
        }
        finally
        {
            mdpConnection.closeConnection();
        }
    }

    public void createPostRoutingFilter(String accountName, String filterName, String filterPluginName)
        throws AdminException
    {
        // Mirror of createPreRoutingFilter, acting on the post-routing chain instead.
        AdminConnection connection = mdpConnection.getConnection();
        try
        {
            AdminAccount account = connection.openAccount(accountName);
            AdminMessageFilterChain postRoutingFilterChain = account.openPostRoutingMessageFilterChain();
            postRoutingFilterChain.createRoutingMessageFilter(filterName, filterPluginName);
        }
        finally
        {
            mdpConnection.closeConnection();
        }
    }

    public void deletePreRoutingFilter(String accountName, String filterName)
        throws AdminException
    {
        // If the delete throws, the AdminException passes to the caller after the finally block
        // has released the connection.
        AdminConnection connection = mdpConnection.getConnection();
        try
        {
            AdminAccount account = connection.openAccount(accountName);
            AdminMessageFilterChain preRoutingFilterChain = account.openPreRoutingMessageFilterChain();
            preRoutingFilterChain.deleteRoutingMessageFilter(filterName);
        }
        finally
        {
            mdpConnection.closeConnection();
        }
    }

    public void deletePostRoutingFilter(String accountName, String filterName)
        throws AdminException
    {
        AdminConnection connection = mdpConnection.getConnection();
        try
        {
            AdminAccount account = connection.openAccount(accountName);
            AdminMessageFilterChain postRoutingFilterChain = account.openPostRoutingMessageFilterChain();
            postRoutingFilterChain.deleteRoutingMessageFilter(filterName);
        }
        finally
        {
            mdpConnection.closeConnection();
        }
    }

    public Vector getPostFilterAttributeNames(String accountName, String filterName)
        throws AdminException
    {
        AdminConnection connection = mdpConnection.getConnection();
        try
        {
            Vector attributeNames = new Vector();
            AdminAccount account = connection.openAccount(accountName);
            AdminMessageFilterChain postRoutingFilterChain = account.openPostRoutingMessageFilterChain();
            // The names gathered here drive the value and info readers below, which ask for each
            // attribute by exactly these strings.
            AdminMessageFilter messageFilter = postRoutingFilterChain.openRoutingMessageFilter(filterName);
            Iterator attributes = messageFilter.enumerateAttributes();
            while(attributes.hasNext())
                attributeNames.add((String)attributes.next());

            return attributeNames;
        }
        finally
        {
            mdpConnection.closeConnection();
        }
    }

    public Vector getPreFilterAttributeNames(String accountName, String filterName)
        throws AdminException
    {
        AdminConnection connection = mdpConnection.getConnection();
        try
        {
            Vector attributeNames = new Vector();
            AdminAccount account = connection.openAccount(accountName);
            AdminMessageFilterChain preRoutingFilterChain = account.openPreRoutingMessageFilterChain();
            AdminMessageFilter messageFilter = preRoutingFilterChain.openRoutingMessageFilter(filterName);
            Iterator attributes = messageFilter.enumerateAttributes();
            while(attributes.hasNext())
                attributeNames.add((String)attributes.next());

            return attributeNames;
        }
        finally
        {
            mdpConnection.closeConnection();
        }
    }

    public Hashtable getPostFilterAttributes(String accountName, String filterName)
        throws AdminException
    {
        // Names are fetched first, through a call that gets and closes its own connection, so the
        // two getConnection and closeConnection pairs run one after the other and never overlap.
        Vector attributeNames = getPostFilterAttributeNames(accountName, filterName);
        AdminConnection connection = mdpConnection.getConnection();
        try
        {
            Hashtable attributes = new Hashtable();
            AdminAccount account = connection.openAccount(accountName);
            AdminMessageFilterChain postRoutingFilterChain = account.openPostRoutingMessageFilterChain();
            AdminMessageFilter messageFilter = postRoutingFilterChain.openRoutingMessageFilter(filterName);
            for(int i = 0; i < attributeNames.size(); i++)
            {
                Object obj = messageFilter.getAttribute((String)attributeNames.get(i));
                // Hashtable rejects null values with NullPointerException, so an unset attribute
                // is stored as an empty string; for example, two attributes where only the second
                // is set give the first an empty-string value.
                if(obj == null)
                    obj = "";
                attributes.put(attributeNames.get(i), obj);
            }

            return attributes;
        }
        finally
        {
            mdpConnection.closeConnection();
        }
    }

    public Hashtable getPostFilterAttributeInfo(String accountName, String filterName)
        throws AdminException
    {
        Vector attributeNames = getPostFilterAttributeNames(accountName, filterName);
        AdminConnection connection = mdpConnection.getConnection();
        try
        {
            Hashtable attributesInfo = new Hashtable();
            AdminAccount account = connection.openAccount(accountName);
            AdminMessageFilterChain postRoutingFilterChain = account.openPostRoutingMessageFilterChain();
            AdminMessageFilter messageFilter = postRoutingFilterChain.openRoutingMessageFilter(filterName);
            for(int i = 0; i < attributeNames.size(); i++)
            {
                // Keys are the attribute names from the first round trip, each mapped to the info
                // object the filter returns for that name.
                AdminAttributeInfo adminAttributeInfo = messageFilter.getAttributeInfo((String)attributeNames.get(i));
                attributesInfo.put(attributeNames.get(i), adminAttributeInfo);
            }

            return attributesInfo;
        }
        finally
        {
            mdpConnection.closeConnection();
        }
    }

    public Hashtable getPreFilterAttributes(String accountName, String filterName)
        throws AdminException
    {
        // Same two-step read as the post-routing version: names in one round trip, values in a
        // second.
        Vector attributeNames = getPreFilterAttributeNames(accountName, filterName);
        AdminConnection connection = mdpConnection.getConnection();
        try
        {
            Hashtable attributes = new Hashtable();
            AdminAccount account = connection.openAccount(accountName);
            AdminMessageFilterChain preRoutingFilterChain = account.openPreRoutingMessageFilterChain();
            AdminMessageFilter messageFilter = preRoutingFilterChain.openRoutingMessageFilter(filterName);
            for(int i = 0; i < attributeNames.size(); i++)
            {
                Object obj = messageFilter.getAttribute((String)attributeNames.get(i));
                // Because unset values become empty strings, writing this table back through
                // setPreFilterAttributes, as PreRoutingFilter's rollback does, sets those
                // attributes to empty strings rather than leaving them unset.
                if(obj == null)
                    obj = "";
                attributes.put(attributeNames.get(i), obj);
            }

            return attributes;
        }
        finally
        {
            mdpConnection.closeConnection();
        }
    }

    public Hashtable getPreFilterAttributeInfo(String accountName, String filterName)
        throws AdminException
    {
        // Names first, then a second connection to read the info of each attribute.
        Vector attributeNames = getPreFilterAttributeNames(accountName, filterName);
        AdminConnection connection = mdpConnection.getConnection();
        try
        {
            Hashtable attributesInfo = new Hashtable();
            AdminAccount account = connection.openAccount(accountName);
            AdminMessageFilterChain preRoutingFilterChain = account.openPreRoutingMessageFilterChain();
            AdminMessageFilter messageFilter = preRoutingFilterChain.openRoutingMessageFilter(filterName);
            for(int i = 0; i < attributeNames.size(); i++)
            {
                AdminAttributeInfo adminAttributeInfo = messageFilter.getAttributeInfo((String)attributeNames.get(i));
                attributesInfo.put(attributeNames.get(i), adminAttributeInfo);
            }

            return attributesInfo;
        }
        finally
        {
            mdpConnection.closeConnection();
        }
    }

    public void setPostFilterAttributes(String accountName, String filterName, Hashtable attributes)
        throws AdminException
    {
        AdminConnection connection = mdpConnection.getConnection();
        try
        {
            AdminAccount account = connection.openAccount(accountName);
            AdminMessageFilterChain postRoutingFilterChain = account.openPostRoutingMessageFilterChain();
            AdminMessageFilter messageFilter = postRoutingFilterChain.openRoutingMessageFilter(filterName);
            // A null table opens the filter and writes nothing; otherwise attributes are written
            // one at a time, so a failure partway leaves the earlier ones already written.
            if(attributes != null)
            {
                // Only keys present in the table are written; attributes absent from it keep their
                // current values, and each key is cast to String.
                for(Iterator it = attributes.keySet().iterator(); it.hasNext();)
                {
                    Object key = it.next();
                    messageFilter.setAttribute((String)key, attributes.get(key));
                }
            }
        }
        finally
        {
            mdpConnection.closeConnection();
        }
    }

    public void setPreFilterAttributes(String accountName, String filterName, Hashtable attributes)
        throws AdminException
    {
        AdminConnection connection = mdpConnection.getConnection();
        try
        {
            AdminAccount account = connection.openAccount(accountName);
            AdminMessageFilterChain preRoutingFilterChain = account.openPreRoutingMessageFilterChain();
            AdminMessageFilter messageFilter = preRoutingFilterChain.openRoutingMessageFilter(filterName);
            // Same rules as the post-routing writer, plus a debug line for each attribute written.
            if(attributes != null)
            {
                for(Iterator it = attributes.keySet().iterator(); it.hasNext();)
                {
                    Object key = it.next();
                    // The write comes before the log line, so an attribute is logged only after
                    // setAttribute returned without throwing.
                    messageFilter.setAttribute((String)key, attributes.get(key));
                    // Calling toString here is fine because Hashtable values are never null.
                    logger.debug("Attribute : [ " + key + " ] Value  [ " + attributes.get(key).toString() + " ] " + " updated succesfuly ");
                }
            }
        }
        finally
        {
            mdpConnection.closeConnection();
        }
    }

}
