package com.model;

/**
 * One place suggestion of the place autocomplete: its description ("Pune, Maharashtra, India")
 * and place id. The suggestion row shows the description split in two: the place itself
 * (display text, "Pune") and the rest (place text, "Maharashtra, India").
 */
public class Place {

    private final String description;
    private final String placeId;

    public Place(String description, String placeId) {
        this.description = description;
        this.placeId = placeId;
    }

    public String getDescription() {
        return description;
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getDisplayText() {
        // A description without a comma is returned whole; for example, "Pune" gives "Pune". A
        // null description throws here, because the constructor does not guard against it.
        int comma = description.indexOf(',');
        return comma < 0 ? description : description.substring(0, comma).trim();
    }

    public String getPlaceText() {
        // The text is split at the first comma only, so "Pune, Maharashtra, India" gives
        // "Maharashtra, India". With no comma the result is "".
        int comma = description.indexOf(',');
        return comma < 0 ? "" : description.substring(comma + 1).trim();
    }

    /** The text an AutoCompleteTextView puts in the field when this suggestion is picked. */
    @Override
    public String toString() {
        return description;
    }
}
