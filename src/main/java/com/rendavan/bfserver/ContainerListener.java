package com.rendavan.bfserver;

/**
 * Callbacks for changes to the container table.
 */
public interface ContainerListener {

  /**
   * The container table has changed.
   */
  public void onChanged();

  /**
   * A new container was added.
   */
  public void onAdded(Container container);

  /**
   * The metadata of the container changed.
   */
  public void onUpdated(Container container);

  /**
   * The container was removed.
   */
  public void onRemoved(Container container);
}
