// Stand-in for the Easemob chat SDK (com.easemob), written from this app's calls; keeps its server's state in this process.
package com.easemob.chat;

/**
 * A chat user: the chat user name and the nick shown for it.
 */
public class EMContact {

    protected String username;
    protected String nick;

    public EMContact() {
    }

    public EMContact(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }
}
