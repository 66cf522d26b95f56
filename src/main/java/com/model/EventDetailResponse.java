/*
 * Gson builds this tree from the event-detail JSON, matching each field to the key in its
 * @SerializedName annotation. The root holds a numeric status and one data object, which splits
 * into basic facts, venue, organizer, schedule sessions, opening timings, counts, visitors, floor
 * plans and past editions. Almost every leaf is a String, so numbers, dates and flags reach
 * callers unparsed. Lists and objects stay null when their key is absent from the reply, so
 * readers must check them before use.
 */
package com.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EventDetailResponse {

    /**
     * Here the status code is read as an int, while CheckInsResponse keeps its code as a String,
     * so code comparing the two must convert.
     */
    @SerializedName("status")
    public ResponseStatus status;

    @SerializedName("data")
    public EventDetailData data;

    public class EventDetailData{

        @SerializedName("basic")
        public EventBasic basic;

        @SerializedName("location")
        public Venue location;

        @SerializedName("organizer")
        public Organizer organizer;

        /**
         * Each Session is one schedule entry; a session's own speakers sit in its delegate list,
         * not in a separate top-level list.
         */
        @SerializedName("schedule")
        public List<Session> schedule;

        @SerializedName("timing")
        public List<Timing> timing;

        @SerializedName("stats")
        public EventStats stats;

        /**
         * Each Visitor carries only a profile picture address, with no name or id to link back to
         * a person.
         */
        @SerializedName("visitors")
        public List<Visitor> visitors;

        @SerializedName("floorPlan")
        public List<FloorPlanEntry> floorPlan;

        @SerializedName("pastEditions")
        public List<PastEdition> pastEditions;

        /**
         * One earlier run of the event; its totals are strings, so summing or comparing them needs
         * parsing first, e.g. "1200" sorts before "900" as text.
         */
        public class PastEdition{

            @SerializedName("startDate")
            public String startDate;

            @SerializedName("endDate")
            public String endDate;

            @SerializedName("visitorsTotal")
            public String visitorsTotal;

            @SerializedName("exhibitorsTotal")
            public String exhibitorsTotal;
        }

        public class FloorPlanEntry{

            @SerializedName("title")
            public String title;

            @SerializedName("url")
            public String url;
        }

        public class Visitor{

            @SerializedName("profilePicture")
            public String profilePicture;
        }

        /**
         * Counts and user state for the event; each of the four count wrappers holds a single
         * string under the key total_count or total_area.
         */
        public class EventStats{

            @SerializedName("exhibitor")
            public ExhibitorCount exhibitor;

            @SerializedName("visitor")
            public VisitorCount visitor;

            @SerializedName("speaker")
            public SpeakerCount speaker;

            @SerializedName("area")
            public AreaStats area;

            /**
             * userCheckInStatus, userAction and atLocation are free-form strings, so their
             * accepted values come from the server, not from this class.
             */
            @SerializedName("userCheckInStatus")
            public String userCheckInStatus;

            @SerializedName("userAction")
            public String userAction;

            @SerializedName("followers")
            public String followers;

            @SerializedName("speakers")
            public String speakers;

            @SerializedName("reviews")
            public String reviews;

            @SerializedName("atLocation")
            public String atLocation;

            /**
             * ExhibitorCount, VisitorCount and SpeakerCount have the same shape but stay separate
             * types, so one cannot be passed where another is expected.
             */
            public class ExhibitorCount{
                @SerializedName("total_count")
                public String totalCount;
            }

            public class VisitorCount{
                @SerializedName("total_count")
                public String totalCount;
            }

            public class SpeakerCount{
                @SerializedName("total_count")
                public String totalCount;
            }

            public class AreaStats{
                @SerializedName("total_area")
                public String totalArea;
            }
        }

        public class Timing{
            @SerializedName("type")
            public String type;

            /**
             * The JSON key starts with a capital S ("Start_time") while the end key is lower case
             * ("end_time"); changing either string breaks matching for that field only.
             */
            @SerializedName("Start_time")
            public String startTime;

            @SerializedName("end_time")
            public String endTime;

            @SerializedName("days")
            public String days;
        }

        /**
         * One schedule entry, tied to its event by eventId; follow groups the alert time, status,
         * setBefore and rating strings, and venue places it by location, room and ids.
         */
        public class Session{
            @SerializedName("title")
            public String title;

            @SerializedName("description")
            public String description;

            /**
             * Same mixed-case key pair as in Timing, so both classes must be changed together if
             * the server renames them.
             */
            @SerializedName("Start_time")
            public String startTime;

            @SerializedName("end_time")
            public String endTime;

            @SerializedName("delegate")
            public List<SpeakerItem> delegate;

            @SerializedName("type")
            public String type;

            @SerializedName("days")
            public String days;

            @SerializedName("hall")
            public String hall;

            @SerializedName("tab")
            public String tab;

            @SerializedName("id")
            public String id;

            @SerializedName("color")
            public String color;

            @SerializedName("follow")
            public Follow follow;

            @SerializedName("eventId")
            public String eventId;

            @SerializedName("sessionName")
            public String sessionName;

            /** The session's day as "yyyy-MM-dd". */
            @SerializedName("date")
            public String date;

            @SerializedName("enoNo")
            public String enoNo;

            @SerializedName("hashTag")
            public String hashTag;

            @SerializedName("venue")
            public SessionVenue venue;

            /**
             * Where in the venue the session takes place.
             */
            public class SessionVenue{
                @SerializedName("location")
                public String location;

                @SerializedName("room")
                public String room;

                @SerializedName("roomId")
                public String roomId;

                @SerializedName("floorId")
                public String floorId;
            }

            public class Follow{
                @SerializedName("alertTime")
                public String alertTime;

                @SerializedName("status")
                public String status;

                @SerializedName("setBefore")
                public String setBefore;

                @SerializedName("rating")
                public String rating;
            }

            /**
             * A speaker inside a session's delegate list; distinct from the Speaker type in
             * SpeakersResponse, with fewer fields and a location holding only a country.
             */
            public class SpeakerItem{
                @SerializedName("id")
                public String id;

                @SerializedName("name")
                public String name;

                @SerializedName("title")
                public String title;

                @SerializedName("image")
                public String image;

                @SerializedName("company")
                public String company;

                @SerializedName("location")
                public SpeakerLocation location;

                public class SpeakerLocation{
                    @SerializedName("country")
                    public String country;
                }
            }
        }

        /**
         * The organizer's contact details; cityName and countryName use the same keys as Venue but
         * are separate fields, so an organizer's city can differ from the event's.
         */
        public class Organizer{
            @SerializedName("id")
            public String id;

            @SerializedName("name")
            public String name;

            @SerializedName("address")
            public String address;

            @SerializedName("cityName")
            public String cityName;

            @SerializedName("countryName")
            public String countryName;

            @SerializedName("logo")
            public String logo;

            @SerializedName("email")
            public String email;

            @SerializedName("phone")
            public String phone;
        }

        public class Venue{
            @SerializedName("venueName")
            public String venueName;

            @SerializedName("venueAddress")
            public String venueAddress;

            @SerializedName("cityName")
            public String cityName;

            @SerializedName("countryName")
            public String countryName;

            /**
             * The coordinate is one string, not two numbers, so any map use must parse it first,
             * and its format is not fixed by this class.
             */
            @SerializedName("geoCoordinate")
            public String geoCoordinate;
        }

        /**
         * Core facts of the event; startDate and endDate are raw strings, as are status and
         * eventEdition.
         */
        public class EventBasic{

            @SerializedName("id")
            public String id;

            @SerializedName("name")
            public String name;

            @SerializedName("shortName")
            public String shortName;

            @SerializedName("startDate")
            public String startDate;

            @SerializedName("endDate")
            public String endDate;

            @SerializedName("eventEdition")
            public String eventEdition;

            @SerializedName("wrapper")
            public String wrapper;

            /**
             * The JSON key keeps underscores while the field uses camel case; the annotation is
             * what links them, so removing it would leave this field null.
             */
            @SerializedName("wrapper_two_by_one")
            public String wrapperTwoByOne;

            @SerializedName("description")
            public String description;

            @SerializedName("url")
            public String url;

            @SerializedName("status")
            public String status;

            /** The code that unlocks the lead scanner at this event. */
            @SerializedName("securityCode")
            public String securityCode;
        }
    }

    public class ResponseStatus{
        @SerializedName("code")
        public int code;
    }
}
