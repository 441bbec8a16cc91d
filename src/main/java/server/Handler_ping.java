/*
 * Answers a ping action by writing an empty "ok" element to the task's message writer, and
 * declares itself read-only.
 */
package server;

import common.msg.MessageWriter;

import java.io.IOException;

import org.w3c.dom.Element;

public final class Handler_ping extends Handler {

  public boolean isReadOnly () { return true; }

  public void run (
    ServerTask task,
    Element action

  ) throws IOException {

    MessageWriter writer = task.getMessageWriter();
    writer.startElement("ok");
    writer.endElement();

  } // run ()

}
