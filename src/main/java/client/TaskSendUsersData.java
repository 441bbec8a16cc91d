/*
 * Encodes the given UsersData as a users_data message on the shared server connection, reads one
 * reply, and stores the reply's element name as the task result.
 */
package client;

import common.UsersData;
import common.msg.MessageWriter;

import java.io.IOException;

import javax.swing.JOptionPane;

import org.w3c.dom.Element;

/**
   Task to send user data to the server.
*/
public class TaskSendUsersData extends ClientTask
{
    private UsersData usersData;


    /**
     * Read from Global when the task is constructed, so the connection must already be set by
     * then.
     */
    private final ServerConnection scon = Global.theServerConnection;

    public TaskSendUsersData(UsersData usersData) {
        this.usersData = usersData;
    }

    public void run() throws IOException {
        MessageWriter mw = scon.startMessage("users_data");
        mw.encode(UsersData.class, usersData);
        mw.endElement();
        mw.close();
        // Waits for the reply only after the request is ended and closed.
        Element resultElement = scon.receiveMessage();
        String result = resultElement.getNodeName();

        // Set before the check, so callers see every reply name, including unexpected ones.
        setResult(result);
        if("ok".equals(result) || "fail".equals(result))
        {

        }
        else
        {
            // Any reply other than ok or fail is reported as a duplicate user id.
            JOptionPane.showMessageDialog(null,
                    "Duplicate User Id.\n\n" +
                            "Please re-enter user data.",
                    "Error",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
    }
}
