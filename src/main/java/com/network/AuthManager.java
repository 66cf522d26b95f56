package com.network;

public class AuthManager  {
}
