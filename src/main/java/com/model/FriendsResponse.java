/*
 * Gson unpacks the friends JSON, in which the list of friends sits four levels down at
 * data.connections.friends.detail; each level is its own inner class, and a null at any level
 * makes the list unreachable, so callers must check each step.
 */
package com.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FriendsResponse {

    @SerializedName("data")
    public FriendsData data;

    public class FriendsData{

        @SerializedName("status")
        public String status;

        @SerializedName("connections")
        public FriendsConnections connections;

        public class FriendsConnections{

            @SerializedName("friends")
            public FriendsGroup friends;

            public class FriendsGroup{

                @SerializedName("detail")
                public List<FriendItem> detail;

                public class FriendItem{

                    @SerializedName("id")
                    public String id;

                    @SerializedName("name")
                    public String name;

                    @SerializedName("connect_id")
                    public String connectId;

                    /**
                     * unseenMessage stays a string, so a count check such as greater than zero
                     * needs parsing first.
                     */
                    @SerializedName("unseen_message")
                    public String unseenMessage;

                    @SerializedName("last_message")
                    public String lastMessage;

                    @SerializedName("last_message_date")
                    public String lastMessageDate;

                    @SerializedName("profile_picture")
                    public String profilePicture;

                    @SerializedName("title")
                    public String title;

                    @SerializedName("company")
                    public String company;

                    /**
                     * Unlike the other fields it is an int, so an absent key leaves 0 rather than
                     * null.
                     */
                    @SerializedName("isAppContact")
                    public int isAppContact;
                }
            }
        }
    }
}
