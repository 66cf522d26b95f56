package com.model;

import java.io.Serializable;

/**
 * The organiser of the chosen event, as the organiser tab lists it: name, address and the contact
 * e-mail and phone. Passed to the organiser tab as the activity extra "organiserModel".
 */
public class OrganiserModel implements Serializable {
    /**
     * The class is Serializable so it can be the "organiserModel" extra. Any field added must be
     * Serializable too, or writing the extra fails.
     */
    private String name;
    private String address;
    private String email;
    private String phone;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
