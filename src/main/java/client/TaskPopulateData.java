package client;

import common.PopulateData;
import common.msg.MessageWriter;

import java.io.IOException;

import org.w3c.dom.Element;

/** Send a PopulateData object to the server.  The result is "ok",
 * or else the reply's data attribute.
 */

public class TaskPopulateData
extends ClientTask
{

  public TaskPopulateData( PopulateData data )
  {
    this.data = data;
  }

  public void run()
  throws IOException
  {
    MessageWriter messageWriter = scon.startMessage( "populate_data" );
    messageWriter.encode( PopulateData.class, data );
    messageWriter.endElement();
    messageWriter.close();
    Element response = scon.receiveMessage();
    String type = response.getNodeName();
    // An "ok" reply yields the string "ok"; any other reply yields its data attribute instead.
    if( type.equals( "ok" ))
    {
      setResult( type );
    }
    else
    {
      setResult( response.getAttribute( "data" ));
    }
  }

  PopulateData data;
  /**
   * Taken from the global connection when the task is constructed, not when it runs.
   */
  private final ServerConnection scon = Global.theServerConnection;
}
