package client;

import java.io.IOException;

/** Tell server to execute an SQL statement that will not receive a result set.
 */
public class TaskExecuteUpdate
extends ClientTask
{
  public TaskExecuteUpdate( String sqlName )
  {
    // The cast picks the array constructor, because a bare null would match both the String and
    // String[] constructors.
    this( sqlName, ( String[] )null );
  }

  public TaskExecuteUpdate( String sqlName, String parameter )
  {
    this( sqlName, new String[]{ parameter } );
  }

  public TaskExecuteUpdate( String sqlName, String parameter1, String parameter2 )
  {
    this( sqlName, new String[]{ parameter1, parameter2 } );
  }

  public TaskExecuteUpdate( String sqlName, String[] parameters )
  {
    this.parameters = parameters;
    this.sqlName = sqlName;
  }

  /** Send an SQL statement and return the number of rows updated.
    */
  public void run()
  throws IOException
  {
    int updateResult = Sql.executeUpdate( scon, this, sqlName, parameters );
    // The row count reported by the server becomes the task result, boxed as an Integer.
    setResult( new Integer( updateResult ));
  }

  private String sqlName;
  private String[] parameters;
  /**
   * Set when the task is built, so a later change to the global connection does not reach this
   * task.
   */
  private final ServerConnection scon = Global.theServerConnection;
}
