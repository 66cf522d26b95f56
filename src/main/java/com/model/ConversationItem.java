package com.model;

import com.google.gson.annotations.SerializedName;

/**
 * One message of a conversation as the server sends it (data.conversation.detail[]): who sent
 * it, when ("yyyy-MM-dd HH:mm:ss", India time), the text, its id, and whether it is a private
 * note ("1") or a message ("0"), the row type ChatAdapter draws by.
 */
public class ConversationItem {

    @SerializedName("sender_id")
    public String senderId;

    /**
     * The time is India time with no zone in the text, so parse it in that zone rather than the
     * device's.
     */
    @SerializedName("sent_at")
    public String sentAt;

    @SerializedName("message")
    public String message;

    @SerializedName("id")
    public String id;

    /**
     * This is a String rather than a boolean because the server sends "1" or "0". Test it with
     * equals("1").
     */
    @SerializedName("is_private")
    public String isPrivate;
}
