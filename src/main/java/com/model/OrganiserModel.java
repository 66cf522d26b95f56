package com.model;

public class OrganiserModel implements java.io.Serializable {
}
