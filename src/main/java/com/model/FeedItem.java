package com.model;

public class FeedItem  {
}
