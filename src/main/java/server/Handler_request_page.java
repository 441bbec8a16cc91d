/*
 * Handles a page request by reading page id, delta, boundary and find_last from the action, asking
 * MarshallPage for the relative page, and replying with that page's ImageData encoded in an
 * "image_data" element. When the lookup yields 0 or no image data, it writes a "fail" element
 * instead.
 */
package server;

import common.ImageData;
import common.msg.MessageWriter;

import java.io.IOException;
import java.sql.SQLException;

import org.w3c.dom.Element;

public final class Handler_request_page extends Handler {

  public boolean isReadOnly () { return true; }

  public void run (
    ServerTask task,
    Element action

  ) throws IOException, SQLException {

    // Integer.parseInt throws NumberFormatException on a missing or non-numeric attribute, and it
    // propagates out of run.
    int givenPageId = Integer.parseInt(action.getAttribute("page_id"));
    int delta = Integer.parseInt(action.getAttribute("delta"));
    int boundary = Integer.parseInt(action.getAttribute("boundary"));
    // Only the exact string "YES" sets findEnd; any other value, including an absent attribute,
    // leaves it false.
    boolean findEnd = "YES".equals(action.getAttribute("find_last"));

    MarshallPage m = MarshallPage.makeInstance(task,action);

    int pageId = m.findRelative(givenPageId,delta,boundary,findEnd);

    ImageData data = null;

    // A page id of 0 skips the image lookup, so the reply falls through to "fail".
    if (pageId != 0) { data = m.collectImageData(pageId); }

    MessageWriter writer = task.getMessageWriter();

    if (data != null) {

      writer.startElement("image_data");
      writer.encode(ImageData.class,data);
      writer.endElement();

    } else {

      writer.startElement("fail");
      writer.writeContent("Page not found");
      writer.endElement();
    }
  }
}
