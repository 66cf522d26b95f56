package com.model;

public class EventInfo  {
}
