package com.model;

public class ChatMessage  {
}
