/*
 * Looks up a page by the request's bates_number attribute and replies with that page's image data,
 * or with a fail element that reads "Page not found". A MarshallPage built from the task and
 * action element finds the page and collects its data, and the reply goes out through the task's
 * message writer.
 */
package server;

import common.ImageData;
import common.msg.MessageWriter;

import java.io.IOException;
import java.sql.SQLException;

import org.w3c.dom.Element;

public final class Handler_request_page_by_bates extends Handler {

  @Override public boolean isReadOnly () { return true; }

  @Override public void run (ServerTask serverTask, Element actionElement) throws IOException, SQLException {

    String batesNumber = actionElement.getAttribute("bates_number");
    boolean findLast = "YES".equals(actionElement.getAttribute("find_last"));

    MarshallPage marshallPage = MarshallPage.makeInstance(serverTask, actionElement);

    int pageNumber = marshallPage.findAbsolute(batesNumber);
    ImageData imageData = null;
    // Zero from findAbsolute means no match, so no image data is collected and the reply is a fail
    // element.
    if (pageNumber != 0) {
      imageData = marshallPage.collectImageData(pageNumber);
    }

    MessageWriter writer = serverTask.getMessageWriter();
    if (imageData != null) {
      writer.startElement("image_data");
      writer.encode(ImageData.class, imageData);
      writer.endElement();
    } else {
      writer.startElement("fail");
      writer.writeContent("Page not found");
      writer.endElement();
    }

  }

}
