package com.utils;

public class DateRange  {
}
