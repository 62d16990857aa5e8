/*
 * Represents one pre-routing message filter of an account and drives its lifecycle through a
 * ManageFilters service: create makes the filter and writes the attribute table, delete removes
 * it, and update writes new attribute values. Reads and writes use the accountName and filterName
 * fields, so both must be set, along with manageFilters, before any of these calls. Before update
 * writes, fillCurrentAttributes copies the server's values into currentAttributes, which
 * rollBackUpdate writes back if the write fails. getAttributeInfo and fillCurrentAttributes first
 * check that the filter is listed in the account's pre-routing chain, and yield an empty table
 * when it is not.
 */
package lansatro.mmp.admin.components;

import lansatro.mmp.admin.filters.ManageFilters;
import lansatro.mmp.admin.server.CpAdminCoreConstants;

import java.util.Hashtable;
import java.util.Vector;

import network365.agora.api.admin.AdminException;

import org.apache.log4j.Logger;

public class PreRoutingFilter extends Component
{
    ManageFilters manageFilters;
    String accountName;
    String filterName;
    String filterPluginName;
    /**
     * Values written by create and update; getAttributes replaces them with a fresh copy of the
     * server's values.
     */
    Hashtable attributes;
    /**
     * Server values read just before an update, kept so rollBackUpdate can restore them; empty
     * when the filter is not in the chain or the read failed partway.
     */
    Hashtable currentAttributes;
    private static final Logger logger = Logger.getLogger(CpAdminCoreConstants.LOGGER);

    public ManageFilters getManageFilters()
    {
        return manageFilters;
    }

    public void setManageFilters(ManageFilters manageFilters)
    {
        this.manageFilters = manageFilters;
    }

    public String getAccountName()
    {
        return accountName;
    }

    public void setAccountName(String accountName)
    {
        this.accountName = accountName;
    }

    public String getFilterName()
    {
        return filterName;
    }

    public void setFilterName(String filterName)
    {
        this.filterName = filterName;
    }

    public String getFilterPluginName()
    {
        return filterPluginName;
    }

    public void setFilterPluginName(String filterPluginName)
    {
        this.filterPluginName = filterPluginName;
    }

    public Hashtable getAttributes()
        throws CompenentException
    {
        // Refreshing first means any table given to setAttributes is discarded here, and the
        // caller sees the server's current values.
        fillDetails();
        return attributes;
    }

    public void setAttributes(Hashtable attributes)
    {
        this.attributes = attributes;
    }

    public Hashtable getAttributeInfo()
        throws CompenentException
    {
        Hashtable attributeInfo = new Hashtable();
        try
        {
            // Only a filter listed in the account's pre-routing chain is asked for its attribute
            // info; otherwise the empty table made above is returned.
            Vector filterNames = manageFilters.getAllPreRoutingFilters(accountName);
            for(int i = 0; i < filterNames.size(); i++)
                if(filterName.equals(filterNames.get(i)))
                {
                    attributeInfo = manageFilters.getPreFilterAttributeInfo(accountName, filterName);
                    return attributeInfo;
                }

        }
        catch(AdminException e)
        {
            logger.error(" [ PostRoutingFilter ] Cannot load the filter Attribute info ... ", e);
            throw new CompenentException(e);
        }
        return attributeInfo;
    }

    private boolean fillCurrentAttributes()
        throws AdminException
    {
        // Reset before the lookup, so a failed or missed lookup leaves an empty table rather than
        // an older snapshot.
        currentAttributes = new Hashtable();
        Vector filterNames = manageFilters.getAllPreRoutingFilters(accountName);
        for(int i = 0; i < filterNames.size(); i++)
            if(filterName.equals(filterNames.get(i)))
            {
                currentAttributes = manageFilters.getPreFilterAttributes(accountName, filterName);
                // The true or false result marks whether the filter was found, but the callers
                // shown ignore it and rely on currentAttributes instead.
                return true;
            }

        return false;
    }

    protected void fillDetails()
        throws CompenentException
    {
        try
        {
            fillCurrentAttributes();
            // A new table is built and filled, so attributes and currentAttributes never share one
            // instance, and later edits to attributes leave the snapshot intact.
            attributes = new Hashtable();
            attributes.putAll(currentAttributes);
        }
        catch(AdminException e)
        {
            logger.error(" [ PreRoutingFilter ] Cannot load the filter details ... ", e);
            throw new CompenentException(e);
        }
    }

    protected void create()
        throws CompenentException
    {
        try
        {
            // The filter must exist before its attributes can be set; a null attributes table
            // leaves the new filter with no values written.
            manageFilters.createPreRoutingFilter(accountName, filterName, filterPluginName);
            manageFilters.setPreFilterAttributes(accountName, filterName, attributes);
            logger.debug(" [ PreRoutingFilter ] Create new preRoutingFilter successfully ... ");
        }
        catch(AdminException e)
        {
            logger.error(" [ PreRoutingFilter ] Cannot create the filter , will be rollbacked ... ", e);
            throw new CompenentException(e);
        }
    }

    protected void delete()
        throws CompenentException
    {
        try
        {
            manageFilters.deletePreRoutingFilter(accountName, filterName);
        }
        catch(AdminException e)
        {
            logger.error(" [ PreRoutingFilter ] Cannot delete the filter ... ", e);
            throw new CompenentException(e);
        }
    }

    protected void update()
        throws CompenentException
    {
        try
        {
            // The current values are read before they are overwritten, so the rollback in the
            // catch below has something to write back.
            fillCurrentAttributes();
            manageFilters.setPreFilterAttributes(accountName, filterName, attributes);
        }
        catch(AdminException e)
        {
            logger.error(" [ PreRoutingFilter ] Cannot update the filter ... ", e);
            // If the snapshot read itself failed, currentAttributes is empty and the rollback
            // writes no attribute.
            rollBackUpdate();
            throw new CompenentException(e);
        }
    }

    public void rollBackUpdate()
        throws CompenentException
    {
        try
        {
            // ManageFiltersImpl skips a null table, so calling this before any update has run
            // writes nothing.
            manageFilters.setPreFilterAttributes(accountName, filterName, currentAttributes);
            logger.debug(" [ PreRoutingFilter ] Rolled back successfully  ... ");
        }
        catch(AdminException e)
        {
            logger.error(" [ PreRoutingFilter ] Cannot rollback the filter ... ", e);
            throw new CompenentException(e);
        }
    }
}
