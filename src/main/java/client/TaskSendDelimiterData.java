package client;

import common.DelimiterData;
import common.msg.MessageWriter;

import java.io.IOException;

import org.w3c.dom.Element;

// Send a DelimiterData object to the server, wait for confirmation.

public class TaskSendDelimiterData
extends ClientTask
{

  public TaskSendDelimiterData( DelimiterData data )
  {
    this.data = data;
  }

  /** Send message to server, wait for confirmation,
    * set result to server-reply.
    */
  public void run()
  throws IOException
  {
    MessageWriter messageWriter = scon.startMessage( "delimiter_data" );
    messageWriter.encode( DelimiterData.class, data );
    messageWriter.endElement();
    messageWriter.close();
    Element response = scon.receiveMessage();
    String type = response.getNodeName();
    // The result is the reply element's name; no reply type is rejected here.
    setResult( type );
  }

  private DelimiterData data;
  private final ServerConnection scon = Global.theServerConnection;
}
