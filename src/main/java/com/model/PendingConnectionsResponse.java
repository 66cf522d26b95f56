/*
 * Gson unpacks the pending-connections JSON, where the requests sit at
 * data.connections.pending.sender.detail; each step is a separate inner class, so a missing key at
 * any level leaves that branch null and callers must check every step before reaching the list.
 */
package com.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PendingConnectionsResponse {

    @SerializedName("data")
    public PendingConnectionsData data;

    public class PendingConnectionsData{

        @SerializedName("status")
        public String status;

        @SerializedName("connections")
        public PendingConnections connections;

        public class PendingConnections{

            @SerializedName("pending")
            public PendingConnectionsGroup pending;

            public class PendingConnectionsGroup{

                @SerializedName("sender")
                public PendingSender sender;

                public class PendingSender{

                    @SerializedName("detail")
                    public List<PendingConnectionItem> detail;

                    /**
                     * One pending request; unlike FriendItem it carries email but no id, unseen
                     * count or app-contact flag, so connectId is the only identifier it holds.
                     */
                    public class PendingConnectionItem{

                        @SerializedName("name")
                        public String name;

                        @SerializedName("connect_id")
                        public String connectId;

                        @SerializedName("last_message")
                        public String lastMessage;

                        @SerializedName("profile_picture")
                        public String profilePicture;

                        @SerializedName("title")
                        public String title;

                        @SerializedName("email")
                        public String email;

                        @SerializedName("company")
                        public String company;

                        /**
                         * The date stays the raw string from the server, so ordering requests by
                         * it depends on that string's format.
                         */
                        @SerializedName("last_message_date")
                        public String lastMessageDate;
                    }
                }
            }
        }
    }
}
