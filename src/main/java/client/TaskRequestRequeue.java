package client;

import common.Log;
import common.msg.MessageWriter;

import java.io.IOException;

import org.w3c.dom.Element;

/** Ask the server to requeue a batch.
 */
public class TaskRequestRequeue
extends ClientTask
{
  public TaskRequestRequeue( int batchId, int hours )
  {
    this.batchId = batchId;
    this.hours = hours;
  }

  /** Send message to server to request requeue, wait for reply.
    */
  public void run()
  throws IOException
  {
    // Read at run time, unlike the other tasks, which capture the connection when constructed.
    ServerConnection scon = Global.theServerConnection;
    MessageWriter messageOut = scon.startMessage( "request_requeue" );
    messageOut.writeAttribute( "batch_id", batchId );
    messageOut.writeAttribute( "hours", hours );
    messageOut.endElement();
    messageOut.close();
    Element messageIn = scon.receiveMessage();
    String type = messageIn.getNodeName();
    // The reply type is stored before it is checked, so even an unexpected type is recorded.
    setResult( type );
    if( "ok".equals( type ) || "fail".equals( type ))
    {
      // OK, do nothing.
    }
    else
    {
      // Only "ok" and "fail" are expected; anything else is passed to Log.quit.
      Log.quit( "RequestRequeue unexpected message type: " + type );
    }
  }

  private int batchId;

  private int hours;
}
