/*
 * Runs component operations and lists installed plugins and accounts. The four lifecycle calls
 * forward to the component's own protected methods, which this class can reach because it is in
 * the same package. Each component calls the server through its own admin helper. commit hands
 * persistence to SaveConfig.save. The lookup methods query the admin helpers given to the
 * constructor.
 */
package lansatro.mmp.admin.components;

import lansatro.mmp.admin.acceptors.ManageAcceptors;
import lansatro.mmp.admin.accounts.ManageAccounts;
import lansatro.mmp.admin.filters.ManageFilters;
import lansatro.mmp.admin.server.SaveConfig;

import java.util.Vector;

import network365.agora.api.admin.AdminException;

public class ComponentManager implements Manager {

    ManageAccounts manageAccounts;
    ManageAcceptors manageAcceptors;
    ManageFilters manageFilters;
    SaveConfig saveConfig;

    public ComponentManager(ManageAccounts manageAccounts,
                            ManageAcceptors manageAcceptors,
                            ManageFilters manageFilters,
                            SaveConfig saveConfig) {
        this.manageAccounts = manageAccounts;
        this.manageAcceptors = manageAcceptors;
        this.manageFilters = manageFilters;
        this.saveConfig = saveConfig;
    }

    /**
     * Whatever the component does on failure, such as its own rollback, happens inside the call
     * before the exception arrives here.
     */
    public void create(Component component) throws CompenentException {
        component.create();
    }

    public void delete(Component component) throws CompenentException {
        component.delete();
    }

    public void update(Component component) throws CompenentException {
        component.update();
    }

    /**
     * Loads server state into the component, to be read afterwards through its getters.
     */
    public void view(Component component) throws CompenentException {
        component.fillDetails();
    }

    /**
     * Separate from create, delete and update, so a caller can make several changes before saving
     * once.
     */
    public void commit() throws CompenentException {
        saveConfig.save();
    }


    public Vector getInstalledMessageFilters() throws AdminException {
        return manageFilters.getInstalledMessageFilters();
    }

    public Vector getInstalledAddressAcceptors() throws AdminException {
        return manageAcceptors.getInstalledAddressAcceptors();
    }

    /**
     * Makes one getAccount call per name and keeps the names' order. Any AdminException ends the
     * loop and no partial list is returned.
     */
    public Vector getCreatedAccounts() throws AdminException {

        Vector accounts = new Vector();
        Vector accountNames = manageAccounts.getCreatedAccounts();
        for (int i = 0; i < accountNames.size(); i++) {
            accounts.add(manageAccounts.getAccount((String) accountNames.get(i)));
        }
        return accounts;
    }

    public Vector getCreatedAccountNames() throws AdminException {
        return manageAccounts.getCreatedAccounts();
    }


}
