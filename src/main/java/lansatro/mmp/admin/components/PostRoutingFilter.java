/*
 * Manages one post-routing filter, identified by account and filter name, through ManageFilters. A
 * caller sets the names, plugin and ManageFilters instance, then runs create, update, delete or
 * fillDetails. The attributes field carries values to write. The currentAttributes field holds
 * what the server reported, which fillDetails copies and update keeps for rollBackUpdate. Filters
 * are found by name in the account's post-routing filter list, so accountName and filterName must
 * be set first. Each AdminException is logged and rethrown wrapped in a CompenentException.
 */
package lansatro.mmp.admin.components;

import lansatro.mmp.admin.filters.ManageFilters;
import lansatro.mmp.admin.server.CpAdminCoreConstants;

import java.util.Hashtable;
import java.util.Vector;

import network365.agora.api.admin.AdminException;

import org.apache.log4j.Logger;

public class PostRoutingFilter extends Component {

    /**
     * Every server-side method dereferences it, so it must be set before any of them runs.
     */
    ManageFilters manageFilters;

    String accountName;

    String filterName;

    String filterPluginName;

    Hashtable attributes = null;
    /**
     * Values last read from the server by fillCurrentAttributes; rollBackUpdate writes this table
     * back. It is empty when the filter is not found.
     */
    Hashtable currentAttributes = null;

    private static final Logger logger = Logger.getLogger(CpAdminCoreConstants.LOGGER);

    /**
     * Getter for property 'manageFilters'.
     *
     * @return Value for property 'manageFilters'.
     */
    public ManageFilters getManageFilters() {
        return manageFilters;
    }

    /**
     * Setter for property 'manageFilters'.
     *
     * @param manageFilters Value to set for property 'manageFilters'.
     */
    public void setManageFilters(ManageFilters manageFilters) {
        this.manageFilters = manageFilters;
    }

    /**
     * Getter for property 'accountName'.
     *
     * @return Value for property 'accountName'.
     */
    public String getAccountName() {
        return accountName;
    }

    /**
     * Setter for property 'accountName'.
     *
     * @param accountName Value to set for property 'accountName'.
     */
    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    /**
     * Getter for property 'filterName'.
     *
     * @return Value for property 'filterName'.
     */
    public String getFilterName() {
        return filterName;
    }

    /**
     * Setter for property 'filterName'.
     *
     * @param filterName Value to set for property 'filterName'.
     */
    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    /**
     * Getter for property 'filterPluginName'.
     *
     * @return Value for property 'filterPluginName'.
     */
    public String getFilterPluginName() {
        return filterPluginName;
    }

    /**
     * Setter for property 'filterPluginName'.
     *
     * @param filterPluginName Value to set for property 'filterPluginName'.
     */
    public void setFilterPluginName(String filterPluginName) {
        this.filterPluginName = filterPluginName;
    }

    /**
     * Reloads from the server each time, so values stored with setAttributes are overwritten by
     * the stored ones before being returned.
     */
    public Hashtable getAttributes() throws CompenentException {
        this.fillDetails();
        return attributes;
    }

    /**
     * Stored by reference; create and update send this exact table to the server.
     */
    public void setAttributes(Hashtable attributes) {
        this.attributes = attributes;
    }

    /**
     * Returns the server's attribute info only for a filter name found, using equals, in the
     * account's post-routing list; filterName must not be null. A missing filter gives an empty
     * table.
     */
    public Hashtable getAttributeInfo() throws CompenentException {

        Hashtable attributeInfo = new Hashtable();
        try {
            Vector filterNames = manageFilters.getAllPostRoutingFilters(accountName);
            for (int i = 0; i < filterNames.size(); i++) {
                if (filterName.equals(filterNames.get(i))) {
                    attributeInfo = manageFilters.getPostFilterAttributeInfo(accountName, filterName);
                    return attributeInfo;
                }
            }
        } catch (AdminException e) {
            logger.error(" [ PostRoutingFilter ] Cannot load the filter Attribute info ... ", e);
            throw (new CompenentException(e));
        }
        return attributeInfo;
    }

    /**
     * Starts from an empty table, so a filter absent from the list leaves an empty snapshot and
     * returns false. The boolean is unused by fillDetails and update.
     */
    private boolean fillCurrentAttributes() throws AdminException {

        currentAttributes = new Hashtable();
        Vector filterNames = manageFilters.getAllPostRoutingFilters(accountName);
        for (int i = 0; i < filterNames.size(); i++) {
            if (filterName.equals(filterNames.get(i))) {
                currentAttributes = manageFilters.getPostFilterAttributes(accountName, filterName);
                return true;
            }
        }
        return false;
    }

    /**
     * A missing filter is not an error here: attributes ends up as a new, empty table.
     */
    protected void fillDetails() throws CompenentException {
        try {
            this.fillCurrentAttributes();
            attributes = new Hashtable();
            attributes.putAll(currentAttributes);
        } catch (AdminException e) {
            logger.error(" [ PostRoutingFilter ] Cannot load the filter details ... ", e);
            throw (new CompenentException(e));
        }
    }

    /**
     * The filter is created with its plugin before its attributes are written. A failure in the
     * second call leaves the created filter in place, and the caller receives the wrapped
     * exception.
     */
    protected void create() throws CompenentException {
        try {
            manageFilters.createPostRoutingFilter(accountName, filterName, filterPluginName);
            manageFilters.setPostFilterAttributes(accountName, filterName, this.attributes);
            logger.debug(" [ PostRoutingFilter ] Create new postRoutingFilter successfully ... ");
        } catch (AdminException e) {
            logger.error(" [ PostRoutingFilter ] Cannot create the filter , will be rollbacked ... ", e);
            throw (new CompenentException(e));
        }
    }

    /**
     * Unlike create and update, a successful delete writes no debug log.
     */
    protected void delete() throws CompenentException {
        try {
            manageFilters.deletePostRoutingFilter(accountName, filterName);
        } catch (AdminException e) {
            logger.error(" [ PostRoutingFilter ] Cannot delete the filter ... ", e);
            throw (new CompenentException(e));
        }
    }

    /**
     * The snapshot is read before writing. Example: the server has {level=3}, attributes holds
     * {level=5}; if setPostFilterAttributes throws, rollBackUpdate writes {level=3} back, then the
     * wrapped AdminException is thrown. A failing rollback throws its own exception instead.
     */
    protected void update() throws CompenentException {
        try {
            this.fillCurrentAttributes();
            manageFilters.setPostFilterAttributes(accountName, filterName, this.attributes);

        } catch (AdminException e) {
            logger.error(" [ PostRoutingFilter ] Cannot update the filter ... ", e);
            this.rollBackUpdate();
            throw (new CompenentException(e));
        }
    }

    /**
     * Public, so a caller can restore the snapshot directly, but it only holds meaningful values
     * after update or fillDetails has read them.
     */
    public void rollBackUpdate() throws CompenentException {

        try {
            manageFilters.setPostFilterAttributes(accountName, filterName, this.currentAttributes);
            logger.debug(" [ PostRoutingFilter ] Rolled back successfully  ... ");
        } catch (AdminException e) {
            logger.error(" [ PostRoutingFilter ] Cannot rollback the filter ... ", e);
            throw (new CompenentException(e));
        }
    }
}
