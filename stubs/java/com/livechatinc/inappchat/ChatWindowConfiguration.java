// Stand-in for LiveChat's chat window settings (com.livechatinc:android-chat-window,
// com.livechatinc.inappchat.ChatWindowConfiguration), which is not served here: the licence, group,
// visitor and custom variables a chat window is opened with. It only keeps them.
package com.livechatinc.inappchat;

import java.util.HashMap;

public class ChatWindowConfiguration {

    private final String licenceNumber;
    private final String groupId;
    private final String visitorName;
    private final String visitorEmail;
    private final HashMap<String, String> customVariables;

    public ChatWindowConfiguration(String licenceNumber, String groupId, String visitorName, String visitorEmail,
                                   HashMap<String, String> customVariables) {
        this.licenceNumber = licenceNumber;
        this.groupId = groupId;
        this.visitorName = visitorName;
        this.visitorEmail = visitorEmail;
        this.customVariables = customVariables;
    }

}
