// Stand-in for the SDK's utility library (com.startobj.util), written from this project's calls.
package com.startobj.util.http;

/** The server refused the request; the message is the server's own. */
public class SOServertReturnErrorException extends Exception {

    public SOServertReturnErrorException(String message) {
        super(message);
    }
}
