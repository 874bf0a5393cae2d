// Stand-in for the Easemob chat SDK (com.easemob), written from this app's calls; keeps its server's state in this process.
package com.easemob.chat;

/**
 * The content of an EMMessage; TextMessageBody is the one kind the app sends.
 */
public abstract class MessageBody {
}
