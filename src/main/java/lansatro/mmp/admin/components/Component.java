/*
 * Base type for administered objects: fillDetails loads server state into the object, while
 * create, delete and update apply changes, each reporting failure as CompenentException.
 */
package lansatro.mmp.admin.components;

import java.io.Serializable;

public abstract class Component implements Serializable {

    protected abstract void fillDetails() throws CompenentException;

    protected abstract void create() throws CompenentException;

    protected abstract void delete() throws CompenentException;

    protected abstract void update() throws CompenentException;
}
