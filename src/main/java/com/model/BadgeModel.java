package com.model;

public class BadgeModel  {
}
