/*
 * Carries chat settings; of the constructor's arguments, only group is kept.
 */
package app.chat;

import java.util.HashMap;

public class ChatParams {

    public String group;

    public ChatParams(String token, String id, String group, String url, HashMap<String, String> customFields) {
        this.group = group;
    }
}
