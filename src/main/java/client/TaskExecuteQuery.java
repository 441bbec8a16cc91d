/*
 * A read-only task that hands its statement name and parameters to Sql.executeQuery and stores the
 * returned row set. The convenience constructors each build a parameter array and chain to the
 * full constructor, with labels off except where the caller asks for them.
 */
package client;

import java.io.IOException;

/** Run a named query; the result is a java.sql.ResultSet.
 */
public class TaskExecuteQuery
extends ClientTask
{
  public TaskExecuteQuery( String sqlName )
  {
    this( sqlName, new String[ 0 ], false );
  }

  public TaskExecuteQuery( String sqlName, String parameter )
  {
    // A null parameter goes into the array as is and reaches the server as a param marked null.
    this( sqlName, new String[]{ parameter }, false );
  }

  /** With labels, the result's columns carry the query's column labels. */
  public TaskExecuteQuery( String sqlName, String parameter1, String parameter2, boolean labels )
  {
    this( sqlName, new String[]{ parameter1, parameter2 }, labels );
  }

  public TaskExecuteQuery( String sqlName, String[] parameters, boolean labels )
  {
    this.sqlName = sqlName;
    this.parameters = parameters;
    this.labels = labels;
  }

  public void run()
  throws IOException
  {
    setResult( Sql.executeQuery( scon, sqlName, parameters, labels ));
  }

  protected boolean changesData()
  {
    return false;
  }

  private String sqlName;
  private String[] parameters;
  private boolean labels;
  private final ServerConnection scon = Global.theServerConnection;
}
