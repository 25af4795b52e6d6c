/*
 * Holds one module's loaded site config and user and works out from them what the screens may
 * offer. A flag counts as on only when its value is exactly "1", so a null config or a missing
 * flag means off.
 */
package com.wellaren.model.forum;

/**
 * One forum module's state: its site config and signed-in user, each null until loaded.
 */
public class ForumAccount {
    public long moduleId;
    public ForumConfig config;
    public ForumUser user;

    public boolean isSignedIn() {
        return user != null;
    }

    public boolean allowsGuestSearch() {
        return config != null && "1".equals(config.guestSearchEnabled);
    }

    public boolean supportsMessages() {
        return config != null && "1".equals(config.messagesEnabled);
    }

    public boolean supportsConversations() {
        return config != null && "1".equals(config.conversationsEnabled);
    }

    /** Signed out on a forum whose guests have no access. */
    public boolean isRestricted() {
        // While the config is still unloaded this is false, so a forum is never treated as
        // restricted before its settings arrive.
        return !isSignedIn() && config != null && !"1".equals(config.guestAccessEnabled);
    }
}
