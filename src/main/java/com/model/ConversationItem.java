package com.model;

public class ConversationItem  {
}
