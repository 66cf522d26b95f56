package com.model;

public class TabItem  {
}
