package com.model;

public class Contact  {
}
