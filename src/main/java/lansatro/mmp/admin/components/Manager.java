/*
 * Contract for running a Component's lifecycle operations and committing; ComponentManager
 * implements it.
 */
package lansatro.mmp.admin.components;

public interface Manager {

    public void create(Component component) throws CompenentException;

    public void delete(Component component) throws CompenentException;

    public void update(Component component) throws CompenentException;

    public void view(Component component) throws CompenentException;

    public void commit() throws CompenentException;


}
