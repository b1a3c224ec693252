/*
 * Lets an object hand out the TransferTask it holds through one getter.
 */
package app.task;

public interface TaskHolder {

  public TransferTask getTaskItem();

}
