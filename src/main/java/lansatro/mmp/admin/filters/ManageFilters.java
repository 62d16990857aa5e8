/*
 * Declares the filter administration operations the components call: listing installed filter
 * plugins and the pre- and post-routing filters of an account, creating and deleting a filter in
 * either chain, and reading or writing a filter's attributes as names, values or attribute info.
 * Each method names the account and, where one filter is meant, the filter, and each declares
 * AdminException for failures on the server side; the connection source is supplied once through
 * setMdpConnection.
 */
package lansatro.mmp.admin.filters;

import lansatro.mmp.admin.server.MdpConnections;

import java.util.Hashtable;
import java.util.Vector;

import network365.agora.api.admin.AdminException;

public interface ManageFilters
{
    /**
     * In ManageFiltersImpl every other method works through this connection source, so it has to
     * be set before any of them is called.
     */
    public abstract void setMdpConnection(MdpConnections mdpConnection);

    public abstract Vector getInstalledMessageFilters()
        throws AdminException;

    public abstract Vector getAllPreRoutingFilters(String accountName)
        throws AdminException;

    public abstract Vector getAllPostRoutingFilters(String accountName)
        throws AdminException;

    public abstract void createPreRoutingFilter(String accountName, String filterName, String filterPluginName)
        throws AdminException;

    public abstract void createPostRoutingFilter(String accountName, String filterName, String filterPluginName)
        throws AdminException;

    public abstract void deletePreRoutingFilter(String accountName, String filterName)
        throws AdminException;

    public abstract void deletePostRoutingFilter(String accountName, String filterName)
        throws AdminException;

    public abstract Vector getPostFilterAttributeNames(String accountName, String filterName)
        throws AdminException;

    public abstract Vector getPreFilterAttributeNames(String accountName, String filterName)
        throws AdminException;

    public abstract Hashtable getPostFilterAttributes(String accountName, String filterName)
        throws AdminException;

    public abstract Hashtable getPreFilterAttributes(String accountName, String filterName)
        throws AdminException;

    public abstract Hashtable getPostFilterAttributeInfo(String accountName, String filterName)
        throws AdminException;

    public abstract Hashtable getPreFilterAttributeInfo(String accountName, String filterName)
        throws AdminException;

    public abstract void setPostFilterAttributes(String accountName, String filterName, Hashtable attributes)
        throws AdminException;

    public abstract void setPreFilterAttributes(String accountName, String filterName, Hashtable attributes)
        throws AdminException;
}
