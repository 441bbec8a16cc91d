/*
 * Handles a shutdown request: it calls DiaListener.shutdown, commits the task's transaction, and
 * sends an empty ok element once both steps return.
 */
package server;

import common.msg.MessageWriter;

import java.io.IOException;

import org.w3c.dom.Element;

public final class Handler_shutdown extends Handler {

  @Override public void run (ServerTask serverTask, Element actionElement) throws IOException {
    DiaListener.shutdown();
    serverTask.commitTransaction();
    MessageWriter writer = serverTask.getMessageWriter();
    writer.startElement("ok");
    writer.endElement();
  }

}
