package com.model;

public class NotificationItem  {
}
