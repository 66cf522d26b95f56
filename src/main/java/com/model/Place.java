package com.model;

public class Place  {
}
