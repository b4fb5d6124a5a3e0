// Stand-in for EssentialsX's com.earth2me.essentials.User (the real plug-in is not served here).
package com.earth2me.essentials;

/** What EssentialsX keeps about one player; here only whether they are AFK. */
public class User {
    private volatile boolean afk;

    User() {}

    public boolean isAfk() { return afk; }

    public void setAfk(boolean set) { afk = set; }
}
